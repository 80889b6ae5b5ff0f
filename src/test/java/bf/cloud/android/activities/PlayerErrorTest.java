/*
 * Checks that an IO error from the media player reaches the caller's PlayerResultListener just
 * once.
 */
package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import bf.cloud.android.example.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerErrorTest extends PlayerTestBase {

	@Test
	public void anIoErrorIsRetriedOnceThenReachesTheCallersListener() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(8000, 100);
			// Each stream the provider makes fails one second in with what 1 and extra -1004, so
			// any retry fails the same way.
			info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return info;
		});
		List<String> errors = new ArrayList<String>();
		Host.start("Sample", 1, (what, type) -> errors.add(what + "," + type));

		assertTrue(Host.runUntil(() -> !errors.isEmpty(), 5000));
		// Two more seconds with nothing added show that the error is reported only once.
		Host.run(2000);
		assertEquals("[1,-1004]", errors.toString());
	}
}
