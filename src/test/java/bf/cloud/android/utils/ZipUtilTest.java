/*
 * Tests ZipUtil's gzip helpers and its three extractors on archives built per test in a
 * TemporaryFolder, which JUnit deletes afterwards. zip() writes name/content pairs to a new file
 * for unZip and upZipFile, while unZipAssetFile extracts sample.zip from the application's assets;
 * extracted files are read back as UTF-8 and compared. Besides contents, upZipFile must close the
 * archive it read, which openHandles counts through /proc/self/fd. Entries whose names climb out
 * of the target folder must write nothing, and upZipFile must throw ZipException for them.
 */
package bf.cloud.android.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric only because unZip logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A zip of name/content pairs. */
	private File zip(String... entries) throws Exception {
		File file = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Arguments come in name/content pairs, so i steps by two; a name ending in "/" with
			// empty content, as "d/" below, is written as a directory entry.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void gzipRoundTrip() {
		assertEquals("hello, 世界", ZipUtil.decompress(ZipUtil.compressToByte("hello, 世界")));
		assertEquals("abc", ZipUtil.decompress(ZipUtil.compressToByte("abc".getBytes())));
		// Empty and null text give null rather than a gzip of nothing, and bytes that aren't gzip
		// decompress to null instead of throwing.
		assertNull(ZipUtil.compressToByte(""));
		assertNull(ZipUtil.compressToByte((String) null));
		assertNull(ZipUtil.decompress(new byte[0]));
		assertNull(ZipUtil.decompress("not gzip".getBytes()));
	}

	@Test
	public void unZipAssetFileExtractsAnAssetZip() throws Exception {
		File dest = new File(tmp.getRoot(), "asset");
		assertTrue(ZipUtil.unZipAssetFile("sample.zip", dest.getPath(), RuntimeEnvironment.getApplication()));
		assertEquals("A", read(new File(dest, "a.txt")));
		assertEquals("B", read(new File(dest, "d/b.txt")));
	}

	@Test
	public void unZipExtractsIntoFolder() throws Exception {
		File dest = new File(tmp.getRoot(), "out");
		assertTrue(ZipUtil.unZip(zip("a.txt", "A", "d/", "", "d/e/b.txt", "B").getPath(), dest.getPath()));
		assertEquals("A", read(new File(dest, "a.txt")));
		assertEquals("B", read(new File(dest, "d/e/b.txt")));
	}

	@Test
	public void upZipFileExtractsIntoFolder() throws Exception {
		File dest = new File(tmp.getRoot(), "out");
		File zip = zip("a.txt", "A", "d/e/b.txt", "B");
		ZipUtil.upZipFile(zip, dest.getPath());
		assertEquals("A", read(new File(dest, "a.txt")));
		assertEquals("B", read(new File(dest, "d/e/b.txt")));
		assertEquals(0, openHandles(zip));
	}

	/** how many of the process's open files (Linux's /proc) are file */
	private static long openHandles(File file) throws Exception {
		// The /proc links give the resolved path, so the file is made canonical first, or a
		// symlinked temp root would never match.
		Path path = file.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (Exception closed) {
					// A descriptor closed between the listing and this read is not counted.
					return false;
				}
			}).count();
		}
	}

	/** "../out2/x" checks that a sibling folder sharing the target's name as a prefix is outside too. */
	@Test
	public void entriesOutsideTargetAreRefused() throws Exception {
		File dest = new File(tmp.getRoot(), "out");
		for (String name : new String[] { "../x.txt", "../out2/x.txt" }) {
			// Canonical, so "../x.txt" resolves to x.txt beside out in the temp root.
			File outside = new File(dest, name).getCanonicalFile();
			File zip = zip(name, "evil");
			// unZip's return value isn't checked here; the test only requires that nothing was
			// written outside.
			ZipUtil.unZip(zip.getPath(), dest.getPath());
			assertFalse(name, outside.exists());
			try {
				ZipUtil.upZipFile(zip, dest.getPath());
				fail(name);
			} catch (ZipException expected) {
			}
			assertFalse(name, outside.exists());
		}
	}
}
