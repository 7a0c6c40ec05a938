/*
 * Holds the longshot folder path under external storage, computed once when the class is first
 * loaded.
 */
package com.lanrinex.longshot;

import android.os.Environment;

public class StoragePaths {
	public static final String longshotDirectory =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/longshot";
}
