package com.android.gallery3d.ui;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;

/**
 * A grid of sets: each index holds a sub set and the items shown as its cover.
 */
public class SlotData {

    public static interface Source {
        public int getSize();

        public void setDataListener(Listener listener);

        public MediaItem[] getItems(int index);

        public MediaSet getMediaSet(int index);

        public void setActiveRange(int start, int end);
    }

    public static interface Listener {
        public void onSizeChanged(int size);

        public void onItemReady(int index);
    }
}
