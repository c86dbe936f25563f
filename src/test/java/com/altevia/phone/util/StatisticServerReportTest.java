/*
 * Runs StatisticOperationResult.send against a local StubServer and reads back the query of the
 * report request it receives. sent() checks the fields every report carries: iVersion, platform
 * id, client version and name, model and imei. It then returns the JSON params so each test can
 * check the event's own fields.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import java.util.HashMap;
import java.util.Map;

// The stats server's side of StatisticOperationResult: what report/*/log receives.
@RunWith(RobolectricTestRunner.class)
public class StatisticServerReportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		// A new server per test, serving from the temp folder, keeps received() limited to this
		// test's requests.
		server = new StubServer(folder.getRoot(), new HashMap<String, Object>());
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private Map<String, Object> sent(String path) {
		StubServer.Request request = server.received(path).get(0);
		assertEquals("1", request.query.get("iVersion"));
		// The report fields travel as JSON in the "params" query value, not in the body.
		Map<String, Object> params = HttpDataWrap.getMapForJson(request.query.get("params"));
		assertEquals("1000", params.get("iPlatformId"));
		assertEquals(UtilBase.getVersion(), params.get("vPVersion"));
		assertEquals(UtilBase.getClientName(), params.get("client_name"));
		assertTrue(params.containsKey("ro_product_model") && params.containsKey("imei"));
		return params;
	}

	@Test
	public void rootResultReachesTheStatsServer() {
		StatisticOperationResult stat = new StatisticOperationResult();
		stat.addSuccessScriptInfo("root_a");
		stat.addFailedScriptInfo("root_b");
		stat.send(context, StatisticUtil.EventIdRootResult, StatisticUtil.EventArgResultSucceed);
		Map<String, Object> params = sent("/report/root/log");
		// result is 0 for success, succeeded scripts go to root_name and failed ones to vMemo.
		assertEquals(0, params.get("result"));
		assertEquals("NoError", params.get("errordes"));
		assertEquals("root_a", params.get("root_name"));
		assertEquals("root_b", params.get("vMemo"));
	}

	@Test
	public void flashResultReachesTheStatsServer() {
		StatisticOperationResult stat = new StatisticOperationResult();
		stat.setErrotCode("FlashFailed");
		stat.setSucceedScriptName("flash_a");
		stat.send(context, StatisticUtil.EventIdFlashResult, StatisticUtil.EventArgResultFAILED);
		Map<String, Object> params = sent("/report/brush/log");
		// A failed flash reports 1. setSucceedScriptName fills succeed_script_name, and flashtype
		// is 0 when nothing sets it.
		assertEquals(1, params.get("result"));
		assertEquals("FlashFailed", params.get("errordes"));
		assertEquals("flash_a", params.get("succeed_script_name"));
		assertEquals(0, params.get("flashtype"));
	}
}
