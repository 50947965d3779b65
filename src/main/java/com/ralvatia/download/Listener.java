/*
 * Callbacks for one request's life, each empty by default so a subclass overrides only what it
 * needs. ExecutorDelivery calls them on the main thread.
 */
package com.ralvatia.download;

public abstract class Listener<T> {
	public void onPreExecute() {
	}

	public void onFinish() {
	}

	public void onSuccess(T response) {
	}

	public void onError(NetroidError error) {
	}

	public void onCancel() {
	}

	public void onNetworking() {
	}

	public void onUsedCache() {
	}

	public void onRetry() {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
