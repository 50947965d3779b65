/*
 * Robolectric tests of the app's download, update-check and installed-app code. Each test starts
 * AdServer on a temporary folder that holds a.apk and b.apk. The tests work the app through
 * DownloadService intents, a CheckUpdateReceiver broadcast or AppListManager. They then wait with
 * idleUntil until the DBManager records or the preferences show the work is done. installed()
 * drains the install intents the app started and reads the files they point to.
 */
package com.ralvatia;

import static com.ralvatia.AppHost.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import adserver.AdServer;

import com.ralvatia.db.DBManager;
import com.ralvatia.download.AppListManager;
import com.ralvatia.download.DownloadService;
import com.ralvatia.receiver.CheckUpdateReceiver;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final String AD = "http://api.adserver.example/";
	@Rule
	public TemporaryFolder files = new TemporaryFolder();
	private HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final DBManager db = new DBManager(app);
	/**
	 * The prime folder under external storage, where the tests expect the downloaded apks and
	 * their .tmp files.
	 */
	private final File prime = new File(Environment.getExternalStorageDirectory(), "prime");
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start(files.getRoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.write(files.newFile("a.apk").toPath(), "apk a".getBytes());
		Files.write(files.newFile("b.apk").toPath(), "apk b".getBytes());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// starts DownloadService with each package and url, creating it the first time
	private void download(String... packageAndUrl) {
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class).create();
		}
		for (int i = 0; i < packageAndUrl.length; i += 2) {
			// Arguments come in package and url pairs, and the start ids go 0, 2, 4 for successive
			// pairs.
			service.withIntent(new Intent().putExtra("package", packageAndUrl[i]).putExtra("url", packageAndUrl[i + 1])).startCommand(0, i);
		}
	}

	// "name=content" of the files in prime/ that install intents were started for
	private List<String> installed() throws Exception {
		List<String> installed = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("application/vnd.android.package-archive", intent.getType());
			installed.add(intent.getDataString().replace("file://" + prime + "/", "") + "="
					+ new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())));
		}
		Collections.sort(installed);
		return installed;
	}

	@Test
	public void downloadsEachPackageOnceAndInstallsIt() throws Exception {
		// com.a is requested twice with the same url, yet the test expects one install of it and
		// an empty record table once all downloads end.
		download("com.a", AD + "a.apk", "com.a", AD + "a.apk", "com.b", AD + "b.apk");
		idleUntil(() -> db.getAllDownFile().isEmpty());
		assertEquals(Arrays.asList("com.a.apk=apk a", "com.b.apk=apk b"), installed());
	}

	@Test
	public void resumesRecordedDownloadWithRange() throws Exception {
		prime.mkdirs();
		// Example: a 3-byte .tmp holding APK plus a record for com.a.apk. The resumed request asks
		// for bytes=3- of a.apk, whose bytes from offset 3 are a space and a, so the file becomes
		// APK a.
		Files.write(new File(prime, "com.a.apk.tmp").toPath(), "APK".getBytes());
		db.addDownFile("com.a.apk", AD + "a.apk");
		download();
		idleUntil(() -> db.getAllDownFile().isEmpty());
		assertEquals(Arrays.asList("com.a.apk=APK a"), installed());
	}

	@Test
	public void failedDownloadKeepsItsRecordAndNextOneRunsAndItCanStartAgain() throws Exception {
		// No x.apk is in the folder yet, so the test expects that download to fail. The wait ends
		// once only its record is left, and b must still have been installed.
		download("com.x", AD + "x.apk", "com.b", AD + "b.apk");
		idleUntil(() -> db.getAllDownFile().size() == 1);
		assertEquals(Arrays.asList("com.b.apk=apk b"), installed());
		assertEquals(Collections.singletonMap("com.x.apk", AD + "x.apk"), db.getAllDownFile());
		// Adding the file and requesting com.x again on the same service must complete it and
		// clear the leftover record.
		Files.write(files.newFile("x.apk").toPath(), "apk x".getBytes());
		download("com.x", AD + "x.apk");
		idleUntil(() -> db.getAllDownFile().isEmpty());
		assertEquals(Arrays.asList("com.x.apk=apk x"), installed());
	}

	@Test
	public void refusesEmptyUrlAndNameOutsideDownloadFolder() {
		// Neither an empty url nor a name containing .. may leave a record.
		download("com.a", "", "../com.a", AD + "a.apk");
		assertTrue(db.getAllDownFile().isEmpty());
	}

	@Test
	public void keepsRecordsWhileStorageIsUnmounted() {
		db.addDownFile("com.a.apk", AD + "a.apk");
		// With storage unmounted, the new download must add no record, and the existing one must
		// be neither deleted nor replaced.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download("com.b", AD + "b.apk");
		assertEquals(Collections.singletonMap("com.a.apk", AD + "a.apk"), db.getAllDownFile());
	}

	@Test
	public void checkUpdateStoresAdAndSavesSplash() throws Exception {
		// Puts a 4x4 png at orig/splash1.png, matching screen orientation 1. The test then waits
		// for the app to write splash.jpg in the cache folder.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(files.newFolder("orig"), "splash1.png"));
		app.sendBroadcast(new Intent(app, CheckUpdateReceiver.class).putExtra("app_id", 7).putExtra("screen_orientation", 1));
		File splash = new File(app.getCacheDir(), "splash.jpg");
		idleUntil(() -> splash.length() > 0);
		// The expected preferences hold the splash app and recommended game for id 7 with status
		// 0. TreeMap sorts the keys, so the string compares in a fixed order.
		assertEquals("{game_logo=" + AD + "iconbig/logo7.png, game_name=Game 7, game_packagename=com.example.game7, game_pic=" + AD
				+ "orig/game7.png, game_recommend=Game for app 7, game_url=" + AD + "game7.apk, splash_packagename=com.example.app7, "
				+ "splash_url=" + AD + "app7.apk, status=0}", new TreeMap<String, Object>(preferences().getAll()).toString());
		assertTrue(splash.length() > 0);
	}

	@Test
	public void checkUpdateStoresOnlyStatusWithoutAppId() throws Exception {
		// Without app_id, the only stored preference expected is status 1.
		app.sendBroadcast(new Intent(app, CheckUpdateReceiver.class));
		idleUntil(() -> preferences().contains("status"));
		assertEquals("{status=1}", preferences().getAll().toString());
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void givesVersionCodeOfInstalledNonSystemAppsOnly() {
		// Installs one ordinary package and one with FLAG_SYSTEM, both at version 42.
		for (int flags : new int[] { 0, ApplicationInfo.FLAG_SYSTEM }) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.flags" + flags;
			info.versionCode = 42;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.flags = flags;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		AppListManager manager = AppListManager.getInstance(app);
		manager.initInstalledAppList();
		// Only the non-system package reports 42. A system package and an unknown name both give
		// 0.
		assertEquals(42, manager.getVersionCode("com.flags0"));
		assertEquals(0, manager.getVersionCode("com.flags" + ApplicationInfo.FLAG_SYSTEM));
		assertEquals(0, manager.getVersionCode("com.unknown"));
	}
}
