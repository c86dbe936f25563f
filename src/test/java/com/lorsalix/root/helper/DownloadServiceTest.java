/*
 * Robolectric tests of DownloadService against a 300 KiB random APK that StubServer serves from a
 * temporary folder through the JVM's HTTP proxy. Each download test starts the service by hand and
 * uses Start.watch to run the main looper until the service stops itself, collecting the progress
 * values its notification shows. The tests then check the installer intent and the bytes it points
 * at. Other tests check that key-operation broadcasts hold the install back, that the stop
 * broadcasts end the service, and that the binder keeps a listener list without duplicates.
 */
package com.lorsalix.root.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsalix.host.Start;
import com.lorsalix.host.StubServer;
import com.lorsalix.root.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	/**
	 * At 300 KiB (307200 bytes) the body comes in many 8192-byte reads, so more than two progress
	 * values can be seen before 100.
	 */
	private byte[] apk = new byte[300 * 1024];

	@Before
	public void serve() throws Exception {
		// A fixed seed gives the same bytes on every run, which are later compared byte for byte
		// with the file the installer is given.
		new Random(7).nextBytes(apk);
		Files.write(new File(folder.getRoot(), "update.apk").toPath(), apk);
		// Files are served by URL path from the folder root on any host, so the URL's last segment
		// must match the name written above.
		server = new StubServer(folder.getRoot(), new HashMap<String, Object>());
		server.start();
	}

	@After
	public void stop() {
		// Clears the proxy properties that start set, so no later test goes through a stopped
		// server.
		server.stop();
	}

	@Test
	public void updateDownloadLandsAndStartsInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, DownloadService.class)
				.putExtra(DownloadService.TAG_DOWNLOAD_URL, "http://dl.flashtool.example/update.apk");
		// Started by hand: the controller's startCommand runs the main looper, and a fast download
		// could finish inside it, before the progress is watched or a key operation is sent.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);

		List<Integer> progress = Start.watch(service);
		// The last value shown must be the full 100 before the service stopped itself.
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertTrue(progress.size() > 2);

		// The activity the service started; this gives null when none was started.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		Uri data = installer.getData();
		assertEquals("file", data.getScheme());
		assertEquals("altevia.apk", data.getLastPathSegment());
		// The file URI's path must name a file holding exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(data.getPath()).toPath()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the download task has finished and posted its result, then runs the result. */
	private static void finishDownload() throws InterruptedException {
		// AsyncTask's serial executor runs one task at a time in order, so a countdown queued
		// there can only run after earlier tasks on it have ended. The wait is capped at 120 s,
		// the same limit watch uses; idle then runs whatever those tasks posted to the main
		// looper.
		CountDownLatch after = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
		assertTrue(after.await(120, TimeUnit.SECONDS));
		idle();
	}

	@Test
	public void keyOperationHoldsInstallUntilItEnds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, DownloadService.class)
				.putExtra(DownloadService.TAG_DOWNLOAD_URL, "http://dl.flashtool.example/update.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// The key operation begins while the download is still running; idle delivers the
		// broadcast on the main looper.
		DownloadService.sendDoKeyOptBroadcast(app);
		idle();
		finishDownload();
		// With the key operation still open, the finished download neither starts the installer
		// nor stops the service.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(shadowOf(service).isStoppedBySelf());

		// Ending the key operation releases the held install: the installer starts and the service
		// stops itself.
		DownloadService.sendEndKeyOptBroadcast(app);
		idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("altevia.apk", installer.getData().getLastPathSegment());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stopBroadcastsStopTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// Created but never started, so no download is held when the stop broadcast arrives.
		DownloadService stopped = Robolectric.buildService(DownloadService.class).create().get();
		DownloadService.sendStopSVKeyOptBroadcast(app);
		idle();
		assertTrue(shadowOf(stopped).isStoppedBySelf());

		// The end of a key operation with no download held stops the service too.
		DownloadService ended = Robolectric.buildService(DownloadService.class).create().get();
		DownloadService.sendEndKeyOptBroadcast(app);
		idle();
		assertTrue(shadowOf(ended).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A sticky restart brings no intent; once destroyed, the service hears no broadcast.
		ServiceController<DownloadService> restarted = Robolectric.buildService(DownloadService.class).create();
		// A null intent is what a sticky restart delivers; the call must not throw.
		restarted.get().onStartCommand(null, 0, 2);
		// After destroy, the stop broadcast below must leave the service's stopped-by-self flag
		// false.
		restarted.destroy();
		DownloadService.sendStopSVKeyOptBroadcast(app);
		idle();
		assertFalse(shadowOf(restarted.get()).isStoppedBySelf());
	}

	@Test
	public void binderKeepsListenersAndRefusedDownloadFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		// In the same process, asInterface finds the local interface on the binder and returns the
		// Stub itself rather than a proxy.
		IBinder binder = service.onBind(bind);
		IDownloadService download = IDownloadService.Stub.asInterface(binder);
		assertSame(binder, download);

		IDownloadListener one = new Listener();
		IDownloadListener two = new Listener();
		download.registerListener(one);
		download.registerListener(two);
		// RemoteCallbackList keys listeners by their binder, so registering one again leaves the
		// count at 2.
		download.registerListener(one);
		// The listener list is a private field of the binder's class, read by reflection to count
		// what was registered.
		Field field = binder.getClass().getDeclaredField("remoteDownloadListeners");
		field.setAccessible(true);
		RemoteCallbackList<?> listeners = (RemoteCallbackList<?>) field.get(binder);
		assertEquals(2, listeners.getRegisteredCallbackCount());
		download.unregisterListener(one);
		assertEquals(1, listeners.getRegisteredCallbackCount());
		assertSame(two, listeners.getRegisteredCallbackItem(0));

		// The file is not in the served folder, so the server answers 404 and the download fails.
		download.startDownload("http://dl.flashtool.example/missing.apk");
		Start.watch(service);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Inflates the last foreground notification's RemoteViews to read the text it shows.
		TextView text = shadowOf(service).getLastForegroundNotification().contentView
				.apply(service, new FrameLayout(service)).findViewById(R.id.noti_tv);
		assertEquals(app.getString(R.string.failed_downloading_update), text.getText().toString());
	}

	private static class Listener extends IDownloadListener.Stub {
		@Override
		public void onFlashProgress(String flashName, int progress) {
		}

		@Override
		public void onFlashResult(String flashName, int status) {
		}
	}
}
