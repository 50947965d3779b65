/*
 * Counts retries per instance. The third call to retry raises the count to 3, which exceeds
 * MAX_RETRIES, so that call throws the error it was passed.
 */
package com.ralvatia.download;

// 超时后以同样的超时时间重试，最多 MAX_RETRIES 次
public class DefaultRetryPolicy implements RetryPolicy {
	private static final int TIMEOUT_MS = 10000, MAX_RETRIES = 2;
	private int mCurrentRetryCount;

	@Override
	public int getCurrentTimeout() {
		return TIMEOUT_MS;
	}

	@Override
	public int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}

	@Override
	public void retry(NetroidError error) throws NetroidError {
		if (++mCurrentRetryCount > MAX_RETRIES) {
			throw error;
		}
	}
}
