/*
 * Robolectric tests of the player's controls on the sample stream: pausing and resuming with the
 * play button, seeking, the full-screen button with Back, and Back in portrait finishing the
 * activity and releasing every MediaPlayer. Each test waits for playback first and drives time
 * through Host's run helpers.
 */
package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.example.Host;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends PlayerTestBase {

	@Test
	public void pauseResumeAndSeekFollowThePlayer() {
		Activity activity = Host.start("Sample", 1, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		PlayerController.PlayerViewControl video = video(activity);
		Host.run(1000);

		click(activity, "media_controller_play");
		Host.run(200);
		assertFalse(video.isPlaying());
		// While paused, the button shows the play label.
		assertEquals("播放", text(activity, "media_controller_play"));
		int paused = video.getCurrentPosition();
		Host.run(1000);
		// A second of running with no change in position shows playback really stopped.
		assertEquals(paused, video.getCurrentPosition());

		click(activity, "media_controller_play");
		assertTrue(Host.runUntil(video::isPlaying, 1000));
		Host.run(1000);
		// After a second of resumed play, the position must have gained more than 500 ms.
		assertTrue(video.getCurrentPosition() > paused + 500);

		video.seekTo(6000);
		Host.run(500);
		assertTrue(video.isPlaying());
		// Seeking to 6000 ms keeps playing; half a second later the position must lie between 6000
		// and 6999.
		assertTrue(video.getCurrentPosition() >= 6000 && video.getCurrentPosition() < 7000);
	}

	@Test
	public void fullScreenButtonTurnsToLandscapeWhereBackTurnsToPortrait() {
		ActivityController<VideoPlayerActivity> controller = Host.start("Sample", 1, null);
		VideoPlayerActivity activity = controller.get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));

		click(activity, "media_controller_fullscreen");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Robolectric does not rotate by itself, so the test switches to landscape qualifiers and
		// sends the configuration change.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());

		// In landscape, Back is consumed and turns the screen to portrait without finishing, and
		// playback goes on.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(playing(activity));
	}

	@Test
	public void backInPortraitFinishesAndReleasesThePlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each MediaPlayer shadow as it is made, so the test can check that all of them
		// reach END after destroy.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<VideoPlayerActivity> controller = Host.start("Sample", 1, null);
		VideoPlayerActivity activity = controller.get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		PlayerController player = player(activity);

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(Host.runUntil(() -> players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END), 2000));
		// After destroy, the player view must no longer be registered on EventBus.
		assertFalse(EventBus.getDefault().isRegistered(player));
	}
}
