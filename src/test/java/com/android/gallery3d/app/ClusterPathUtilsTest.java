package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;

import com.android.gallery3d.data.MediaPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cluster paths wrap a set path with a kind, and the kind is read back from the outermost cluster. */
@RunWith(RobolectricTestRunner.class)
public class ClusterPathUtilsTest {

    @Test
    public void clusterPathsWrapAndUnwrap() {
        String byTime = ClusterPathUtils.buildClusterPath("/local/all", 2);
        assertEquals("/cluster/{/local/all}/time", byTime);
        assertEquals(2, ClusterPathUtils.getClusterType(MediaPath.fromString(byTime)));
        // Re-clustering replaces the existing cluster instead of nesting it.
        assertEquals("/cluster/{/local/all}/location",
                ClusterPathUtils.buildClusterPathFromPath(byTime, 4));
        assertEquals("/local/all", ClusterPathUtils.buildClusterPath("/local/all", 3));
        assertEquals(0, ClusterPathUtils.getClusterType(MediaPath.fromString("/local/all")));
    }
}
