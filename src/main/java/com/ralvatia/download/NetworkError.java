package com.ralvatia.download;

/**
 * Indicates that there was a network error when performing a request.
 */
@SuppressWarnings("serial")
public class NetworkError extends NetroidError {
	public NetworkError() {
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
