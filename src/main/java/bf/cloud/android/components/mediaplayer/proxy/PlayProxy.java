package bf.cloud.android.components.mediaplayer.proxy;

import bf.cloud.android.base.Const;
import bf.cloud.android.components.mediaplayer.entities.VideoMetaData;
import bf.cloud.android.components.mediaplayer.entities.VideoPlay;
import bf.cloud.android.components.mediaplayer.util.SparseArray;
import bf.cloud.android.modules.log.BFYLog;

/**
 * One play of a video list through the local stream engine, which serves the stream over HTTP
 * on 127.0.0.1 at the port that the engine reported.
 */
public class PlayProxy {

	private static final String TAG = PlayProxy.class.getSimpleName();

	public interface CallbackOuter {
		void playStopSuccess();

		void playStopFailure();
	}

	private final int mStreamPort;
	private final VideoMetaData mVideoData;
	private boolean mStopped;
	private boolean mLastFromEvent = true;

	public PlayProxy(int streamPort, VideoMetaData videoData) {
		mStreamPort = streamPort;
		mVideoData = videoData;
	}

	/**
	 * The stream engine's URL.
	 */
	public String getVideoPath() {
		return Const.HTTP + "127.0.0.1:" + mStreamPort + "/";
	}

	/**
	 * Valid while the engine has a port and the play was not stopped.
	 */
	public boolean isPlayValid() {
		// A port of 0 or below means the engine reported none; once stopped, this object never
		// turns valid again.
		return mStreamPort > 0 && !mStopped;
	}

	public void stopPlayback(CallbackOuter callback) {
		BFYLog.d(TAG, "stopPlayback");
		// Set before the callback runs, so the callback already sees isPlayValid() as false.
		mStopped = true;
		if (callback != null) {
			callback.playStopSuccess();
		}
	}

	/**
	 * Bytes per second that the engine downloads for the stream; the local engine does not
	 * measure it.
	 */
	public int getPlaySpeed(String qstp) {
		return 0;
	}

	public void onStop() {
		BFYLog.d(TAG, "onStop");
	}

	public void onPause() {
		BFYLog.d(TAG, "onPause");
	}

	/**
	 * Whether the last play was started by a play command rather than by the user.
	 */
	public void setLastFromEvent(boolean fromEvent) {
		mLastFromEvent = fromEvent;
	}

	/**
	 * The segment whose span on the whole list's timeline holds msec, with its index and the
	 * position within it set; a position past the end falls in the last segment. Null for an
	 * empty list or a negative position.
	 */
	public VideoPlay findVideoByPosition(int msec) {
		if (msec < 0) {
			return null;
		}
		// Every get() is paired with the release() in finally, on early return or exception too.
		SparseArray<VideoPlay> videos = mVideoData.get();
		try {
			long start = 0;
			int size = videos.size();
			for (int i = 0; i < size; i++) {
				VideoPlay play = videos.get(i);
				// Durations 3000 and 5000: msec 4000 gives segment 1 at 1000; msec 9000 gives
				// segment 1 at min(9000, 8000) - 3000 = 5000.
				long end = start + play.getDuration();
				if (msec < end || i == size - 1) {
					play.setIndex(i);
					// The segment object itself is changed, so later readers of the list see this
					// index and position.
					play.setCurrentPosition(Math.min(msec, end) - start);
					return play;
				}
				start = end;
			}
			return null;
		} finally {
			mVideoData.release();
		}
	}
}
