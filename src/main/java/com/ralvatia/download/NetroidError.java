/*
 * Base of the request errors. It carries the server's response when one was read, as for
 * AuthFailureError, and null otherwise.
 */
package com.ralvatia.download;

@SuppressWarnings("serial")
public class NetroidError extends Exception {
	public final NetworkResponse networkResponse;

	public NetroidError() {
		networkResponse = null;
	}

	public NetroidError(NetworkResponse response) {
		networkResponse = response;
	}

	public NetroidError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
