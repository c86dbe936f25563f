/*
 * Exercises HttpDataClient against a StubServer that serves two files of seeded random bytes from
 * the temp folder. Covered: stats reports, rom lookup by MD5 hash, batch downloads with progress,
 * single downloads, post variants with each encoding, and the negative codes for error answers and
 * an unreachable host. The settings map is shared with the server and becomes its ping answer.
 * Downloads land in FileMan's FT_Files folder, which local() reads back.
 */
package com.altevia.phone.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.ProgressManager;
import com.altevia.phone.util.RC4Wrapper;
import com.altevia.phone.util.Urls;
import com.altevia.phone.util.lua.LuaParams;
import com.lorsalix.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HttpDataClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Map<String, Object> settings = new HashMap<String, Object>();
	private StubServer server;
	/**
	 * At 150 KiB, a is large enough to report progress several times; b's 1000 bytes are the rom
	 * whose MD5 the server knows. Fixed seeds give the same bytes on every run.
	 */
	private byte[] a = new byte[150 * 1024];
	private byte[] b = new byte[1000];
	private String romHash;
	private final List<Integer> progress = new ArrayList<Integer>();
	/**
	 * Records only currentProgress from each callback, for the order and end-value checks below.
	 */
	private final ProgressManager manager = new ProgressManager() {
		@Override
		public void callBack(int totalStep, String currentStepName, int currentProgress, int speed, String downloadTime) {
			progress.add(currentProgress);
		}

		@Override
		public void exitWithError(Object o) {
		}
	};

	@Before
	public void serve() throws Exception {
		new Random(3).nextBytes(a);
		new Random(4).nextBytes(b);
		Files.write(new File(folder.getRoot(), "a.bin").toPath(), a);
		Files.write(new File(folder.getRoot(), "b.bin").toPath(), b);
		// The MD5 of b serves as rom_hash and rom_id in the lookups.
		romHash = MD5Wrap.getMD5(b);
		server = new StubServer(folder.getRoot(), settings);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static byte[] local(String name) throws Exception {
		return Files.readAllBytes(new File(FileMan.getFileTargetPath(name, FileMan.FileType.FT_Files)).toPath());
	}

	private TreeMap<String, Object> rom(String hash) {
		TreeMap<String, Object> query = new TreeMap<String, Object>();
		query.put("rom_hash", hash);
		return query;
	}

	@Test
	public void reportsAreTrueOnlyWhenTheStatsServerAnswersOk() throws Exception {
		// A report returns true only when the stats server answers OK; the product report posts
		// vPName among its JSON fields.
		assertTrue(new HttpDataClient().report("root", "1.0_1", "2", "1000"));
		assertTrue(server.received("/report/product/log").get(0).body.contains("\"vPName\":\"root\""));
		assertTrue(HttpDataClient.report(Urls.rootReport(), "1", Collections.<String, Object>singletonMap("k", "v")));
		// The static form sends its params as JSON in the "params" query value.
		assertEquals("{\"k\":\"v\"}", server.received("/report/root/log").get(0).query.get("params"));

		// An unknown report path fails, and after halt both forms fail.
		assertFalse(HttpDataClient.report("http://stats.flashtool.example/report/none", "1", settings));
		server.halt();
		assertFalse(new HttpDataClient().report("root", "1.0_1", "2", "1000"));
		assertFalse(HttpDataClient.report(Urls.rootReport(), "1", settings));
	}

	@Test
	public void romUrlAndRomInfoAreFoundByHash() {
		// requestRomUrl maps the hash to a map whose rom_url points at b.bin on the big download
		// host.
		assertEquals("http://android-big-dl.flashtool.example/b.bin", HttpDataClient.requestRomUrl(romHash).get("rom_url"));

		HashMap<String, String> query = new HashMap<String, String>();
		query.put("rom_id", romHash);
		query.put("rom_weak_hash", "weak");
		HttpDataClient client = new HttpDataClient();
		// The answer is kept on the client and read with get_responseStr. The request body carries
		// action "get" and the weak hash.
		client.getRomInfoFromServer(Urls.RomInfo(), "", query);
		Map<String, Object> info = HttpDataWrap.getMapForJson(client.get_responseStr());
		assertEquals("b.bin", info.get("filename"));
		assertEquals(1000, info.get("size"));
		Map<String, Object> sent = HttpDataWrap.getMapForJson(server.received("/api/rom_info").get(0).body);
		assertEquals("get", sent.get("action"));
		assertEquals("weak", sent.get("rom_weak_hash"));
	}

	@Test
	public void filesAreFetchedOnlyWhenHashOrSizeDiffer() throws Exception {
		// The local b.bin has 10 zero bytes, so its size differs; a.bin is absent.
		Files.write(new File(FileMan.getFileTargetPath("b.bin", FileMan.FileType.FT_Files)).toPath(), new byte[10]);
		manager.set_progress(10, "");
		// Progress starts at 10 and this step spans 50, so the last callback must report 60, and
		// the values may never go down.
		manager.nextStep("files", 50);
		List<String> files = Arrays.asList("a.bin", "b.bin");
		assertTrue(new HttpDataClient().downloadFiles(files, FileMan.FileType.FT_Files, false, manager, 50));
		assertArrayEquals(a, local("a.bin"));
		assertArrayEquals(b, local("b.bin"));
		assertEquals(60, (int) progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) >= progress.get(i - 1));
		}
		assertTrue(progress.size() > 3);

		int asked = server.received.size();
		assertTrue(new HttpDataClient().downloadFiles(files, FileMan.FileType.FT_Files, false, manager, 50));
		// With both files now matching, only one more request is sent, the file list query, and
		// nothing is downloaded.
		assertEquals(asked + 1, server.received.size());
	}

	@Test
	public void aLocalFileOfTheSameSizeButAnotherHashIsFetched() throws Exception {
		// Same size as b but other bytes, so only the hash tells them apart and the file is
		// fetched again.
		Files.write(new File(FileMan.getFileTargetPath("b.bin", FileMan.FileType.FT_Files)).toPath(), new byte[1000]);
		assertTrue(new HttpDataClient().downloadFiles(Arrays.asList("b.bin"), FileMan.FileType.FT_Files, false, manager, 50));
		assertArrayEquals(b, local("b.bin"));
	}

	@Test
	public void aFileTheServerLacksFailsUnlessIgnored() {
		List<String> files = Arrays.asList("a.bin", "none.bin");
		// A file the server lacks fails the batch and leaves a.bin unsaved (getLocalFilePath gives
		// empty). With the ignore flag true, the batch succeeds and a.bin is kept.
		assertFalse(new HttpDataClient().downloadFiles(files, FileMan.FileType.FT_Files, false, manager, 50));
		assertEquals("", FileMan.getInstance().getLocalFilePath("a.bin", FileMan.FileType.FT_Files));
		assertTrue(new HttpDataClient().downloadFiles(files, FileMan.FileType.FT_Files, true, manager, 50));
		assertEquals(a.length, new File(FileMan.getInstance().getLocalFilePath("a.bin", FileMan.FileType.FT_Files)).length());
	}

	@Test
	public void singleDownloadsWriteToTheFilesFolderAndRefuseAPath() throws Exception {
		// downLoadFile returns 0 on success and 1 when the server lacks the file;
		// aDownloadThatCannotBeSavedIsNotReportedSaved adds 2 for a target that cannot be written.
		assertEquals(0, HttpDataClient.downLoadFile("http://dl.flashtool.example/a.bin", "copy.bin"));
		assertArrayEquals(a, local("copy.bin"));
		assertEquals(1, HttpDataClient.downLoadFile("http://dl.flashtool.example/none.bin", "none.bin"));

		HttpDataClient client = new HttpDataClient();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("filename", "../escape.bin");
		info.put("file_url", StubServer.DOWNLOAD + "b.bin");
		int asked = server.received.size();
		// A filename with ".." is refused with -1 before any request goes out; a plain name
		// downloads into the files folder.
		assertEquals(-1, HttpDataClient.downloadFile(info, false, false, client.creatDownloadRequestCallback(null, 0, 0, -1, 100)));
		assertEquals(asked, server.received.size());
		info.put("filename", "b.bin");
		assertEquals(0, HttpDataClient.downloadFile(info, false, false, client.creatDownloadRequestCallback(null, 0, 0, -1, 100)));
		assertArrayEquals(b, local("b.bin"));
	}

	@Test
	public void aDownloadThatCannotBeSavedIsNotReportedSaved() {
		// A folder in the target's place makes the save fail.
		new File(FileMan.getFileTargetPath("dir.bin", FileMan.FileType.FT_Files)).mkdir();
		assertEquals(2, HttpDataClient.downLoadFile("http://dl.flashtool.example/a.bin", "dir.bin"));
	}

	@Test
	public void postFormsEncodeAndDecodeAsAsked() throws Exception {
		settings.put("motd", "hi");
		// With true, get returns the ping answer as the server formats it, the settings map as
		// JSON indented by one space.
		assertEquals("{\n \"motd\": \"hi\"\n}", new String(HttpDataClient.get(Urls.Check(), true), "UTF-8"));
		ResponseResult res = new HttpDataClient().postRequest(Urls.GetFlashFiles(),
				new TreeMap<String, Object>(Collections.singletonMap("filenames", Arrays.asList("a.bin"))));
		assertEquals(0, res.code);
		// postRequest gives code 0 and a map whose files list carries each file's MD5 as
		// file_hash.
		assertEquals(MD5Wrap.getMD5(a), ((Map<?, ?>) ((List<?>) res.toMap().get("files")).get(0)).get("file_hash"));
		// Request 1 is the postRequest, after the ping at 0, and carries channel v4 in its query.
		assertEquals("v4", server.received.get(1).query.get("channel"));
		assertEquals("b.bin", new HttpDataClient().postRequestRomList(Urls.RomInfo(), rom(romHash)).toMap().get("filename"));
		LuaParams lua = new LuaParams();
		lua.put("rom_hash", romHash);
		String url = StubServer.DOWNLOAD + "b.bin";
		assertEquals(url, HttpDataClient.post(Urls.GetRom(), lua).toMap().get("rom_url"));
		// Every ENC_TYPE, used for both request and response, must decode to the same rom_url.
		for (HttpDataClient.ENC_TYPE type : HttpDataClient.ENC_TYPE.values()) {
			assertEquals(url, HttpDataClient.post(Urls.GetRom(), rom(romHash), new TreeMap<String, String>(), true, true,
					type, type).toMap().get("rom_url"));
		}
		// The string overload leaves the response bytes encoded; ecodeHttpBuffer turns them back
		// into JSON.
		byte[] raw = HttpDataClient.post(Urls.GetRom(), HttpDataWrap.MapToJson(rom(romHash)), new HashMap<String, String>()).resultBytes;
		assertEquals(url, HttpDataWrap.getMapForJson(new String(new RC4Wrapper("RC4_KEY_PLACEHOLDER").ecodeHttpBuffer(raw, raw.length), "UTF-8")).get("rom_url"));
		// post with only a URL returns the reply text in result.
		assertEquals("OK", HttpDataClient.post(Urls.Report()).result);
	}

	@Test
	public void errorAnswersAndAnUnreachableHostGiveTheirCodes() throws Exception {
		// An unknown hash gives code -2 with the server's error in the map, and requestRomUrl
		// returns null.
		ResponseResult res = new HttpDataClient().postRequest(Urls.GetRom(), rom("0000"));
		assertEquals(-2, res.code);
		assertEquals("rom not found", res.toMap().get("error"));
		assertNull(HttpDataClient.requestRomUrl("0000"));
		// An unknown API path gives -1, and get of a missing download gives null.
		assertEquals(-1, HttpDataClient.post(Urls.getApiHost() + "no_such_call", rom("0000"), new TreeMap<String, String>(),
				true, true, HttpDataClient.ENC_TYPE.COMMON, HttpDataClient.ENC_TYPE.COMMON).code);
		assertNull(HttpDataClient.get("http://dl.flashtool.example/none.bin", false));

		server.halt();
		// Once the host is unreachable, postRequest returns -5, the other post forms -3, and get
		// null.
		assertEquals(-5, new HttpDataClient().postRequest(Urls.GetRom(), rom(romHash)).code);
		assertEquals(-3, new HttpDataClient().postRequestRomList(Urls.RomInfo(), rom(romHash)).code);
		assertEquals(-3, HttpDataClient.post(Urls.GetRom(), rom(romHash)).code);
		assertEquals(-3, HttpDataClient.post(Urls.GetRom(), "{}", new HashMap<String, String>()).code);
		assertNull(HttpDataClient.get(Urls.Check(), true));
	}
}
