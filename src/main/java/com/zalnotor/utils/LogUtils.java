/*
 * Writes an exception to the Android info log; a failure while logging is only printed.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	/**
	 * Logs the exception with its stack trace under the "DREG" tag.
	 */
	public static void log(Context context, Exception ex) {
		try {
			Log.i("DREG", "DREG:" + Utils.getException(ex));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
