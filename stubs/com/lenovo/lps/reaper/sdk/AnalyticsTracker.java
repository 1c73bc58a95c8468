// Stand-in for the maker's analytics SDK tracker (com.lenovo.lps.reaper.sdk.AnalyticsTracker),
// which no registry serves. It keeps what it is given in memory and sends nothing anywhere.
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private final List<String> events = new ArrayList<String>();
    private final Map<Integer, String> params = new TreeMap<Integer, String>();
    private boolean initialized;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
    }

    public synchronized void setParam(int index, String name, String value) {
        params.put(index, name + "=" + value);
    }

    /** Records the event with the parameters set since the last event. */
    public synchronized void trackEvent(String category, String action, String label, int value) {
        events.add(category + "/" + action + "/" + label + "/" + value + (params.isEmpty() ? "" : " " + params.values()));
        params.clear();
    }

    public synchronized void trackPause(Context context) {
        events.add("pause " + context.getClass().getName());
    }

    public synchronized void trackResume(Context context) {
        events.add("resume " + context.getClass().getName());
    }

    public synchronized void shutdown() {
        initialized = false;
    }

    public synchronized boolean isTrackerInitialized() {
        return initialized;
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<String> getRecordedEvents() {
        return new ArrayList<String>(events);
    }
}
