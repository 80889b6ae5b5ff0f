/*
 * Static logging helpers that pass each tag, message and optional throwable straight on to the
 * matching android.util.Log method, unchanged and unfiltered.
 */
package bf.cloud.android.modules.log;

import android.util.Log;

/**
 * The SDK's log, handed on to android.util.Log.
 */
public class BFYLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * Warnings are taken only with a throwable; there is no two-argument form.
	 */
	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}
}
