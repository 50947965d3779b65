/*
 * Handles a broadcast that carries an app id and a screen orientation, fetches splash and
 * recommended-game data as JSON from a remote endpoint, and stores it in the default shared
 * preferences. onReceive keeps the context and both extras in fields. requestData then queues a
 * GET on one static Volley queue, and its listener hands the JSON to parseJson. When status is 0,
 * parseJson writes the text fields and calls loadSplashPic. That method reuses the same queue and,
 * through saveBitmap, writes the image to splash.jpg in the cache directory.
 */
package com.ralvatia.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CheckUpdateReceiver extends BroadcastReceiver {

	/**
	 * Created on the first request from the application context and shared by every instance;
	 * loadSplashPic runs only from parseJson, so the queue exists by then.
	 */
	private static RequestQueue requestQueue;
	private int appId;
	private int screenOrientation;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Both extras default to 0 when absent, and that 0 is still sent in the query string.
		appId = intent.getIntExtra("app_id", 0);
		screenOrientation = intent.getIntExtra("screen_orientation", 0);
		requestData(context);
	}

	@SuppressLint("DefaultLocale")
	private void requestData(Context context) {
		String url = String.format("http://api.adserver.example/getcheatadv?id=%d&type=%d", appId, screenOrientation);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						parseJson(response);
					}
				}, null);
		requestQueue.add(jsonObjectRequest);
		requestQueue.start();
	}

	private void parseJson(JSONObject response) {
		try {
			// Status is stored whatever its value, but only status 0 reads and stores the splash
			// and game fields.
			int status = response.getInt("status");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			editor.putInt("status", status);
			if (status == 0) {
				JSONObject splashObj = response.getJSONObject("indexadv");
				JSONObject splashPicObj = splashObj.getJSONObject("picsrc");
				// Image URLs join prefix and file name under orig, so prefix "p" with picsrc
				// "a.jpg" gives "p/orig/a.jpg".
				String splashPic = String.format("%s/orig/%s", splashPicObj.getString("prefix"),
						splashPicObj.getString("picsrc"));
				loadSplashPic(splashPic);
				String splashUrl = splashObj.getString("downloadurl");
				editor.putString("splash_url", splashUrl);
				String splashPackageName = splashObj.getString("packagename");
				editor.putString("splash_packagename", splashPackageName);
				JSONObject recommendGameObj = response.getJSONObject("recommendgame");
				JSONObject recommendGamePicObj = recommendGameObj.getJSONObject("picsrc");
				String recommendGamePic = String.format("%s/orig/%s", recommendGamePicObj.getString("prefix"),
						recommendGamePicObj.getString("picsrc"));
				editor.putString("game_pic", recommendGamePic);
				String recommend = recommendGameObj.getString("recommend");
				editor.putString("game_recommend", recommend);
				String name = recommendGameObj.getString("name");
				editor.putString("game_name", name);

				JSONObject logoPicObj = recommendGameObj.getJSONObject("logopic");
				// The logo uses the iconbig folder rather than orig.
				String logoPic = String.format("%s/iconbig/%s", logoPicObj.getString("prefix"),
						logoPicObj.getString("picsrc"));
				editor.putString("game_logo", logoPic);

				String gameUrl = recommendGameObj.getString("androidurl");
				editor.putString("game_url", gameUrl);
				String gamePackageName = recommendGameObj.getString("packagename");
				editor.putString("game_packagename", gamePackageName);
			}
			// Any missing key or wrong type throws before this commit, so nothing from that
			// response is saved, not even status.
			editor.commit();
		} catch (Exception e) {

		}
	}

	private void loadSplashPic(String url) {
		// Zero max width and height keep the decoded size, and RGB_565 uses two bytes per pixel
		// with no alpha.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				saveBitmap(response, mContext.getCacheDir().getPath(), "splash.jpg");
			}
		}, 0, 0, Bitmap.Config.RGB_565, null);

		requestQueue.add(imageRequest);
	}

	/**
	 * Returns the absolute file path on success, or the directory path if the write throws.
	 */
	private String saveBitmap(Bitmap bm, String imagePath, String name) {
		String imageP = imagePath;
		try {
			File f = new File(imagePath, name);
			imageP = f.getAbsolutePath();
			// An existing splash.jpg is removed first, so each download replaces the last one.
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (OutOfMemoryError e) {
			imageP = imagePath;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			imageP = imagePath;
			e.printStackTrace();
		} catch (IOException e) {
			imageP = imagePath;
			e.printStackTrace();
		}
		return imageP;
	}
}
