/*
 * Started service that downloads app packages to a folder on external storage and opens the system
 * installer when each one finishes. Each start passes a package name and URL; the file is saved as
 * that name plus .apk and tracked in a map keyed by file name. Pending downloads are also saved to
 * a local database, so onCreate re-queues those not yet removed.
 */
package com.ralvatia.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralvatia.db.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 下载服务
 * <p/>
 * 最终放到apk的路径是  Environment.getExternalStorageDirectory().getPath() + "/prime/"
 */
public class DownloadService extends Service {

	// 下载器
	private FileDownloader mDownloader;
	
	// 下载的保存路径
	private File downloadDir;

	/**
	 * Persists file name to URL pairs for downloads that have not yet succeeded.
	 */
	private DBManager dbManager;

	// 维护下载文件的列表
	private HashMap<String, DownloadTask> downloadMap;
	
	private final static String mSaveDirPath = "/prime/";  // 保存下载文件的目录

	/**
	 * Binding always fails; the service is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}

	/**
	 * Skips the request when either extra is empty or that file is already in the map; any
	 * exception is only logged.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String packageName = intent.getStringExtra("package");
			String url = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url) && !downloadMap.containsKey(packageName + ".apk")) {
				String saveFileName =  packageName + ".apk";
				addDownloadTask(saveFileName, url);
			}
		} catch (Exception e) {
			NetroidLog.e(e.toString());
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 外部存储可用时创建下载目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			downloadDir = new File(path + mSaveDirPath);
			if (!downloadDir.exists()) {
				downloadDir.mkdir();
			}
			
			// 创建下载器的实例
			RequestQueue queue = Netroid.newRequestQueue(this, null);
			// The header override asks the server for the raw bytes rather than a compressed body,
			// and is added before super.prepare runs.
			mDownloader = new FileDownloader(queue, 1) {
				@Override
				public FileDownloadRequest buildRequest(String storeFilePath, String url) {
					return new FileDownloadRequest(storeFilePath, url) {
						@Override
						public void prepare() {
							// 不压缩传输
							addHeader("Accept-Encoding", "identity");
							super.prepare();
						}
					};
				}
	
			};
		}

		// 添加本地任务
		dbManager = new DBManager(this);
        downloadMap = new HashMap<String, DownloadTask>();
		HashMap<String, String> tmpMap = dbManager.getAllDownFile();
		// Saved tasks are restored only when external storage was mounted and the downloader was
		// created.
		if (mDownloader != null && tmpMap != null && tmpMap.size() > 0) {
			for (String fileName : tmpMap.keySet()) {
				addDownloadTask(fileName, tmpMap.get(fileName));
			}
		}
	}

	/**
	 * Resolves both paths canonically and accepts the name only when its file sits directly in the
	 * download folder: "com.a.apk" passes, while "../com.a.apk" or "sub/com.a.apk" fail because
	 * their parent is not the base.
	 */
	private boolean isInsideDownloadDir(String fileName) {
		try {
			File base = downloadDir.getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private void addDownloadTask(final String saveFileName, String url){
		if (!isInsideDownloadDir(saveFileName)) {
			return;
		}
		final DownloadTask task = new DownloadTask(this, saveFileName, url);
		// On error only the map entry is dropped, so the database row stays and the download is
		// re-queued on the next onCreate; on success the installer is launched and both entries
		// are cleared.
		task.controller = mDownloader.add(String.format("%s/%s", downloadDir.getPath(), saveFileName), url, new Listener<Void>() {

			@Override
			public void onError(NetroidError error) {
				NetroidLog.e(error.getMessage());
				downloadMap.remove(saveFileName);
			}

			@Override
			public void onSuccess(Void response) {
				MobclickAgent.onEvent(DownloadService.this, "download_finish");
				install(saveFileName);
				downloadMap.remove(saveFileName);
				dbManager.deleteDownFile(saveFileName);
			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize) {
				task.onProgressChange(fileSize, downloadedSize);
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onFinish() {
			}

		});
		dbManager.addDownFile(saveFileName, url);

		downloadMap.put(saveFileName, task);
	}

	/**
	 * Returns false without launching when the file is missing, empty or not a regular file;
	 * NEW_TASK is needed because the activity is started from a service.
	 */
	private boolean install(String fileName) {  // 发起了安装的intent
		String filePath = String.format("%s/%s", downloadDir.getPath(), fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
			return false;
		}
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();
	}

}
