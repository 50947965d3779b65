/*
 * Keeps requests in a first-in, first-out waiting list and hands them to the RequestQueue while
 * fewer than parallelTaskCount are running. Each request's finish callback lowers the running
 * count and schedules again. As a result, a finished download, whether it succeeded or failed,
 * lets the next waiting one start.
 */
package com.ralvatia.download;

import java.util.LinkedList;

/**
 * Queues file downloads and runs at most parallelTaskCount of them at once.
 */
public class FileDownloader {
	private final RequestQueue mRequestQueue;
	private final int mParallelTaskCount;
	private final LinkedList<FileDownloadRequest> mWaitingList = new LinkedList<FileDownloadRequest>();
	private int mRunningCount;

	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		mRequestQueue = queue;
		mParallelTaskCount = parallelTaskCount;
	}

	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		FileDownloadRequest request = buildRequest(storeFilePath, url);
		request.setListener(listener);
		// 成功或失败后让出位置给下一个任务
		request.mFinishCallback = () -> {
			mRunningCount--;
			schedule();
		};
		mWaitingList.add(request);
		schedule();
		return new DownloadController();
	}

	public FileDownloadRequest buildRequest(String storeFilePath, String url) {
		return new FileDownloadRequest(storeFilePath, url);
	}

	private void schedule() {
		// Example: with a count of 2 and three adds, the first two go to the queue and the third
		// waits until one of them finishes.
		while (mRunningCount < mParallelTaskCount && !mWaitingList.isEmpty()) {
			mRunningCount++;
			mRequestQueue.add(mWaitingList.poll());
		}
	}

	public class DownloadController {
	}
}
