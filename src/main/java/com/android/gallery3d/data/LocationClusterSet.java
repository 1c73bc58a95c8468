package com.android.gallery3d.data;

import android.content.Context;

import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationClusterSet extends Clustering {

    /**
     * 3,600,000 + 30,000 = 3,630,000 ms. load replaces this default through adjustThresholds.
     */
    private long maxGapMs = 60 * 60 * 1000 + 30 * 1000; // nominal max gap
    private long halfGapMs = maxGapMs / 2;        // half of maxGap
    private int minClusterSize = 11;          // min items in one cluster
    private int maxClusterSize = 35;          // max items in one cluster
    private Context context;                  // for labels
    private static int scaleFactor = 3; // adjustment to threshold parameters

    // Tracks the current cluster
    private Cluster current;

    // The set of clusters that we build.
    private ArrayList<Cluster> clusters;

    // The strings to be displayed as labels for the user.
    private String[] labels;

    // Used to sort the list of items by decreasing time.
    private final static Comparator<ClusterItem> timeOrder
            = new DescendingTimeComparator();

    public LocationClusterSet(Context context) {

        // Save context for later and setup the vector of clusters.
        this.context = context;
        clusters = new ArrayList<Cluster>();
        current = new Cluster();
    }

    /*
     * adjustThresholds scales the settable parameters for the clustering
     * algorithm according to the input span of time and number of items,
     * then limits them to fixed bounds.
     */
    private void adjustThresholds(long timeSpanMs, int nItems) {
        // First compute the ideal values.
        if (nItems != 0) {
            // The cluster sizes are only recomputed for a non-empty input.
            int idealGoal = nItems/9;
            minClusterSize = idealGoal/2;
            maxClusterSize = 2*idealGoal;
            maxGapMs = scaleFactor * (timeSpanMs/nItems);
        }

        // Now limit each value to be within tolerable bounds.
        maxGapMs = Utils.clampLong(maxGapMs, 60 * 1000, 120 * 60 * 1000);
        halfGapMs = maxGapMs/2;
        minClusterSize = Utils.clampInt( minClusterSize, 8, 15);
        maxClusterSize = Utils.clampInt( maxClusterSize, 20, 50);
    }

    // Add an item to our data structure of clusters.
    // When the supplied Item is null, it is a flag that forces
    // emitting the last collected cluster.
    private void addItem(ClusterItem item) {
        if (item != null) {
            int nClusteredItems = clusters.size();
            int nCurrentItems = current.size();
            if (nCurrentItems == 0) {
                current.addItem(item);
            } else {
                ClusterItem lastInCluster = current.getItems().get(nCurrentItems - 1);

                boolean addItem = false;
                boolean newCluster = false;

                if (areFarApart(lastInCluster, item)) {
                    // A distant item closes the current cluster and starts
                    // a new one marked as separated from the previous.
                    clusters.add(current);
                    newCluster = true;
                } else if (nCurrentItems > maxClusterSize) {
                	// Attempt to split it
                    splitCurrent();
                } else if (timeGap(lastInCluster, item) < maxGapMs) {
                    // Close enough in time, keep it in current.
                    current.addItem(item);
                    addItem = true;
                } else if ((nClusteredItems > 0 ) &&
                           (nCurrentItems < minClusterSize) &&
                           (!current.separatedFromPrevious)) {
                    // Current is too small, so merge current with previous.
                    mergeCurrent();
                } else {
                   clusters.add(current);// Preserve old current
                }
                // Every branch except the in-time one ends current. Only a distance break marks
                // the next cluster as separated.
                if (!addItem) {
                    // Start a new cluster with this item.
                    current = new Cluster();
                    if (newCluster) current.separatedFromPrevious = true;
                    current.addItem(item);
                }
            }
        } else if (current.size() > 0) {
            // Last call, so just cleanup.
            int nClusters = clusters.size();
            int nCurrentItems = current.size();
            boolean currentTooBig = nCurrentItems > maxClusterSize;

            if (currentTooBig) {
            	// Attempt to split it
                splitCurrent();
            } else if ((nClusters > 0 ) &&
                (nCurrentItems < minClusterSize) &&
                (!current.separatedFromPrevious)) {
	              // Merge previous with current.
                mergeCurrent();
            } else {
                clusters.add(current);
            }
            current = new Cluster();  // in case of reuse
        }
    }

    /*
     * Check whether two items with known locations are more than
     * 20 miles apart.
     */
    private static boolean areFarApart(ClusterItem item1, ClusterItem item2) {
        double maxSeparationMiles = 20;
        boolean item1IsSet = Utils.eitherNonZero(item1.latitude, item1.longitude);
        boolean item2IsSet = Utils.eitherNonZero(item2.latitude, item2.longitude);
        if (!item1IsSet || !item2IsSet) return false;
        double distanceMeters = Utils.distanceMeters(
            Math.toRadians(item1.latitude),
            Math.toRadians(item1.longitude),
            Math.toRadians(item2.latitude),
            Math.toRadians(item2.longitude));
        double distanceMiles = Utils.milesFromMeters(distanceMeters);
        return (distanceMiles > maxSeparationMiles) ? true : false;
    }

    private static long timeGap (ClusterItem item1, ClusterItem item2) {
        return Math.abs(item1.timestamp - item2.timestamp);
    }

    /*
     * Splits the current cluster in two at the best split point,
     * or keeps it whole when there is none.
     */
    private void splitCurrent() {
        ArrayList<ClusterItem> list = current.getItems();
        int nItems = current.size();
        int splitIndex = findSplitIndex();

        if (splitIndex != -1) {             // Negative index means no split.
            Cluster cluster1 = new Cluster();
            for (int ii = 0; ii < splitIndex; ii++) {
                cluster1.addItem(list.get(ii));
            }
            clusters.add(cluster1);
            Cluster cluster2 = new Cluster();
            for (int ii = splitIndex; ii < nItems; ii++) {
                cluster2.addItem(list.get(ii));
            }
            clusters.add(cluster2);
        } else clusters.add(current);        // Failed to find a split point
    }

    // Determine an index known to split the current set (or -1).
    private int findSplitIndex() {
        int bestIndex = -1;                            // no split found

        ArrayList<ClusterItem> list = current.getItems();
        int nItems = current.size();

        int nPreItems = minClusterSize;
        int nPostItems = minClusterSize;

        if (nItems > (nPreItems + 1)) {
            // Only a gap more than twice its neighbour qualifies. For example, gaps of 100,000 and
            // 10,000 give a metric of about 10. The 0.01f terms avoid division by zero when a gap
            // is 0.
            float bestMetric = 2.0f;
             // Examine all candidates (to find metric maxima).
            for (int centerIndex = nPreItems;
                  centerIndex < (nItems - nPostItems);
                  centerIndex++) {
                ClusterItem preItem = list.get(centerIndex - 1);
                ClusterItem centerItem = list.get(centerIndex);
                ClusterItem postItem = list.get(centerIndex + 1);

                // Do not attempt to split if any of the times are zero
                long preItemTime = preItem.timestamp;
                long postItemTime = postItem.timestamp;
                long centerTime = centerItem.timestamp;
                // Items without a timestamp are never used as split points.
                if ((postItemTime == 0) || (centerTime == 0) ||
                    (preItemTime == 0)) {
                    continue;
                }

                // Check the timespan of centerItem
                long dt2 = Math.abs(postItemTime - centerTime);
                long dt1 = Math.abs(centerTime - preItemTime);
                float metric = Math.max(dt2/(dt1 + 0.01f),
                                         dt1/(dt2 + 0.01f));
                if (metric > bestMetric) {
                    // Candidate is bimodal and better than previously found.

                    if (timeGap(centerItem, preItem) > halfGapMs) {
                        bestIndex = centerIndex;
                        bestMetric = metric;
                    } else if (timeGap(postItem, centerItem) > halfGapMs) {
                        bestIndex = centerIndex + 1;
                        bestMetric = metric;
                    }
                }
            }
        }
        return bestIndex;
    }

    // Merge the current cluster with the last.
    private void mergeCurrent() {
        int nClusters = clusters.size();
        Cluster lastCluster = clusters.get(nClusters-1);
        ArrayList<ClusterItem> list = current.getItems();
        int nCurrentItems = current.size();
        int nLastItems = lastCluster.size();
        if (nLastItems < minClusterSize) {
            for (int ii = 0; ii < nCurrentItems; ii++) {
                lastCluster.addItem(list.get(ii));
            }
            clusters.set(nClusters-1, lastCluster);
        } else {
            clusters.add(current);
        }
    }

    @Override
    public int getClusterCount()
    {
       return clusters.size();
    }

    @Override
    public ArrayList<MediaPath> getClusterItems(int index) {
       ArrayList<ClusterItem> list = clusters.get(index).getItems();
       ArrayList<MediaPath> result = new ArrayList<MediaPath>(list.size());
       for (int ii = 0, size = list.size(); ii < size; ++ii) {
            ClusterItem item = list.get(ii);
            result.add(item.path);
        }

        return result;
    }

    @Override
    public void load(MediaSet mediaSet) {
        // Collect the items of the set.
        int total = mediaSet.getTotalItemCount();
        ClusterItem[] mediaItems = new ClusterItem[total];
        double[] location = new double[2];
        ItemInfoCollector collector = new ItemInfoCollector(
                this, total, location, mediaItems);
        mediaSet.enumerateItems(collector);

        // Sort by timestamp.
        ArrayList<ClusterItem> sortedItems
                = new ArrayList<ClusterItem>(total);
        for (int ii = 0; ii < total; ii++) {
            // Slots the collector did not fill stay null and are skipped.
            if (mediaItems[ii] != null) {
                sortedItems.add(mediaItems[ii]);
            }
        }
        Collections.sort(
            sortedItems,
            LocationClusterSet.timeOrder);

        int nItems = sortedItems.size();
        // Determine the ranges of values.
        long earliest = 0;
        long latest = 0;

        for (int ii = 0; ii < nItems; ii++) {
            long itemTimestamp = sortedItems.get(ii).timestamp;
            if (itemTimestamp != 0) {
                if (earliest == 0) {
                    earliest = itemTimestamp;
                    latest = itemTimestamp;
                } else {
                    earliest = Math.min(earliest, itemTimestamp);
                    latest = Math.max(latest, itemTimestamp);
                }
            }
        }
        long timeSpanMs = latest - earliest;
        // Adjust thresholds for time span.
        adjustThresholds(timeSpanMs, nItems);
        // Now add the items for clustering.
        for (int ii = 0; ii < nItems; ii++) {
            ClusterItem nextItem = sortedItems.get(ii);
            addItem( nextItem);
        }
        // Flush the last cluster.
        addItem(null);

        // Build the labels of the clusters.
        int nClusters = clusters.size();
        labels = new String[nClusters];
        for (int ii = 0; ii < nClusters; ii++) {
            labels[ii] = clusters.get(ii).generateLabel(context);
        }
    }

    @Override
    public String getLabel(int index) {
        // labels is null until load has run.
        return labels[index];
    }

    private static class DescendingTimeComparator
            implements Comparator<ClusterItem> {
        @Override
        public int compare(ClusterItem a, ClusterItem b) {
            // reverse the order
            return -Utils.compareLongs(a.timestamp, b.timestamp);
        }
    }
}
