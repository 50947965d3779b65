/*
 * Holds one download's file name, URL and the controller returned by the downloader, plus the
 * latest byte counts that the service's progress listener pushes in through onProgressChange.
 */
package com.ralvatia.download;

import android.content.Context;

public class DownloadTask {

	public FileDownloader.DownloadController controller;
	
	private String url;
	
	private String storeFileName;
	
	long fileSize, downloadedSize;
	
	private Context context;
	
	public String getUrl() {
		return url;
	}
	
	public String getStoreFileName() {
		return storeFileName;
	}
	
	public DownloadTask (Context context, String saveFileName, String url){
		this.context = context;
		this.storeFileName = saveFileName;
		this.url = url;
	}
	
	public void onProgressChange(long fileSize, long downloadedSize) {
		this.fileSize = fileSize;
		this.downloadedSize = downloadedSize;
	}
}
