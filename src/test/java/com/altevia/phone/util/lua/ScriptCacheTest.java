/*
 * Checks where ScriptCache.getScript finds a script. It looks first at .lua and .sbin files in the
 * user scripts folder, then asks the server's get_script call and keeps the answer in memory. When
 * the result is null, getLastError tells why. The cache is a singleton in a static field, reset
 * before each test.
 */
package com.altevia.phone.util.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altevia.phone.util.EncryptUtils;
import com.altevia.phone.util.ErrDef.ErrorCode;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.net.HttpDataWrap;
import com.lorsalix.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ScriptCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private ScriptCache cache;

	@Before
	public void serve() throws Exception {
		server = new StubServer(folder.getRoot(), new HashMap<String, Object>());
		server.start();
		// Clearing the static instance keeps scripts cached by an earlier test from answering this
		// one.
		ScriptCache.scriptCache = null;
		cache = ScriptCache.instance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	private static byte[] seal(String script) {
		// The bytes this produces are turned back into the original text by getScript, as the
		// print(2) and print(3) checks show.
		return EncryptUtils.decryptScriptBuffer(script.getBytes(), null);
	}

	@Test
	public void scriptsInTheWorkDirAreReadWithoutTheServer() throws Exception {
		File scripts = FileMan.mkUserDir("scripts");
		Files.write(new File(scripts, "plain.lua").toPath(), "print(1)".getBytes());
		Files.write(new File(scripts, "sealed.sbin").toPath(), seal("print(2)"));
		// A .lua file is read as is and a .sbin file is decoded; neither reaches the server.
		assertEquals("print(1)", new String(cache.getScript("plain", null)));
		assertEquals("print(2)", new String(cache.getScript("sealed", null)));
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void serverScriptIsDecryptedAndKeptAndALackingOneIsAServerError() throws Exception {
		// The server serves files from the temp folder, so remote.sbin there is what get_script
		// returns; the request names the script with its .sbin suffix.
		Files.write(new File(folder.getRoot(), "remote.sbin").toPath(), seal("print(3)"));
		assertEquals("print(3)", new String(cache.getScript("remote", null)));
		assertEquals(ErrorCode.NoError, cache.getLastError());
		assertEquals("remote.sbin", HttpDataWrap.getMapForJson(server.received("/api/get_script").get(0).body).get("script_name"));
		// A second call is answered from memory, so the request count must not grow.
		int asked = server.received.size();
		assertEquals("print(3)", new String(cache.getScript("remote", null)));
		assertEquals(asked, server.received.size());

		// A script the server lacks gives null with ServerError.
		assertNull(cache.getScript("absent", null));
		assertEquals(ErrorCode.ServerError, cache.getLastError());
	}

	@Test
	public void unreachableServerIsADownloadErrorOrNoNetWork() throws Exception {
		// With the server stopped but the network up the failure is DownloadError. Once every
		// NetworkInfo is disconnected, the same call reports NoNetWork instead.
		server.halt();
		assertNull(cache.getScript("remote", null));
		assertEquals(ErrorCode.DownloadError, cache.getLastError());
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertNull(cache.getScript("remote", null));
		assertEquals(ErrorCode.NoNetWork, cache.getLastError());
	}
}
