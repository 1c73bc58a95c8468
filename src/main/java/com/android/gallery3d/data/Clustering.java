package com.android.gallery3d.data;

import java.util.ArrayList;

/**
 * Splits the items of a set into clusters: load reads the set, then each cluster has its item
 * paths and a label.
 */
public abstract class Clustering {
    public abstract void load(MediaSet set);

    public abstract int getClusterCount();

    public abstract ArrayList<MediaPath> getClusterItems(int index);

    public abstract String getLabel(int index);
}
