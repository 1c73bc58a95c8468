package com.android.gallery3d.app;

import com.android.gallery3d.data.MediaPath;

/**
 * Builds and parses media paths of the form /cluster/{inner}/kind, where kind is time, location,
 * tag or size.
 */
public class ClusterPathUtils {
  /**
   * Cluster types are the bit flags 2, 4, 8 and 16, and any other value returns the path
   * unchanged. For example, ("/local/all", 2) gives "/cluster/{/local/all}/time".
   */
  public static String buildClusterPath(String paramString, int paramInt) {
    String str;
    switch (paramInt) {
      default:
        return paramString;
      case 2:
        str = "time";
        break;
      case 4:
        str = "location";
        break;
      case 8:
        str = "tag";
        break;
      case 16:
        str = "size";
        break;
    } 
    str = "/cluster/{" + paramString + "}/" + str;
    return str;
  }
  
  /**
   * The first cluster met is replaced by its inner path before wrapping, and any later ones are
   * left as they are.
   */
  public static String buildClusterPathFromPath(String paramString, int paramInt) { return buildClusterPath(expandPath(paramString), paramInt); }
  
  /**
   * Unknown names map to 0, which adds no bit to the flags.
   */
  private static int clusterTypeFromName(String paramString) {
    if (paramString.equals("time"))
      return 2; 
    if (paramString.equals("location"))
      return 4; 
    if (paramString.equals("tag"))
      return 8; 
    return paramString.equals("size") ? 16 : 0;
  }
  
  private static void collectFlags(MediaPath paramMediaPath, int[] paramArrayOfInt) { collectFlagsRecursive(paramMediaPath, paramArrayOfInt, false); }
  
  // flags[0]/[1] collect all cluster and media types, [2]/[3] only those met while paramBoolean is set, [4]/[5] the last ones met
  private static void collectFlagsRecursive(MediaPath paramMediaPath, int[] paramArrayOfInt, boolean paramBoolean) {
    // Nested {...} sequences are visited first, so [4] and [5] end up holding this path's own type
    // whenever it has one.
    String[] arrayOfString = paramMediaPath.split();
    for (int i = 0; i < arrayOfString.length; i++) {
      if (arrayOfString[i].startsWith("{")) {
        String[] arrayOfString1 = MediaPath.splitSequence(arrayOfString[i]);
        for (int j = 0; j < arrayOfString1.length; j++)
          collectFlagsRecursive(MediaPath.fromString(arrayOfString1[j]), paramArrayOfInt, paramBoolean); 
      } 
    } 
    if (arrayOfString[0].equals("cluster")) {
      // A four-segment cluster path sets the flag only for itself, because its nested children
      // were already visited.
      if (arrayOfString.length == 4)
        paramBoolean = true; 
      // Segment 2 holds the cluster kind, so the path needs at least three segments.
      int clusterType = clusterTypeFromName(arrayOfString[2]);
      paramArrayOfInt[0] = paramArrayOfInt[0] | clusterType;
      paramArrayOfInt[4] = clusterType;
      if (paramBoolean)
        paramArrayOfInt[2] = paramArrayOfInt[2] | clusterType; 
    } 
    if (arrayOfString[0].equals("filter") && arrayOfString[1].equals("mediatype")) {
      int mediaType = mediaTypeFromName(arrayOfString[2]);
      paramArrayOfInt[1] = paramArrayOfInt[1] | mediaType;
      paramArrayOfInt[5] = mediaType;
      if (paramBoolean)
        paramArrayOfInt[3] = paramArrayOfInt[3] | mediaType; 
    } 
  }
  
  /**
   * paramArrayOfBoolean[0] is shared across the recursion, so only the first cluster found gets
   * unwrapped.
   */
  private static String expandClusterPath(String paramString, boolean[] paramArrayOfBoolean) {
    if (paramArrayOfBoolean[0])
      return paramString; 
    String[] arrayOfString = MediaPath.splitPath(paramString);
    if (arrayOfString[0].equals("cluster")) {
      paramArrayOfBoolean[0] = true;
      // Only the first element of the cluster's brace sequence is kept.
      return MediaPath.splitSequence(arrayOfString[1])[0];
    } 
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < arrayOfString.length; i++) {
      stringBuilder.append("/");
      if (arrayOfString[i].startsWith("{")) {
        stringBuilder.append("{");
        String[] arrayOfString1 = MediaPath.splitSequence(arrayOfString[i]);
        for (int j = 0; j < arrayOfString1.length; j++) {
          if (j > 0)
            stringBuilder.append(","); 
          stringBuilder.append(expandClusterPath(arrayOfString1[j], paramArrayOfBoolean));
        } 
        stringBuilder.append("}");
      } else {
        stringBuilder.append(arrayOfString[i]);
      } 
    } 
    return stringBuilder.toString();
  }
  
  private static String expandPath(String paramString) { return expandClusterPath(paramString, new boolean[1]); }
  
  /**
   * [4] is written last by the outermost cluster, so that cluster's type wins. With no cluster it
   * stays 0.
   */
  public static int getClusterType(MediaPath paramMediaPath) {
    int[] arrayOfInt = new int[6];
    collectFlags(paramMediaPath, arrayOfInt);
    return arrayOfInt[4];
  }
  
  private static int mediaTypeFromName(String paramString) {
    // Name 2 maps to 1, name 4 to 2, and anything else to 0. A non-numeric name throws
    // NumberFormatException.
    switch (Integer.valueOf(paramString).intValue()) {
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
