package bf.cloud.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import bf.cloud.android.activities.VideoPlayerActivity;
import bf.cloud.android.base.BFYunApplication;
import bf.cloud.android.modules.p2p.MediaCenter;
import bf.cloud.android.playutils.PlayerResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host app's part in playing a video with the SDK, on Robolectric: it initialises the SDK,
 * starts the player on the sample media of stubs/, answers for the media player (the served
 * stream's duration, read from the stream) and moves time on. Surfaces come from the
 * window-system stand-in of stubs/ (ShadowWindowSurfaceView).
 */
public class Host {

	/** the two-stream sample: 480P (8 s, the default) and 720P (5 s) */
	public static final String SAMPLE = new File("stubs/media/sample").getAbsolutePath();
	/** ms that the media player takes to prepare */
	private static final int PREPARATION_DELAY = 200;
	/** ms of the clock that one step moves */
	private static final long STEP = 50;

	/**
	 * Players that start() built, so that finishAll can close those still open; finishAll empties
	 * it.
	 */
	private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();

	/**
	 * Initialises the SDK and lets Robolectric's media player answer for any source with the
	 * duration that the source's own MP4 header gives.
	 */
	public static void init() {
		BFYunApplication.createInstance();
		BFYunApplication.getInstance().setApp(RuntimeEnvironment.getApplication());
		// Each source answers with the duration from its own MP4 header and a 200 ms preparation;
		// a source that cannot be read gives null.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			String source = ReflectionHelpers.getField(dataSource, "dataSource");
			try {
				return new ShadowMediaPlayer.MediaInfo(MediaCenter.getDuration(source), PREPARATION_DELAY);
			} catch (IOException e) {
				return null;
			}
		});
	}

	/**
	 * Starts the player from a host activity as an app does, and lets Robolectric start the
	 * activity that was launched. decodeType: 1 hardware, 2 software.
	 */
	public static ActivityController<VideoPlayerActivity> start(String videoName, int decodeType,
			PlayerResultListener listener) {
		// The player is launched from a set-up activity, so that getNextStartedActivity has the
		// intent that startVideoPlayerActivity sent.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		VideoPlayerActivity.startVideoPlayerActivity(host, SAMPLE, "token", videoName, decodeType, true,
				listener);
		// Built from that intent, so the player reads the same extras an app would pass.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		sStarted.add(player);
		return player;
	}

	/**
	 * Closes the players that start() opened and are still open, as the user leaving them does.
	 */
	public static void finishAll() {
		for (ActivityController<?> player : sStarted) {
			// A player that is already destroyed is not taken through its lifecycle a second time.
			if (!player.get().isDestroyed()) {
				player.get().finish();
				player.pause().stop().destroy();
			}
		}
		sStarted.clear();
		// Lets the teardown work that the players posted run before anything else starts.
		run(500);
	}

	/**
	 * Moves the clock on by ms, in steps that give the player's own threads time to follow.
	 */
	public static void run(long ms) {
		// ms is rounded up to whole steps: run(120) moves the clock 150 ms.
		for (long done = 0; done < ms; done += STEP) {
			step();
		}
	}

	/**
	 * Moves the clock on until condition holds; false when timeoutMs of the clock pass first.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before each step and once more after the last one, so
		// runUntil(c, 5000) takes at most 100 steps.
		for (long done = 0; done < timeoutMs; done += STEP) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	/**
	 * One step of the clock; the player's own loopers (the media player's thread) then run what
	 * fell due before the main looper goes on.
	 */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Loopers whose thread has ended are skipped, and one that quits meanwhile throws.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				try {
					shadowOf(looper).idle();
				} catch (RuntimeException quitting) {
					// the looper quit meanwhile
				}
			}
		}
		try {
			// Real time for the player's threads, which the clock does not drive.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Runs what those threads posted back, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
