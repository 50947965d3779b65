package com.ralvatia.download;

/**
 * Indicates that the server refused the request (401 or 403).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends NetroidError {
	public AuthFailureError(NetworkResponse response) {
		super(response);
	}
}
