/*
 * Checks Feedback uploads against a StubServer. uploadFlashLog pings for settings first, then
 * sends device, rom and error fields as JSON with the compressed log as the file part, and removes
 * its copy in the uplog folder. A flash_log_filter in the ping answer limits which failures are
 * uploaded. doFeedback posts the params as JSON, optionally with a file, and returns whether the
 * server answered.
 */
package com.altevia.phone.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altevia.phone.util.ErrDef;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.MLog;
import com.altevia.phone.util.Settings;
import com.altevia.phone.util.Urls;
import com.lorsalix.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private final Map<String, Object> settings = new HashMap<String, Object>();

	@Before
	public void serve() throws Exception {
		server = new StubServer(folder.getRoot(), settings);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void flashLogIsUploadedWithItsParamsAndTheCopyRemoved() throws Exception {
		// Logged through MLog, so the text must show up inside the uploaded log.
		MLog.i("flash step 3 failed");
		Map<String, Object> device = new HashMap<String, Object>();
		device.put("device_id", "dev1");
		device.put("model_id", "m7");
		device.put("sn", "SN1");
		Map<String, Object> rom = new HashMap<String, Object>();
		rom.put("device_id", "romdev");
		rom.put("rom_id", "R9");
		// Device keys device_id, model_id and sn and rom keys device_id and rom_id arrive as
		// deviceId, model, sn, romDeviceId and romId; errcode and action are enum names.
		new Feedback().uploadFlashLog(device, rom, ErrDef.ErrorCode.ServerError, Settings.ActionType.Flash);

		assertEquals(1, server.received("/api/ping").size());
		StubServer.Request upload = server.received("/api/upload_flash_log").get(0);
		Map<String, Object> params = HttpDataWrap.getMapForJson(upload.body);
		assertEquals("ServerError", params.get("errcode"));
		assertEquals("Flash", params.get("action"));
		assertEquals("dev1", params.get("deviceId"));
		assertEquals("m7", params.get("model"));
		assertEquals("romdev", params.get("romDeviceId"));
		assertEquals("R9", params.get("romId"));
		assertEquals("SN1", params.get("sn"));
		// The file part is a zlib stream, which InflaterInputStream turns back into the log text.
		String log = new String(new InflaterInputStream(new ByteArrayInputStream(upload.file)).readAllBytes(), "UTF-8");
		assertTrue(log.contains("flash step 3 failed"));
		// No copy of the log is left in the uplog folder after the upload.
		assertEquals(0, FileMan.mkUserDir("uplog").list().length);
	}

	@Test
	public void flashLogFilterUploadsOnlyMatchingFailures() {
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("model", "other-phone");
		filter.put("errcode", "NoSpace");
		filter.put("action", "Root");
		settings.put("flash_log_filter", Collections.singletonList(filter));
		Map<String, Object> device = new HashMap<String, Object>();
		device.put("device_id", "bar-m1");
		// This failure differs from the filter's model, errcode and action, so nothing is
		// uploaded.
		new Feedback().uploadFlashLog(device, null, ErrDef.ErrorCode.FlashFailed, Settings.ActionType.Flash);
		assertTrue(server.received("/api/upload_flash_log").isEmpty());

		device.put("device_id", "other-phone");
		// A device_id equal to the filter's model, with a matching errcode and action, is
		// uploaded.
		new Feedback().uploadFlashLog(device, null, ErrDef.ErrorCode.NoSpace, Settings.ActionType.Root);
		assertEquals(1, server.received("/api/upload_flash_log").size());
	}

	@Test
	public void paramsWithoutAFileAreSentAsAWholeMultipartBody() {
		// Without a file, the params JSON is the whole body.
		assertTrue(Feedback.doFeedback(Urls.Feedback(), Collections.singletonMap("k", "v"), null, false));
		assertEquals("{\"k\":\"v\"}", server.received.get(0).body);
	}

	@Test
	public void fileIsKeptUnlessAskedAndAnUnreachableServerFails() throws Exception {
		File file = folder.newFile("report.bin");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		Map<String, String> params = Collections.singletonMap("k", "v");
		// With false the file stays on disk, and its bytes arrive unchanged as the file part next
		// to the params body.
		assertTrue(Feedback.doFeedback(Urls.Feedback(), params, file.getPath(), false));
		assertTrue(file.exists());
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.received.get(0).file);
		assertEquals("{\"k\":\"v\"}", server.received.get(0).body);

		server.halt();
		// A stopped server makes doFeedback return false.
		assertFalse(Feedback.doFeedback(Urls.Feedback(), params, file.getPath(), false));
	}
}
