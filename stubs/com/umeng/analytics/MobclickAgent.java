// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
// serves. It records each call in memory and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId + map);
    }

    public static void onError(Context context) {
        record("onError");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<String> getRecordedEvents() {
        return new ArrayList<String>(events);
    }

    private static synchronized void record(String event) {
        events.add(event);
    }
}
