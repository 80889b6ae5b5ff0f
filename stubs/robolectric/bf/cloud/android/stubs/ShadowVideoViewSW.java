/*
 * Stand-in (stubs/) for the native player that VideoViewSW loads (ffmpeg, SDL and player), a
 * renderer that can't be had here: a Robolectric shadow of VideoViewSW's native methods. It plays
 * a clock and no frames. The source that is set gives the duration from its MP4 header
 * (MediaCenter.getDuration); the event loop tells the Java side that loading finished, moves the
 * position on with the system clock while playing, and at the end or on stop leaves the native
 * view through JNICAllBACK_exitFromNativePlayerView. Until a source is open (before the first, and
 * from init or the loop's end to the next) it answers for the source that the view has set, and
 * keeps a seek asked for meanwhile: the seek applies once the source is set, clamped to its
 * duration.
 */
package bf.cloud.android.stubs;

import android.os.SystemClock;

import bf.cloud.android.modules.p2p.MediaCenter;
import bf.cloud.android.modules.player.videoviewsd.VideoViewSW;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(VideoViewSW.class)
public class ShadowVideoViewSW extends ShadowWindowGLSurfaceView {

	/** VideoViewSW's message: loading finished */
	private static final int MSG_LOAD_FINISHED = 3;
	/** ms between two looks at the clock */
	private static final long TICK = 5;

	private static final Object LOCK = new Object();
	private static int sDuration;
	/** position when the clock last started or stopped */
	private static long sPosition;
	private static long sPlayStart;
	private static boolean sPlaying;
	private static boolean sStopped;
	/** whether the source is set and the loop has not ended */
	private static boolean sOpen;
	/** ms asked for while no source was open, applied when the next one is set */
	private static int sPendingSeek;
	/** the render thread that runs the event loop */
	private static Thread sLoop;

	@Implementation
	protected static int nativePlayerInit() {
		synchronized (LOCK) {
			sDuration = 0;
			sPosition = 0;
			sPlaying = false;
			sStopped = false;
			sOpen = false;
		}
		return 0;
	}

	@Implementation
	protected static int nativePlayerSetSource(String fileName) {
		try {
			int duration = MediaCenter.getDuration(fileName);
			synchronized (LOCK) {
				sDuration = duration;
				sPosition = Math.min(sPendingSeek, duration);
				sPendingSeek = 0;
				sOpen = true;
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static void nativePlayerResize(int w, int h, int fps) {
	}

	@Implementation
	protected static int nativePlayerPlay() {
		synchronized (LOCK) {
			if (!sPlaying) {
				sPlayStart = SystemClock.uptimeMillis();
				sPlaying = true;
			}
		}
		return 0;
	}

	@Implementation
	protected static int nativePlayerPause() {
		synchronized (LOCK) {
			sPosition = position();
			sPlaying = false;
		}
		return 0;
	}

	@Implementation
	protected static int nativePlayerStop() {
		synchronized (LOCK) {
			sStopped = true;
		}
		return 0;
	}

	@Implementation
	protected static int nativePlayerGetDuration() {
		synchronized (LOCK) {
			if (sOpen) {
				return sDuration;
			}
		}
		Object view = ReflectionHelpers.getStaticField(VideoViewSW.class, "sInstance");
		try {
			return view == null ? 0 : MediaCenter.getDuration(ReflectionHelpers.getField(view, "mFileName"));
		} catch (IOException e) {
			return 0;
		}
	}

	@Implementation
	protected static int nativePlayerGetCurrentPosition() {
		synchronized (LOCK) {
			return (int) position();
		}
	}

	@Implementation
	protected static int nativePlayerSeekTo(int msec) {
		synchronized (LOCK) {
			if (!sOpen) {
				sPendingSeek = Math.max(0, msec);
				return 0;
			}
			sPosition = Math.max(0, Math.min(msec, sDuration));
			sPlayStart = SystemClock.uptimeMillis();
		}
		return 0;
	}

	@Implementation
	protected static void nativeRunAudioThread() {
	}

	/**
	 * Runs on the render thread until the end or a stop.
	 */
	@Implementation
	protected static int nativePlayerEventLoop() {
		synchronized (LOCK) {
			sLoop = Thread.currentThread();
		}
		ReflectionHelpers.callStaticMethod(VideoViewSW.class, "notify",
				ClassParameter.from(int.class, MSG_LOAD_FINISHED));
		try {
			while (!ended()) {
				Thread.sleep(TICK);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (LOCK) {
			sOpen = false;
		}
		Object view = ReflectionHelpers.getStaticField(VideoViewSW.class, "sInstance");
		if (view != null) {
			ReflectionHelpers.callInstanceMethod(view, "JNICAllBACK_exitFromNativePlayerView");
		}
		return 0;
	}

	/**
	 * A new test is a new device: the playing loop stops before the next test starts, and
	 * nothing of the last source is kept.
	 */
	@Resetter
	public static void resetNativePlayer() throws InterruptedException {
		Thread loop;
		synchronized (LOCK) {
			sStopped = true;
			loop = sLoop;
			sLoop = null;
		}
		if (loop != null) {
			loop.join(1000);
		}
		synchronized (LOCK) {
			sOpen = false;
			sPendingSeek = 0;
		}
	}

	private static boolean ended() {
		synchronized (LOCK) {
			return sStopped || (sDuration > 0 && position() >= sDuration);
		}
	}

	/** under LOCK */
	private static long position() {
		long position = sPosition;
		if (sPlaying) {
			position += SystemClock.uptimeMillis() - sPlayStart;
		}
		return Math.min(position, sDuration);
	}
}
