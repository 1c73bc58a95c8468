package com.android.gallery3d.data;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;

/** The items of one cluster, in the order they were added. */
class Cluster {
    /** True when the cluster began because its first item was far from the previous cluster's. */
    boolean separatedFromPrevious;
    private final ArrayList<ClusterItem> items = new ArrayList<ClusterItem>();

    void addItem(ClusterItem item) {
        items.add(item);
    }

    int size() {
        return items.size();
    }

    ClusterItem getFirstItem() {
        return items.get(0);
    }

    ArrayList<ClusterItem> getItems() {
        return items;
    }

    /** The dates the items span, such as "Mar 3" or "Mar 3 – 5, 2011"; "" when none has a date. */
    String generateLabel(Context context) {
        long min = 0;
        long max = 0;
        for (ClusterItem item : items) {
            if (item.timestamp == 0)
                continue;
            min = min == 0 ? item.timestamp : Math.min(min, item.timestamp);
            max = Math.max(max, item.timestamp);
        }
        if (min == 0)
            return "";
        return DateUtils.formatDateRange(context, min, max, DateUtils.FORMAT_ABBREV_MONTH);
    }
}
