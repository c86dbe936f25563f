/*
 * Checks that the application from the manifest hands its context and client name to UtilBase.
 * Checks that exit finishes tracked activities, logs to analytics and ends the process. exit is
 * tested in a child JVM that runs the inner test class Exiting through JUnitCore. A shutdown hook
 * there prints what happened, and the parent checks that output and the exit code.
 */
package com.lorsalix.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altevia.phone.util.UtilBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LorsaLixAppTest {
	@Test
	public void startFromManifestHandsContextAndClientNameToUtilBase() {
		// Robolectric builds the application named in the manifest, so the app object must be a
		// LorsaLixApp, and the same context object must reach UtilBase.
		assertTrue(RuntimeEnvironment.getApplication() instanceof LorsaLixApp);
		assertSame(RuntimeEnvironment.getApplication().getApplicationContext(), UtilBase.getContext());
		assertSame(UtilBase.getContext(), LorsaLixApp.getContext());
		assertEquals("202_root_android", UtilBase.getClientName());
	}

	// exit() ends the process, so it runs in a JVM of its own, which prints at its end what it saw.
	@Test
	public void exitTellsAnalyticsFinishesTrackedActivitiesAndEndsProcess() throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		// The child uses the same Java binary and classpath. stderr is merged into stdout, so any
		// failure text appears in the assertion message.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Drobolectric.usePreinstrumentedJars=false", Exiting.class.getName()).redirectErrorStream(true).start();
		// readAllBytes blocks until the child closes its output, which happens once it ends.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// If exit returned instead of ending the process, main would print the failures and exit
		// with 3, so 0 shows that exit ended it.
		assertEquals(out, 0, process.waitFor());
		// a was added twice but finished once, and c was removed before exit, so it was never
		// finished. The analytics tag logged onKillProcess.
		assertTrue(out, out.contains("\nat exit: finished a=1 b=1 c=0 analytics=[onKillProcess]\n"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Exiting {
		public static void main(String[] args) {
			// Reached only if the test returns; a working exit never lets this line finish.
			System.out.println(new JUnitCore().run(Exiting.class).getFailures());
			System.exit(3);
		}

		static class Counted extends Activity {
			/**
			 * finish only counts calls and skips the superclass, so no real activity lifecycle is
			 * needed.
			 */
			int finished;

			@Override
			public void finish() {
				finished++;
			}
		}

		@Test
		public void exit() {
			final Counted a = new Counted(), b = new Counted(), c = new Counted();
			LorsaLixApp.addActivity(a);
			LorsaLixApp.addActivity(b);
			LorsaLixApp.addActivity(a);
			LorsaLixApp.addActivity(c);
			LorsaLixApp.removeActivity(c);
			// The hook runs while the process shuts down after exit. The leading newline keeps the
			// line separate from earlier output, so the parent can match it.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					StringBuilder said = new StringBuilder();
					for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
						said.append(item.msg);
					}
					System.out.println("\nat exit: finished a=" + a.finished + " b=" + b.finished + " c=" + c.finished
							+ " analytics=[" + said + "]");
				}
			});
			LorsaLixApp.exit();
		}
	}
}
