package com.lenovo.lsf.push.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids (MessageFBID) of the system messages shown and clicked since the last report.
 */
public class FeedBackDataImpl extends AbstractData {

    private static FeedBackDataImpl instance = null;

    final List<String> displayed = new ArrayList<String>();

    final List<String> clicked = new ArrayList<String>();

    public static synchronized FeedBackDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new FeedBackDataImpl();
        }
        return instance;
    }

    public synchronized void displayMessages(String messageFBID) {
        if (messageFBID != null && !messageFBID.equals("")) {
            displayed.add(messageFBID);
        }
    }

    public synchronized void clickMessages(String messageFBID) {
        if (messageFBID != null && !messageFBID.equals("")) {
            clicked.add(messageFBID);
        }
    }

}
