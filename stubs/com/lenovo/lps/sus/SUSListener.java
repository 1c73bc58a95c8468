// Stand-in for the listener interface of the maker's update SDK (SUS), which no registry serves.
package com.lenovo.lps.sus;

public interface SUSListener {
    void onUpdateNotification(EventType eventType, String eventDescription);
}
