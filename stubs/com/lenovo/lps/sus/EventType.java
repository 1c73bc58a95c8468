// Stand-in for the event kinds of the maker's update SDK (SUS), which no registry serves.
package com.lenovo.lps.sus;

public enum EventType {
    /** The update check found no newer version. */
    NO_UPDATE
}
