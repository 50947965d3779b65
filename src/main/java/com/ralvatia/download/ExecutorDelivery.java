/*
 * Hands request events from worker threads to the main looper, so each Listener callback runs on
 * the main thread in the order it was posted. postResponse chooses onSuccess or onError from the
 * Response. postFinish runs onFinish and then the request's mFinishCallback in one posted task.
 */
package com.ralvatia.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts every callback of a request to the main thread.
 */
public class ExecutorDelivery implements Delivery {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@SuppressWarnings("unchecked")
	@Override
	public void postResponse(Request<?> request, Response<?> response) {
		// The unchecked cast lets a result typed by the request reach a listener viewed as taking
		// Object.
		Listener<Object> listener = (Listener<Object>) request.getListener();
		mHandler.post(() -> {
			if (response.isSuccess()) {
				listener.onSuccess(response.result);
			} else {
				listener.onError(response.error);
			}
		});
	}

	@Override
	public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
		postResponse(request, response);
		// Posted after the response task, and the handler keeps the order of posts, so the
		// runnable runs only once the listener has seen the result.
		mHandler.post(runnable);
	}

	@Override
	public void postError(Request<?> request, NetroidError error) {
		mHandler.post(() -> request.getListener().onError(error));
	}

	@Override
	public void postCancel(Request<?> request) {
		mHandler.post(() -> request.getListener().onCancel());
	}

	@Override
	public void postDownloadProgress(Request<?> request, long fileSize, long downloadedSize) {
		mHandler.post(() -> request.getListener().onProgressChange(fileSize, downloadedSize));
	}

	@Override
	public void postPreExecute(Request<?> request) {
		mHandler.post(() -> request.getListener().onPreExecute());
	}

	@Override
	public void postFinish(Request<?> request) {
		mHandler.post(() -> {
			request.getListener().onFinish();
			if (request.mFinishCallback != null) {
				request.mFinishCallback.run();
			}
		});
	}

	@Override
	public void postRetry(Request<?> request) {
		mHandler.post(() -> request.getListener().onRetry());
	}

	@Override
	public void postNetworking(Request<?> request) {
		mHandler.post(() -> request.getListener().onNetworking());
	}

	@Override
	public void postUsedCache(Request<?> request) {
		mHandler.post(() -> request.getListener().onUsedCache());
	}
}
