/*
 * Drives the app through system properties. files gives the folder passed to AdServer.start.
 * package and url start DownloadService for one download. app_id with screen_orientation sends the
 * broadcast to CheckUpdateReceiver. After each step it runs the main looper until an activity is
 * started, a Netroid log appears, splash.jpg exists or a nonzero status is stored. It then prints
 * the apk size and the install intent, or the sorted preferences and the splash size.
 */
package com.ralvatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import adserver.AdServer;

import com.ralvatia.download.DownloadService;
import com.ralvatia.receiver.CheckUpdateReceiver;

import java.io.File;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: plays Android's part for the app's entry points, the stand-in ad service serving -Dfiles. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		AdServer.start(new File(System.getProperty("files")));
		// The apk is looked for under external storage, so storage is set to mounted before either
		// entry point runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		String packageName = System.getProperty("package");
		if (packageName != null) {
			Robolectric.buildService(DownloadService.class, new Intent().putExtra("package", packageName)
					.putExtra("url", System.getProperty("url"))).create().startCommand(0, 1);
			// Any log under the Netroid tag ends the wait early, so a failed download is not
			// waited out for the full 10 s.
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null || !ShadowLog.getLogsForTag("Netroid").isEmpty());
			File apk = new File(Environment.getExternalStorageDirectory(), "prime/" + packageName + ".apk");
			Intent install = shadowOf(app).getNextStartedActivity();
			System.out.println(apk + ": " + apk.length() + " bytes\ninstall intent: " + (install == null ? "none" : install.getAction() + " " + install.toUri(0)));
		}
		String appId = System.getProperty("app_id");
		if (appId != null) {
			// Integer.parseInt throws when screen_orientation is not set while app_id is.
			app.sendBroadcast(new Intent(app, CheckUpdateReceiver.class).putExtra("app_id", Integer.parseInt(appId))
					.putExtra("screen_orientation", Integer.parseInt(System.getProperty("screen_orientation"))));
			File splash = new File(app.getCacheDir(), "splash.jpg");
			idleUntil(() -> splash.exists() || PreferenceManager.getDefaultSharedPreferences(app).getInt("status", 0) != 0);
			System.out.println("preferences: " + new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll())
					+ "\nsplash.jpg: " + splash.length() + " bytes");
		}
	}

	// runs the main looper until done, 10 s at most
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds, each with a 20 ms sleep, give the 10 s, and the sleep gives worker threads
		// time to run. A timeout is not reported, so callers assert or print the outcome
		// afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
