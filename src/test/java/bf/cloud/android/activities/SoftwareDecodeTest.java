/*
 * Plays the sample through the player activity with software decoding, and switches decoding while
 * it plays. Each test starts the host activity with a decode mode, waits for playback, and checks
 * the view type and its position through PlayerTestBase's video and playing helpers. The switch
 * test goes from mode 1 to 2 and back, and each switch is expected to resume near the old
 * position.
 */
package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.components.mediaplayer.VideoViewHw;
import bf.cloud.android.example.Host;
import bf.cloud.android.modules.player.videoviewsd.VideoViewStromSw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftwareDecodeTest extends PlayerTestBase {

	@Test
	public void playsToItsEndWithSoftwareDecoding() {
		// Mode 2 is the case that must produce a VideoViewStromSw view, as the next assertions
		// check.
		Activity activity = Host.start("Sample", 2, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		PlayerController.PlayerViewControl video = video(activity);
		assertTrue(video instanceof VideoViewStromSw);
		// The sample lasts 8000 ms, so reaching completion should leave the position at exactly
		// that value.
		assertEquals(8000, video.getDuration());
		Host.run(2000);
		assertTrue(video.getCurrentPosition() >= 1000);

		// This waits up to 10 s, which is more than the 6 s or so of playback left after the 2 s
		// run above.
		assertTrue(Host.runUntil(video::isPlayCompete, 10000));
		assertEquals(8000, video.getCurrentPosition());
	}

	@Test
	public void switchingDecodingGoesOnFromWhereTheOldViewStopped() {
		Activity activity = Host.start("Sample", 1, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		Host.run(2000);

		// The returned position is the new view's start point, so the later check proves the
		// software view really advances.
		int position = switchDecode(activity, 2, VideoViewStromSw.class);
		Host.run(2000);
		assertTrue(video(activity).getCurrentPosition() > position);

		switchDecode(activity, 1, VideoViewHw.class);
	}

	/**
	 * Switches to decodeMode and checks that the new view goes on from where the old one stopped;
	 * returns that position.
	 */
	private static int switchDecode(Activity activity, int decodeMode, Class<?> view) {
		int position = video(activity).getCurrentPosition();
		assertTrue(position >= 1000);
		VideoPlayerActivity.changeDecode(decodeMode);
		assertTrue(Host.runUntil(() -> view.isInstance(video(activity)) && playing(activity), 5000));
		int now = video(activity).getCurrentPosition();
		// A 1000 ms tolerance each way: from 2500 ms, any value from 1500 to 3499 passes.
		assertTrue(now >= position - 1000 && now < position + 1000);
		return now;
	}
}
