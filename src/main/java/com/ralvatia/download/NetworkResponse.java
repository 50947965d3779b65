package com.ralvatia.download;

/**
 * Data of an HTTP response.
 */
public class NetworkResponse {
	public final byte[] data;
	public final String charset;

	public NetworkResponse(byte[] data, String charset) {
		this.data = data;
		this.charset = charset;
	}
}
