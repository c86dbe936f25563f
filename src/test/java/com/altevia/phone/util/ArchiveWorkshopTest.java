package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArchiveWorkshopTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final ArchiveWorkshop workshop = ArchiveWorkshop.newInstance(RuntimeEnvironment.getApplication());

	private File zipOf(String... names) throws IOException {
		File f = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		return f;
	}

	@Test
	public void unZipFilesWritesTheEntries() throws IOException {
		String dst = tmp.getRoot() + "/out/";
		workshop.unZipFiles(zipOf("a.txt", "d/b.txt").getPath(), dst);
		assertEquals("d/b.txt", new String(Files.readAllBytes(new File(dst, "d/b.txt").toPath())));
	}

	@Test
	public void unZipFilesRefusesAnEntryOutsideTheTarget() throws IOException {
		String dst = tmp.getRoot() + "/out/";
		try {
			workshop.unZipFiles(zipOf("../evil.txt"), dst);
			fail();
		} catch (IOException e) {
			assertEquals("Entry is outside of the target dir: ../evil.txt", e.getMessage());
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void openReadsTheEntriesOfAFileInTheWorkDir() throws Exception {
		UtilsZipTest.makeZips(tmp.getRoot());
		Files.copy(new File(tmp.getRoot(), "plain.zip").toPath(),
				new File(FileMan.getFileTargetPath("rom.zip", FileMan.FileType.FT_Files)).toPath());
		assertTrue(workshop.open("rom.zip"));
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "d/c.txt")), workshop.findFile("*.txt"));
		assertEquals("b.img", workshop.findSingleFile("*.img"));
		assertEquals("", workshop.findSingleFile("*.txt"));

		assertTrue(workshop.open(""));
		assertEquals("b.img", workshop.findSingleFile("*.img"));
		assertFalse(workshop.open("none.zip"));
		assertTrue(workshop.findFile("*").isEmpty());
	}

	@Test
	public void extractGivesMinusOneForEveryName() throws IOException {
		assertEquals(-1, workshop.extract(tmp.newFile("rom.zip").getPath()));
		assertEquals(-1, workshop.extract(tmp.newFile("zip").getPath()));
	}
}
