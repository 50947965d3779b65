/*
 * Builds a RequestQueue with four worker threads, a BasicNetwork over HurlStack, and main-thread
 * delivery.
 */
package com.ralvatia.download;

import android.content.Context;

public class Netroid {
	private static final int THREAD_POOL_SIZE = 4;

	public static RequestQueue newRequestQueue(Context context, DiskCache cache) {
		return new RequestQueue(new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE, new ExecutorDelivery());
	}
}
