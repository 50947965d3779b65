/*
 * Downloads a url into storeFilePath plus .tmp, continuing from what an earlier attempt left
 * there, and renames the file to storeFilePath once the body ends. prepare must run before
 * sending: it reads the temporary file's length into mRangeStart and asks for the rest with a
 * Range header. Progress is posted after each buffer written.
 */
package com.ralvatia.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Downloads into a temporary file beside storeFilePath, renamed when complete.
 */
public class FileDownloadRequest extends Request<Void> {
	private final File mStoreFile;
	private final File mTemporaryFile;
	private long mRangeStart;

	public FileDownloadRequest(String storeFilePath, String url) {
		super(url);
		mStoreFile = new File(storeFilePath);
		mTemporaryFile = new File(storeFilePath + ".tmp");
	}

	// 断点续传：只请求临时文件之后的部分
	@Override
	public void prepare() {
		mRangeStart = mTemporaryFile.length();
		addHeader("Range", "bytes=" + mRangeStart + "-");
	}

	// 206 从请求的位置续写，200 从头重写
	@Override
	public byte[] handleResponse(HttpResponse response, Delivery delivery) throws IOException {
		HttpEntity entity = response.getEntity();
		// Example: a 3-byte .tmp sends Range bytes=3-. A 206 reply with 2 more bytes writes at
		// offset 3 and reports fileSize 5, while a 200 reply writes the whole body from offset 0.
		long downloadedSize = response.getStatusLine().getStatusCode() == 206 ? mRangeStart : 0;
		long fileSize = downloadedSize + entity.getContentLength();
		RandomAccessFile file = new RandomAccessFile(mTemporaryFile, "rw");
		InputStream in = entity.getContent();
		try {
			file.seek(downloadedSize);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				file.write(buffer, 0, count);
				downloadedSize += count;
				delivery.postDownloadProgress(this, fileSize, downloadedSize);
			}
			// Cuts off old bytes past the new end when a 200 reply is shorter than the existing
			// .tmp.
			file.setLength(downloadedSize);
		} finally {
			file.close();
			in.close();
		}
		// The rename runs only after the file is closed. If it fails, the IOException reaches
		// BasicNetwork, which turns it into NoConnectionError, and the .tmp stays for a later
		// resume.
		if (!mTemporaryFile.renameTo(mStoreFile)) {
			throw new IOException("Can't rename " + mTemporaryFile);
		}
		return null;
	}

	@Override
	public Response<Void> parseNetworkResponse(NetworkResponse response) {
		return Response.success(null, response);
	}
}
