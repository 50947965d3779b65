/*
 * Writes error-level messages under the tag Netroid, which AppHost watches to stop waiting.
 */
package com.ralvatia.download;

import android.util.Log;

public class NetroidLog {
	// 没有参数时原样输出，message 可以为 null
	public static void e(String format, Object... args) {
		Log.e("Netroid", args.length == 0 ? String.valueOf(format) : String.format(format, args));
	}
}
