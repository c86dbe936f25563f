/*
 * Checks that every MLog form writes one line to the Android log (read back through Robolectric's
 * ShadowLog) and one to local.log in the work directory. Each line is prefixed with the calling
 * file and source line. Nothing is written at all while Settings.Debug is false. The expected
 * prefixes are computed from a line number captured by here(), so the eight logging calls must
 * stay on consecutive lines.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
	/**
	 * Settings.Debug is static and outlives the test; nothingWhenDebugIsOff clears it, so it is
	 * set back after every test.
	 */
	@After
	public void debugOn() {
		Settings.Debug = true;
	}

	private static int here() {
		// Frame 0 is here() itself and frame 1 is its caller, so the result is the source line of
		// the call site.
		return new Throwable().getStackTrace()[1].getLineNumber();
	}

	private static String localLog() throws Exception {
		File file = new File(FileMan.getWorkDir(), "local.log");
		// A missing file reads as empty, which lets the debug-off test assert that nothing was
		// written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static List<String> androidLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only the three tags MLog uses are kept, so framework logging does not upset the
			// count.
			if (item.tag.equals("AlteVia") || item.tag.equals("T") || item.tag.equals("ERROR")) {
				lines.add(item.type + "/" + item.tag + " " + item.msg);
			}
		}
		return lines;
	}

	@Test
	public void eachFormNamesItsCallerInAndroidLogAndLocalLog() throws Exception {
		int at = here();
		MLog.d("d1");
		MLog.i("i1");
		MLog.i("T", "i2");
		MLog.w("w1");
		MLog.w("T", "w2");
		MLog.e("e1");
		MLog.e(new Exception("e2"));
		MLog.e("T", "e3", new Exception("e4"));

		// The leading number is the android.util.Log priority (3 debug, 4 info, 5 warn, 6 error).
		// An exception logged on its own appears under tag ERROR with its message, and for e3 only
		// the text argument shows.
		String[] expected = { "3/AlteVia d1", "4/AlteVia i1", "4/T i2", "5/AlteVia w1", "5/T w2", "6/AlteVia e1",
				"6/ERROR e2", "6/T e3" };
		List<String> lines = androidLog();
		assertEquals(expected.length, lines.size());
		String local = localLog();
		for (int n = 0; n < expected.length; n++) {
			String[] typeTag = expected[n].split(" ");
			// Call n sits n+1 lines below here(): if here() returns L, "d1" is expected at L+1 and
			// "e3" at L+8.
			String prefix = "[DebugLogTest.java:" + (at + 1 + n) + "] ";
			assertEquals(typeTag[0] + " " + prefix + typeTag[1], lines.get(n));
			// Local lines end with ": [file:line] message" and a newline, so the check anchors on
			// both sides of the text.
			assertTrue(local, local.contains(": " + prefix + typeTag[1] + "\n"));
		}
		// The lone exception also leaves its exception text in local.log, beyond the one-line
		// entry checked above.
		assertTrue(local.contains("java.lang.Exception: e2"));
	}

	@Test
	public void nothingWhenDebugIsOff() throws Exception {
		Settings.Debug = false;
		MLog.d("d");
		MLog.i("T", "i");
		MLog.e(new Exception("e"));
		assertEquals(0, androidLog().size());
		assertEquals("", localLog());
	}
}
