package com.android.gallery3d.data;

/** What clustering knows of an item: its path, when it was taken and where (0, 0 when unknown). */
class ClusterItem {
    MediaPath path;
    long timestamp;
    double latitude;
    double longitude;
}
