/*
 * Compares two major.minor version strings numerically, and pulls a file extension from a path.
 */
package com.lenovo.ms.player.playcontrol;

import android.text.TextUtils;

// class to compare version string
public class VersionUtils {

	/**
	 * Returns 1, 0 or -1, and -1 also for null or empty input. Each string needs two dot-separated
	 * integers or parsing throws; later parts are ignored, so 1.2.9 and 1.2.0 give 0.
	 */
	public static int compareVersions(String Version1, String Version2) {
		   // get parameter valid
		   if (null == Version1 || Version1.length() <= 0 || null == Version2 || Version2.length() <= 0) {
		       return -1;
		   }
		   String[] version1Array = Version1.split("\\.");
		   String[] version2Array = Version2.split("\\.");

		   String strVer1Main = version1Array[0];
		   String strVer1Minor = version1Array[1];
		   String strVer2Main = version2Array[0];
		   String strVer2Minor = version2Array[1];

		   // && binds tighter than ||: 2.10 against 2.9 has equal majors and 10 > 9, giving 1.
		   if ( Integer.valueOf(strVer1Main) > Integer.valueOf(strVer2Main) 
               || Integer.parseInt(strVer1Main) == Integer.parseInt(strVer2Main) 
               && Integer.valueOf(strVer1Minor) > Integer.valueOf(strVer2Minor) ) {

	            return 1;

		   } else if  ( Integer.parseInt(strVer1Main) == Integer.parseInt(strVer2Main) 
               && Integer.parseInt(strVer1Minor) == Integer.parseInt(strVer2Minor) ) {

	            return 0;

		   } else {

	            return -1;
		   }
	}
	/**
	 * 获取歌曲文件的扩展名
	 * 		如：.mp3
	 * @param path 歌曲的完整路径
	 * @return .mp3  / ""
	 */
	public static String getFileExtension(String path){
		if(TextUtils.isEmpty(path)){
			return "";
		}
		
		int dotIndex = path.lastIndexOf(".");  
		String ext = ".";
		if(dotIndex > -1 && dotIndex < (path.length() - 1))
            ext = path.substring(dotIndex);
		else{
			return "";
		}
	    
		// Every character after the dot must be a letter or digit: song.mp3 gives .mp3, but
		// dir.v2/file gives "" because of the slash.
		for (int m= ext.length()-1;m>0;m--){
			if(Character.isLetterOrDigit(ext.charAt(m))==false){
				return "";
			}	
					
		}
		
		return ext;
	}
	
}
