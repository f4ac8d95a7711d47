package com.zenneto.ford.utils;

import android.util.Log;

/**
 * This class is used to add e() and d() restriction implement just in-case when
 * needed to show logs.
 */
public class Loog {

	/**
	 * Flip to false to silence every log call routed through this class.
	 */
	private static boolean isEnable = true;

	public static void e(String tag, String text) {
		if (isEnable) {
			// Null tag or text become "NULL" because Log rejects a null message.
			Log.e(tag == null ? "NULL" : tag, text == null ? "NULL" : text);
		}

	}

	public static void d(String tag, String text) {
		if (isEnable) {
			Log.d(tag == null ? "NULL" : tag, text == null ? "NULL" : text);
		}
	}
}
