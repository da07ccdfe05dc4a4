/*
 * Reports the free space of external storage in whole megabytes.
 */
package com.zalnotor.utils;

import android.os.Environment;
import android.os.StatFs;

public class FileUtils {

	/**
	 * Free space of the external storage in MB. Returns 0 when the storage cannot be read, so a
	 * caller then treats the space as too low.
	 */
	public static long getExternalAvailableSpaceInMB() {
		long availableSpace = 0;
		try {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Integer division floors: 1,000,000 free blocks of 4096 bytes give 3906 MB.
			availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableSpace;
	}
}
