// Stand-in for the event kinds of the maker's update SDK (SUS), which no registry serves.
package com.lenovo.lps.sus;

public enum EventType {
    /** The update check found no newer version. */
    NO_UPDATE,
    /** A newer version was offered and its package downloaded; the description is its path. */
    UPDATE_DOWNLOADED
}
