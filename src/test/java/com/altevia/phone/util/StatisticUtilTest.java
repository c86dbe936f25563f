/*
 * Checks how StatisticUtil reads the channel from an entry name in the APK and what it tells
 * analytics. apk() builds a zip of empty entries, and the test points the application's sourceDir
 * at it. analytics() returns, in order, the messages logged under the Analytics tag;
 * StatisticOperationResultTest reuses it.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StatisticUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the analytics stand-in was told, in order. */
	static List<String> analytics() {
		List<String> said = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			said.add(item.msg);
		}
		return said;
	}

	private String apk(String... entries) throws Exception {
		File apk = folder.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (String entry : entries) {
			// Entries are left empty because only their names matter for channel detection.
			zip.putNextEntry(new ZipEntry(entry));
			zip.closeEntry();
		}
		zip.close();
		return apk.getPath();
	}

	// The channel and the debug flag are static: later tests in this JVM start from the defaults.
	@After
	public void defaults() throws Exception {
		Settings.Debug = true;
		// The channel is a private static field, so reflection resets it to null and the next
		// getChannel reads the APK again.
		Field channel = UtilBase.class.getDeclaredField("channel");
		channel.setAccessible(true);
		channel.set(null, null);
	}

	@Test
	public void channelFromApkEntryElseDefault() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getApplicationInfo().sourceDir = apk("AndroidManifest.xml", "classes.dex");
		// With no META-INF/wmchannel_ entry, initChannel returns "1000" and keeps Debug on.
		// getChannel gives an empty string, while analytics are told "1000_official".
		assertEquals("1000", StatisticUtil.initChannel(context));
		assertTrue(Settings.Debug);
		assertEquals("", UtilBase.getChannel(context));

		context.getApplicationInfo().sourceDir = apk("AndroidManifest.xml", "META-INF/wmchannel_2001_market");
		// The entry "wmchannel_2001_market" yields the channel "2001_market"; initChannel returns
		// the part before the underscore, "2001", and turns Debug off.
		assertEquals("2001", StatisticUtil.initChannel(context));
		assertFalse(Settings.Debug);
		assertEquals("2001_market", UtilBase.getChannel(context));
		// Each initChannel sends setChannel and then setDebugMode, so two calls give four messages
		// in that order.
		assertEquals(Arrays.asList("setChannel 1000_official", "setDebugMode true",
				"setChannel 2001_market", "setDebugMode false"), analytics());
	}

	@Test
	public void eventsReachAnalytics() {
		Context context = RuntimeEnvironment.getApplication();
		StatisticUtil.onEvent(context, StatisticUtil.EventIdRootStart, null);
		StatisticUtil.onEvent(context, StatisticUtil.EventIdFlashStart, "model", "m1");
		StatisticUtil.onEventValue(context, StatisticUtil.EventIdRootResult, null, 4);
		StatisticUtil.onEventValue(context, StatisticUtil.EventIdFlashResult, "Result", "FAILED", 0);
		// Event ids are logged under their own names (EventIdRootStart as RootBegan). onEvent
		// prints a key and value in braces only when given. onEventValue always prints braces,
		// empty for null, and puts the value last.
		assertEquals(Arrays.asList("onEvent RootBegan", "onEvent FlashBegan {model=m1}",
				"onEventValue RootResult {} 4", "onEventValue FlashResult {Result=FAILED} 0"), analytics());
	}
}
