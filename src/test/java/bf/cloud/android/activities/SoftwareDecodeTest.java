package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.example.Host;
import bf.cloud.android.modules.player.videoviewsd.VideoViewStromSw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftwareDecodeTest extends PlayerTestBase {

	@Test
	public void playsToItsEndWithSoftwareDecoding() {
		Activity activity = Host.start("Sample", 2, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		PlayerController.PlayerViewControl video = video(activity);
		assertTrue(video instanceof VideoViewStromSw);
		assertEquals(8000, video.getDuration());
		Host.run(2000);
		assertTrue(video.getCurrentPosition() >= 1000);

		assertTrue(Host.runUntil(video::isPlayCompete, 10000));
		assertEquals(8000, video.getCurrentPosition());
	}

	@Test
	public void switchingToSoftwareDecodingGoesOnPlaying() {
		Activity activity = Host.start("Sample", 1, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		Host.run(1000);

		VideoPlayerActivity.changeDecode(2);
		assertTrue(Host.runUntil(() -> video(activity) instanceof VideoViewStromSw && playing(activity), 5000));
		int position = video(activity).getCurrentPosition();
		Host.run(2000);
		assertTrue(video(activity).getCurrentPosition() > position);
	}
}
