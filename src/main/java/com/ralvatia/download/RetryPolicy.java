package com.ralvatia.download;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    public int getCurrentTimeout();

    public int getCurrentRetryCount();

    public void retry(NetroidError error) throws NetroidError;

}
