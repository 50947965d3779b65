package com.ralvatia.download;

import android.content.Context;

public class Netroid {
	private static final int THREAD_POOL_SIZE = 4;

	// 创建并启动请求队列；cache 为 null 时不缓存
	public static RequestQueue newRequestQueue(Context context, DiskCache cache) {
		return new RequestQueue(new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE, new ExecutorDelivery());
	}
}
