package com.ralvatia.download;

/**
 * Cache of responses; the downloader uses none (null).
 */
public class DiskCache {

	public static class Entry {
		public final byte[] data;
		public final String charset;

		public Entry(byte[] data, String charset) {
			this.data = data;
			this.charset = charset;
		}
	}
}
