/*
 * Runs UtilsZip over archives that the zip command builds in a temp folder before each test: a
 * plain one, a password-protected one and a file that is not a zip. open() selects the archive
 * that list, findFile, exists, isDir, extract and extract2 then work on, and failures are read
 * from mLastError. easyExtract, listAll, checkType and compress take paths directly.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String plain;
	private String enc;
	private String notZip;

	// plain.zip: a.txt, b.img, d/, d/c.txt; enc.zip: a.txt, b.img under password "secret"
	static void makeZips(File dir) throws IOException, InterruptedException {
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
		Files.write(new File(dir, "b.img").toPath(), "img".getBytes());
		new File(dir, "d").mkdir();
		Files.write(new File(dir, "d/c.txt").toPath(), "c".getBytes());
		Files.write(new File(dir, "n.zip").toPath(), "not a zip".getBytes());
		// The zip command must be on the PATH; a non-zero exit fails setup. inheritIO passes zip's
		// messages through to the test output.
		assertEquals(0, new ProcessBuilder("sh", "-c",
				"zip -q plain.zip a.txt b.img d d/c.txt && zip -q -P secret enc.zip a.txt b.img").directory(dir)
				.inheritIO().start().waitFor());
	}

	@Before
	public void setUp() throws Exception {
		makeZips(tmp.getRoot());
		plain = new File(tmp.getRoot(), "plain.zip").getPath();
		enc = new File(tmp.getRoot(), "enc.zip").getPath();
		notZip = new File(tmp.getRoot(), "n.zip").getPath();
	}

	private UtilsZip newZip() {
		// Instances come from the UnPack factory keyed by "zip", so the cast depends on that
		// factory returning a UtilsZip.
		return (UtilsZip) UnPack.new_unpack(RuntimeEnvironment.getApplication(), "zip");
	}

	@Test
	public void openListsTheEntries() {
		UtilsZip zip = newZip();
		// An empty password opens an unencrypted archive. list("") gives every entry in archive
		// order, with a directory as a name ending in a slash.
		assertTrue(zip.open(plain, ""));
		assertEquals("ZIP", zip.getType());
		assertEquals(Arrays.asList("a.txt", "b.img", "d/", "d/c.txt"), zip.list(""));
	}

	@Test
	public void openRefusesNonZipAndWrongPassword() {
		UtilsZip zip = newZip();
		// A failed open sets mLastError, and the same object can still be opened again; with the
		// right password it lists only the encrypted archive's entries.
		assertFalse(zip.open(notZip, ""));
		assertEquals(ErrDef.ErrorCode.UnSupportArchivedFile, zip.mLastError);
		assertFalse(zip.open(enc, "wrong"));
		assertEquals(ErrDef.ErrorCode.WrongPassword, zip.mLastError);
		assertTrue(zip.open(enc, "secret"));
		assertEquals(Arrays.asList("a.txt", "b.img"), zip.list(""));
		assertEquals("", zip.checkType(notZip, ""));
		// checkType gives an empty string for a non-zip and "encrypted" for the protected archive,
		// even with an empty password.
		assertEquals("encrypted", zip.checkType(enc, ""));
	}

	@Test
	public void findExistsAndIsDirMatchEntryPaths() {
		UtilsZip zip = newZip();
		zip.open(plain, "");
		assertEquals(Arrays.asList("a.txt", "d/c.txt"), zip.list("*.txt"));
		assertEquals(Arrays.asList("d/", "d/c.txt"), zip.findFile("d/*"));
		// Backslashes are accepted as separators, but exists needs the full entry path, so a bare
		// "c.txt" is not found.
		assertTrue(zip.exists("d\\c.txt"));
		assertFalse(zip.exists("c.txt"));
		// isDir is true only for a directory entry that is present; a missing path is false.
		assertTrue(zip.isDir("d/"));
		assertFalse(zip.isDir("a.txt"));
		assertFalse(zip.isDir("nope/"));
		assertEquals(Arrays.asList("a.txt", "b.img", "d/", "d/c.txt"), zip.listAll(plain));
	}

	@Test
	public void extractWritesTheEntries() throws IOException {
		UtilsZip zip = newZip();
		zip.open(plain, "");
		File out = tmp.newFolder("out");
		// An empty filter extracts every entry and recreates the d folder.
		assertTrue(zip.extract(out.getPath(), ""));
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
		assertEquals("c", new String(Files.readAllBytes(new File(out, "d/c.txt").toPath())));

		File out2 = tmp.newFolder("out2");
		// extract2 takes its pattern in single quotes and returns the paths it wrote, joined with
		// "/"; entries that do not match, such as b.img, are not written.
		assertEquals(Arrays.asList(out2.getPath() + "/a.txt", out2.getPath() + "/d/c.txt"),
				zip.extract2(out2.getPath(), "'*.txt'"));
		assertFalse(new File(out2, "b.img").exists());
	}

	@Test
	public void easyExtractChecksThePassword() throws IOException {
		File out = tmp.newFolder("out");
		UtilsZip zip = newZip();
		// A wrong password returns WrongPassword and writes nothing.
		assertEquals(ErrDef.ErrorCode.WrongPassword, zip.easyExtract(enc, out.getPath(), "a.txt", "wrong"));
		assertFalse(new File(out, "a.txt").exists());
		assertEquals(ErrDef.ErrorCode.NoError, zip.easyExtract(enc, out.getPath(), "a.txt", "secret"));
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
		assertEquals(ErrDef.ErrorCode.UnSupportArchivedFile, zip.easyExtract(notZip, out.getPath(), "a.txt", ""));
	}

	@Test
	public void compressWritesTheFileIntoItsEntry() throws IOException {
		File src = new File(tmp.getRoot(), "a.txt");
		File dst = new File(tmp.getRoot(), "a.zip");
		// compress returns 0 on success and names the entry by the full source path as given, so
		// the lookup below uses src.getPath().
		assertEquals(0, UtilsZip.compress(src.getPath(), dst.getPath()));
		try (ZipFile zf = new ZipFile(dst)) {
			// Five bytes is the length of "hello"; a longer body would not be checked.
			byte[] body = new byte[5];
			zf.getInputStream(zf.getEntry(src.getPath())).read(body);
			assertArrayEquals("hello".getBytes(), body);
		}
	}
}
