/*
 * Builds and reads cluster paths of the form /cluster/{base}/kind. buildClusterPath wraps a base
 * path for cluster type 2, 4, 8 or 16, and buildClusterPathFromPath first strips the first cluster
 * wrapper it finds, so the result holds one cluster rather than two. getClusterType walks a path
 * and its nested {...} sequences and returns the type of the last cluster segment visited.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.data.MediaPath;

public class ClusterPathUtils {
  public static String buildClusterPath(String basePath, int clusterType) {
    String kind;
    switch (clusterType) {
      default:
        // Unknown types, including 0, leave the base path unclustered.
        return basePath;
      case 2:
        kind = "time";
        break;
      case 4:
        kind = "location";
        break;
      case 8:
        kind = "tag";
        break;
      case 16:
        kind = "size";
        break;
    } 
    // For example, base /local/all with type 4 gives /cluster/{/local/all}/location.
    return "/cluster/{" + basePath + "}/" + kind;
  }
  
  public static String buildClusterPathFromPath(String path, int clusterType) { return buildClusterPath(expandPath(path), clusterType); }
  
  private static int clusterTypeFromName(String name) {
    if (name.equals("time"))
      return 2; 
    if (name.equals("location"))
      return 4; 
    if (name.equals("tag"))
      return 8; 
    return name.equals("size") ? 16 : 0;
  }
  
  private static void collectFlags(MediaPath path, int[] flags) { collectFlagsRecursive(path, flags, false); }
  
  // flags[0]/[1] collect all cluster and media types, [2]/[3] only those of a single cluster album (a four-segment cluster path), [4]/[5] the last ones met
  private static void collectFlagsRecursive(MediaPath path, int[] flags, boolean inClusterAlbum) {
    String[] segments = path.split();
    for (int i = 0; i < segments.length; i++) {
      // Nested sequences are walked before this path's own segments are checked, so when one
      // cluster wraps another, the outer type is written to flags[4] last.
      if (segments[i].startsWith("{")) {
        String[] sequence = MediaPath.splitSequence(segments[i]);
        for (int j = 0; j < sequence.length; j++)
          collectFlagsRecursive(MediaPath.fromString(sequence[j]), flags, inClusterAlbum); 
      } 
    } 
    if (segments[0].equals("cluster")) {
      // This is set after the nested walk, so it only decides whether this path's own types go
      // into flags[2] and flags[3].
      if (segments.length == 4)
        inClusterAlbum = true; 
      // Reads the third segment, where buildClusterPath puts the kind name; unknown names give 0
      // and add no bits.
      int clusterType = clusterTypeFromName(segments[2]);
      flags[0] = flags[0] | clusterType;
      flags[4] = clusterType;
      if (inClusterAlbum)
        flags[2] = flags[2] | clusterType; 
    } 
    if (segments[0].equals("filter") && segments[1].equals("mediatype")) {
      int mediaType = mediaTypeFromName(segments[2]);
      flags[1] = flags[1] | mediaType;
      flags[5] = mediaType;
      if (inClusterAlbum)
        flags[3] = flags[3] | mediaType; 
    } 
  }
  
  /**
   * expanded[0] is shared across the recursion, so only the first cluster found gets
   * unwrapped.
   */
  private static String expandClusterPath(String path, boolean[] expanded) {
    if (expanded[0])
      return path; 
    String[] segments = MediaPath.splitPath(path);
    if (segments[0].equals("cluster")) {
      expanded[0] = true;
      // Returns the first path in the cluster's base sequence and drops the cluster wrapper and
      // its kind.
      return MediaPath.splitSequence(segments[1])[0];
    } 
    // When the path is not a cluster, it is rebuilt segment by segment, recursing into each {...}
    // sequence so that a cluster inside it can still be unwrapped.
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < segments.length; i++) {
      stringBuilder.append("/");
      if (segments[i].startsWith("{")) {
        stringBuilder.append("{");
        String[] sequence = MediaPath.splitSequence(segments[i]);
        for (int j = 0; j < sequence.length; j++) {
          if (j > 0)
            stringBuilder.append(","); 
          stringBuilder.append(expandClusterPath(sequence[j], expanded));
        } 
        stringBuilder.append("}");
      } else {
        stringBuilder.append(segments[i]);
      } 
    } 
    return stringBuilder.toString();
  }
  
  /**
   * A fresh flag on each call lets each expansion unwrap at most one cluster.
   */
  private static String expandPath(String path) { return expandClusterPath(path, new boolean[1]); }
  
  public static int getClusterType(MediaPath path) {
    int[] flags = new int[6];
    collectFlags(path, flags);
    return flags[4];
  }
  
  private static int mediaTypeFromName(String name) {
    // Integer.valueOf throws NumberFormatException on a non-numeric name. Name 2 maps to 1, 4 maps
    // to 2 and any other number maps to 0.
    switch (Integer.valueOf(name).intValue()) {
      default:
        return 0;
      case 2:
        return 1;
      case 4:
        break;
    } 
    return 2;
  }
}
