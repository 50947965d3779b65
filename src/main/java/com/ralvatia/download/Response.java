package com.ralvatia.download;

public class Response<T> {

    /** Returns a successful response containing the parsed result. */
	public static <T> Response<T> success(T result, NetworkResponse response) {
		return new Response<T>(result, new DiskCache.Entry(response.data, response.charset));
	}

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(NetroidError error) {
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final DiskCache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final NetroidError error;

    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        return error == null;
    }


    private Response(T result, DiskCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(NetroidError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
