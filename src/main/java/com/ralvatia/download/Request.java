/*
 * Base of a request: a url, a header map, its own retry policy and a listener. RequestQueue calls
 * prepare before the network sends the request. The network passes the HTTP response to
 * handleResponse, and the bytes it returns become the NetworkResponse given to
 * parseNetworkResponse.
 */
package com.ralvatia.download;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public abstract class Request<T> {
	private final String mUrl;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Each request gets a fresh policy, so retry counts are never shared between requests.
	 */
	private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	private Listener<T> mListener;

	// 结束后在主线程执行，FileDownloader 用它启动下一个任务
	Runnable mFinishCallback;

	public Request(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public RetryPolicy getRetryPolicy() {
		return mRetryPolicy;
	}

	public Listener<T> getListener() {
		return mListener;
	}

	public void setListener(Listener<T> listener) {
		mListener = listener;
	}

	public void prepare() {
	}

	public abstract byte[] handleResponse(HttpResponse response, Delivery delivery) throws IOException;

	public abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
