/*
 * Callback sink through which a request's lifecycle reaches listeners: its result or error,
 * cancellation, progress in bytes, start and finish, retries, and whether it used the network or
 * the cache.
 */
package com.ralvatia.download;

public interface Delivery {

	void postResponse(Request<?> request, Response<?> response);

	void postResponse(Request<?> request, Response<?> response, Runnable runnable);

	void postError(Request<?> request, NetroidError error);

    public void postCancel(Request<?> request);

    public void postDownloadProgress(Request<?> request, long fileSize,long downloadedSize);

    public void postPreExecute(Request<?> request);
    
    public void postFinish(Request<?> request) ;

    public void postRetry(Request<?> request) ;
    
    public void postNetworking(Request<?> request);

    public void postUsedCache(Request<?> request);
}
