/*
 * Static wrapper that writes info-level log lines under a given tag.
 */
package jp.obririx.android.neteasesdk;

import android.util.Log;

/**
 * Log output for the SDK bridge classes, over android.util.Log.
 */
public class Logging {
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}
}
