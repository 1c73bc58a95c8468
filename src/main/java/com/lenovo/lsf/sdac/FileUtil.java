/*
 * Marks a value by creating an empty file named by its Base64 form in a hidden directory on
 * external storage, and later checks whether that marker exists. Errors are swallowed.
 */
package com.lenovo.lsf.sdac;

import android.os.Environment;
import android.util.Base64;

import java.io.File;

public class FileUtil {
	public static final String IMEI_PATH = "/.system/";
	
	public static String getBase64String(String str) {
		String content = null;
		try {
            // Encodes with the platform default charset and no line breaks.
            content = new String(Base64.encode(str.getBytes(),
            		Base64.NO_WRAP));
        } catch (Exception e) {
        }
        return content;
	}
	
	public static String getFilePath(String path) {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + path;
	}
	
	public static void createFile(String imei) {
		String content = getBase64String(imei);
		if (content == null) {
			return;
		}
		String filePath = getFilePath(IMEI_PATH);
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File newFile = new File(file, content);
			// Leaves an existing file untouched.
			newFile.createNewFile();
        } catch (Exception e) {
        }

	}
	
	public static boolean existsFile(String imei) {
		String fileName = getBase64String(imei);
		boolean result = false;
		try {
			File file = new File(getFilePath(IMEI_PATH), fileName);
			result = file.exists();
        } catch (Exception e) {
        }
		// Stays false when any step throws.
		return result;
	}
}
