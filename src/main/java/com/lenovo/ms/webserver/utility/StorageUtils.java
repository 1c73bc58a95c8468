package com.lenovo.ms.webserver.utility;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils
{
	
	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Returns -1 when storage is not mounted. blockSize is long, so the product is computed in long. For
	 * example, 4096 * 1,000,000 = 4,096,000,000, which would overflow int.
	 */
	public static long getAvailableExternalStorageSize()
	{
		long availableBytes;
		long blockSize;
		if (isExternalStorageMounted())
		{
			File file = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(file.getPath());
			blockSize = statfs.getBlockSize();
			availableBytes = statfs.getAvailableBlocks() * blockSize;
		} else
		{
			availableBytes = -1L;
		}
		return availableBytes;
	}

		
}
