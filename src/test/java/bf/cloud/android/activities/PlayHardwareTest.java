/*
 * Robolectric tests of hardware decoding, where decode type 1 gives a VideoViewHw. One plays the
 * default stream to its end while a probe watches the player's commands on EventBus, then checks
 * that finishing the activity closes the stream engine's local port. The other builds a
 * VideoViewHw by hand to check its surface and a quit with no controller.
 */
package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.components.mediaplayer.VideoViewHw;
import bf.cloud.android.components.player.PlayerCommand;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.example.Host;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayHardwareTest extends PlayerTestBase {

	/** sees the player's commands on EventBus, as the activity does */
	public static class CommandProbe {
		final List<Integer> commands = new ArrayList<Integer>();

		public void onEvent(PlayerEvent event) {
			// Each PlayerEvent carries a PlayerCommand; only its command code is kept, in arrival
			// order.
			commands.add(((PlayerCommand) event.getData()).getCommand());
		}
	}

	@Test
	public void playsTheDefaultStreamToItsEnd() throws IOException {
		CommandProbe probe = new CommandProbe();
		EventBus.getDefault().register(probe);
		Activity activity = Host.start("Sample", 1, null).get();

		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		PlayerController.PlayerViewControl video = video(activity);
		assertTrue(video instanceof VideoViewHw);
		assertEquals("Sample", text(activity, "media_controller_title"));
		assertFalse(activity.findViewById(bf.cloud.android.utils.ResUtil.getId(activity, "place_holder_cover")).isShown());
		assertEquals(8000, video.getDuration());
		int start = video.getCurrentPosition();
		Host.run(2000);
		// Two seconds of running must move the position by at least 1500 ms, which leaves slack
		// for timing.
		assertTrue(video.getCurrentPosition() >= start + 1500);

		assertTrue(Host.runUntil(video::isPlayCompete, 10000));
		assertEquals(8000, video.getCurrentPosition());
		// ALLCOMPLETE can arrive after the view reports completion, so it gets its own two-second
		// wait.
		assertTrue(Host.runUntil(() -> probe.commands.contains(PlayerCommand.ALLCOMPLETE), 2000));
		assertTrue(EventBus.getDefault().isRegistered(activity));
		EventBus.getDefault().unregister(probe);

		// closing the player stops the stream engine's server
		int port = ReflectionHelpers.getField(activity, "mStreamPort");
		Host.finishAll();
		// A refused connection shows nothing listens on the port any more; a successful one fails
		// the test.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			fail("the stream is still served on " + port);
		} catch (ConnectException expected) {
		}
	}

	/**
	 * A view made with a style, as a layout may make it, then paused to quit with no controller.
	 */
	@Test
	public void viewMadeWithAStyleGetsItsSurfaceAndQuitsWithoutController() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoViewHw view = new VideoViewHw(activity, null, 0);
		activity.setContentView(view);
		Host.run(100);
		// The surface must be valid after 100 ms of looper time, with no player attached to the
		// view.
		assertTrue(view.isSurfaceValid());

		view.setQuit(true);
		view.onPauseWindow();
	}
}
