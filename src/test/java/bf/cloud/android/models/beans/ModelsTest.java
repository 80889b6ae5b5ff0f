/*
 * Checks how Movie and Video read their fields from JSON, how Video parses its storm box string,
 * how the local file setting decides the P2P source, and how effective checks a folder's files.
 * The update methods copy named JSON keys into getters, and a null update changes nothing. A storm
 * box string of key=value pairs separated by '|' fills StormBox and derives the video's aid and
 * wid; a string with no pairs is kept whole as the qstp value.
 */
package bf.cloud.android.models.beans;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric only because IResource.effective logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * A fresh folder is made for each test and removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void movieUpdateReadsJson() throws Exception {
		Movie movie = new Movie();
		// "ID" and "movieid" are separate keys: getID returns the first and getId returns the
		// number 42 as a string.
		JSONObject json = new JSONObject("{\"ID\":\"m1\",\"movieid\":42,\"title\":\"T\",\"wid\":7,"
				+ "\"sid\":\"s\",\"tpl\":3,\"en_title\":\"E\",\"length\":\"90\"}");
		movie.update(json);
		assertEquals("m1", movie.getID());
		assertEquals("42", movie.getId());
		assertEquals("T", movie.getTitle());
		assertEquals(7, movie.getWid());
		assertEquals("s", movie.getSid());
		assertEquals(3, movie.getTpl());
		assertEquals("E", movie.getEnTitle());
		assertEquals("90", movie.getLength());
		// The parsed object itself is kept, not a copy.
		assertSame(json, movie.getJSONObject());
		movie.update(null);
		// A null update keeps the earlier values.
		assertEquals("T", movie.getTitle());
	}

	@Test
	public void formatValueByOfMatchesExactName() {
		for (Movie.Format format : Movie.Format.values()) {
			// Every constant is found by its own name; "720p" is not any constant's exact name, so
			// null comes back.
			assertSame(format, Movie.Format.valueByOf(format.getName()));
		}
		assertNull(Movie.Format.valueByOf("720p"));
	}

	@Test
	public void videoReadsJson() throws Exception {
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so size must be read as a long.
		Video video = new Video(new JSONObject("{\"episode\":2,\"idx\":3,\"local_file\":\"/v.mp4\",\"size\":5000000000}"));
		assertEquals(2, video.getEpisode());
		assertEquals(3, video.getIdx());
		assertEquals("/v.mp4", video.getDownloadUrl());
		assertEquals(5000000000L, video.getSize());
		video.update(new JSONObject("{\"vid\":\"9\",\"aid\":\"a\",\"episode\":4,\"idx\":5,\"wid\":6,"
				+ "\"size\":7,\"video_time\":8}"));
		// The video id "9" comes back through getResourceID as "MOV-9".
		assertEquals("MOV-9", video.getResourceID());
		assertEquals("a", video.getAid());
		assertEquals(4, video.getEpisode());
		assertEquals(5, video.getIdx());
		assertEquals(6, video.getWid());
		assertEquals(7, video.getSize());
		assertEquals(8, video.getMp4Time());
	}

	@Test
	public void stormBoxParsesPairsOrTakesStringAsQstp() {
		Video video = new Video();
		assertNull(video.getStormBox());
		video.setResourceID("r1");
		// The swf value is a JSON object whose "iid" becomes the box's qstp.
		video.setStormBoxString("tasktype=vod|lid=1|aid=123|vid=9|wid=5|clarity=hd|duration=60|"
				+ "swf={\"iid\":\"q1\"}|");
		Video.StormBox box = video.getStormBox();
		assertEquals(1, box.getLid());
		assertEquals(123, box.getAid());
		assertEquals(9, box.getVid());
		assertEquals(5, box.getWid());
		assertEquals("hd", box.getClarity());
		assertEquals(60, box.getDuration());
		assertEquals("q1", box.getQstp());
		// aid 123 with wid 5 gives the same string as SysUtils.buildStorm(123, 5, true).
		assertEquals("0500000123", video.getAid());
		assertEquals(5, video.getWid());
		// Parsing the box leaves the resource ID set earlier as it was.
		assertEquals("r1", video.getResourceID());

		// a pair without a value, or without '=', sets nothing and keeps the pairs after it
		Video gaps = new Video();
		gaps.setStormBoxString("tasktype=vod|clarity=hd|mark=|x=9|novalue|aid=7|");
		assertEquals("hd", gaps.getStormBox().getClarity());
		assertEquals(7, gaps.getStormBox().getAid());

		Video plain = new Video();
		plain.setStormBoxString("qstp-string");
		// The box duration follows the mp4 time even when it is set after the string.
		plain.setMp4Time(90);
		assertEquals("qstp-string", plain.getStormBox().getQstp());
		assertEquals(90, plain.getStormBox().getDuration());
	}

	@Test
	public void fromP2pUnlessLocalFileIsSet() {
		Video video = new Video();
		// A null, empty or " NULL " local file all count as not set, so the video still comes from
		// P2P.
		for (String local : new String[] { null, "", " NULL " }) {
			video.setDownloadUrl(local);
			assertTrue(local, video.isFromP2p());
		}
		video.setDownloadUrl("/sdcard/v.mp4");
		assertFalse(video.isFromP2p());
	}

	@Test
	public void effectiveWhenMatchingFilesHaveBytes() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "a.mp4").toPath(), new byte[] { 1, 2, 3 });
		// b.txt exists but has no bytes.
		new File(dir, "b.txt").createNewFile();
		Movie movie = new Movie();
		// A ".mp4" file with bytes makes it true, while the only ".txt" file is empty; a null
		// suffix accepts any file, and a missing folder gives false.
		assertTrue(movie.effective(dir.getPath(), ".mp4"));
		assertFalse(movie.effective(dir.getPath(), ".txt"));
		assertTrue(movie.effective(dir.getPath(), null));
		assertFalse(movie.effective(new File(dir, "missing").getPath(), null));
	}
}
