package com.lorsalix.root.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lorsalix.host.Start;
import com.lorsalix.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private byte[] apk = new byte[300 * 1024];

	@Before
	public void serve() throws Exception {
		new Random(7).nextBytes(apk);
		Files.write(new File(folder.getRoot(), "update.apk").toPath(), apk);
		server = new StubServer(folder.getRoot(), new HashMap<String, Object>());
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void updateDownloadLandsAndStartsInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, DownloadService.class)
				.putExtra(DownloadService.TAG_DOWNLOAD_URL, "http://dl.flashtool.example/update.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create()
				.startCommand(0, 1).get();

		List<Integer> progress = Start.watch(service);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertTrue(progress.size() > 2);

		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		Uri data = installer.getData();
		assertEquals("file", data.getScheme());
		assertEquals("altevia.apk", data.getLastPathSegment());
		assertArrayEquals(apk, Files.readAllBytes(new File(data.getPath()).toPath()));
	}
}
