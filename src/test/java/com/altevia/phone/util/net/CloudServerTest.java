/*
 * Checks that CloudServer.getCloudSettings returns the map the StubServer sends back on ping, and
 * an empty map when nothing answers. The settings map is shared with the server, so a test fills
 * it before the call.
 */
package com.altevia.phone.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altevia.phone.util.Urls;
import com.lorsalix.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Map<String, Object> settings = new HashMap<String, Object>();
	private StubServer server;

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
	public void settingsComeFromPing() {
		settings.put("flash_log_filter", Arrays.asList(Collections.singletonMap("model", "m7")));
		settings.put("upload_log", true);
		assertEquals(settings, new CloudServer().getCloudSettings());
		// The ping request carries the service host name, although it is answered by the local
		// server.
		assertEquals("service.flashtool.example", server.received("/api/ping").get(0).host);
	}

	@Test
	public void withNoServerSettingsStayEmptyAndTheDefaultHostIsBack() throws Exception {
		server.halt();
		assertTrue(new CloudServer().getCloudSettings().isEmpty());
		// After a failed ping, Urls.Check() still builds the ping URL on the default service host.
		assertEquals("http://service.flashtool.example/api/ping", Urls.Check());
	}
}
