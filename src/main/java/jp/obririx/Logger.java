/*
 * Thin static wrappers for debug and error logging under a tag the caller supplies.
 */
package jp.obririx;

import android.util.Log;

/**
 * Log output for the plug-in classes, over android.util.Log.
 */
public class Logger
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable)
	{
		Log.e(tag, msg, throwable);
	}
}
