/*
 * Checks the events StatisticOperationResult hands to analytics, read back through
 * StatisticUtilTest.analytics(). send() packs result, error code, duration in minutes, script
 * names and device properties into one event whose value is 1 on success and 0 otherwise.
 * sendRootScriptInfo() sends one event per script, named after it, with its elapsed milliseconds
 * between onScriptBegin and onScriptEnd as the value.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticOperationResultTest {
	private static StatisticOperationResult timed(long minutes) {
		StatisticOperationResult stat = new StatisticOperationResult();
		stat.setStartTime(1000000L);
		// The extra 20000 ms makes minutes truncate: timed(2) spans 140000 ms and must show as
		// "duration=2m", and timed(0) as "0m".
		stat.setEndTime(1000000L + minutes * 60000 + 20000);
		return stat;
	}

	// RemoveRootResult is an event with no report to the stats server behind it.
	@Test
	public void sendHandsResultErrorDeviceAndDurationToAnalytics() {
		Context context = RuntimeEnvironment.getApplication();
		StatisticOperationResult ok = timed(2);
		ok.setAndroidVersion("9");
		ok.addFailedScriptInfo("s1");
		ok.addSuccessScriptInfo("s2");
		// On success only the succeeded script is reported, so "s1" must not appear anywhere.
		ok.send(context, StatisticUtil.EventIdRmRootResult, StatisticUtil.EventArgResultSucceed);

		StatisticOperationResult failed = timed(0);
		failed.setErrotCode("E42");
		// A failure with an explicit error code carries that code and no Result key; the next
		// failure, with no code, carries Result=FAILED and ErroCode=UndefError.
		failed.send(context, StatisticUtil.EventIdRmRootResult, StatisticUtil.EventArgResultFAILED);

		StatisticOperationResult undefined = timed(1);
		undefined.send(context, StatisticUtil.EventIdRmRootResult, StatisticUtil.EventArgResultFAILED);

		List<String> said = StatisticUtilTest.analytics();
		assertEquals(3, said.size());
		String first = said.get(0);
		assertTrue(first, first.startsWith("onEventValue RemoveRootResult {") && first.endsWith("} 1"));
		for (String part : new String[] { "Result=SUCCEED", "ErroCode=NoError", "duration=2m", "SUCCEED_SCRIPT=s2",
				propertysreader.KEY_ANDROID_VERSION + "=9", propertysreader.KEY_IMEI + "=" }) {
			assertTrue(first, first.contains(part));
		}
		assertFalse(first, first.contains("s1"));
		assertTrue(said.get(1), said.get(1).contains("ErroCode=E42") && said.get(1).contains("duration=0m")
				&& said.get(1).endsWith("} 0"));
		assertFalse(said.get(1), said.get(1).contains("Result="));
		assertTrue(said.get(2), said.get(2).contains("Result=FAILED") && said.get(2).contains("ErroCode=UndefError"));
	}

	@Test
	public void rootScriptInfoSendsOneEventPerScriptWithResultAndTime() throws Exception {
		StatisticOperationResult stat = timed(3);
		stat.onScriptBegin("su_a");
		// The sleep gives su_a a lower bound of 30 ms; su_b ends at once and must stay under it.
		Thread.sleep(30);
		stat.onScriptEnd("su_a");
		stat.addSuccessScriptInfo("su_a");
		stat.onScriptBegin("su_b");
		stat.onScriptEnd("su_b");
		stat.addFailedScriptInfo("su_b");
		stat.sendRootScriptInfo();

		List<String> said = StatisticUtilTest.analytics();
		assertEquals(2, said.size());
		for (String line : said) {
			boolean a = line.startsWith("onEventValue su_a {");
			assertTrue(line, a || line.startsWith("onEventValue su_b {"));
			assertTrue(line, line.contains("RootResult=" + (a ? "SUCCEED" : "FAILED")));
			assertFalse(line, line.contains("duration=") || line.contains("ErroCode=") || line.contains("StartTime="));
			// The event value is the last space-separated token of the logged line.
			int ms = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
			assertTrue(line, a ? ms >= 30 && ms < 10000 : ms < 30);
		}
	}
}
