/*
 * Runs real sh commands through ShellUtils and checks the exit value, captured stdout and stderr,
 * listener callbacks and the timeout. The host must provide sh, yes, head and an su that runs as
 * uid 0.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {
	private final ShellUtils shell = ShellUtils.newInstance();

	@Test
	public void execGivesOutputAndExitValue() {
		ShellUtils.CommandResult r = shell.exec("echo hello");
		assertEquals(0, r.result);
		assertEquals("hello\n", r.successMsg);
		assertNull(r.errorMsg);

		// More error text than a pipe holds does not stall the shell.
		r = shell.exec("yes e | head -n 70000 >&2; echo done", 5);
		assertEquals(0, r.result);
		assertEquals("done\n", r.successMsg);
	}

	@Test
	public void execJniCmdGivesTheOutputOfItsCommands() {
		assertEquals("one\ntwo\n", shell.execJniCmd(new String[] {"echo one", "echo two"}));
	}

	@Test
	public void isRootAsksSuForId() {
		assertTrue(shell.isRoot());
		assertTrue(shell.checkRootPermission());
		assertEquals("0\n", shell.exec(Arrays.asList("id -u"), true).successMsg);
	}

	@Test
	public void errorTextOnlyOnFailureAndBlankLinesAndNullCommandsDropped() {
		ShellUtils.CommandResult ok = shell.exec("echo warn >&2; echo ok");
		assertEquals(0, ok.result);
		// Text on stderr is dropped when the exit value is 0.
		assertNull(ok.errorMsg);

		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		// The null command and the blank line from the bare "echo" are dropped. The listener hears
		// stdout lines without their newline but stderr text with it, as the list below pins.
		ShellUtils.CommandResult bad = shell.exec(new String[] {"echo out", null, "echo", "echo oops >&2", "exit 3"},
				false, true, 10, new ShellUtils.ShellExecMsgListener() {
					@Override
					public void outPut(String msg) {
						heard.add(msg);
					}
				});
		assertEquals(3, bad.result);
		assertEquals("out\n", bad.successMsg);
		assertEquals("oops\n", bad.errorMsg);
		assertEquals(Arrays.asList("out", "oops\n"), heard);

		// An empty command array runs nothing: the result is -1, the output is null and msg()
		// gives an empty string.
		ShellUtils.CommandResult none = shell.exec(new String[0], false);
		assertEquals(-1, none.result);
		assertNull(none.successMsg);
		assertEquals("", none.msg());
	}

	@Test
	public void commandPastItsTimeoutIsStopped() {
		long start = System.currentTimeMillis();
		// exec makes sleep replace the shell, so stopping the process ends the sleep. Output
		// printed before the timeout is still returned and the exit value is non-zero.
		ShellUtils.CommandResult r = shell.exec("echo early; exec sleep 20", 1);
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertNotEquals(0, r.result);
		assertEquals("early\n", r.successMsg);
	}
}
