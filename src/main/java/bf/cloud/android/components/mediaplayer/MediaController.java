/*
 * Binds the control bar to the MediaPlayerControl given by setMediaPlayer: taps and seek-bar drags
 * call into that player, while two runnables posted on the view's own queue drive the display, one
 * hiding the bar after a timeout and one refreshing bar and times every PROGRESS_PERIOD ms while
 * startProgress is in effect. The seek bar runs on a 0..PROGRESS_MAX scale that setProgress and
 * the seek listener map to and from ms. Views are found by resource name through ResUtil, so the
 * media_controller layout must hold every id looked up.
 */
package bf.cloud.android.components.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import bf.cloud.android.components.mediaplayer.playprogress.PlayProgressBar;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.ResUtil;
import bf.cloud.android.utils.SysUtils;

/**
 * The player's controls over the video: play and pause, the seek bar with the current and total
 * time, the title, the definition, media-info and full-screen buttons.
 */
public class MediaController extends Controller {

	private static final String TAG = MediaController.class.getSimpleName();

	/** ms that show() keeps the controls up */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int PROGRESS_PERIOD = 1000;
	/**
	 * The seek bar's scale: progress is per mille of the duration, so 1000 is the end, and the
	 * buffer percentage is multiplied by 10 to match.
	 */
	private static final int PROGRESS_MAX = 1000;

	/**
	 * The calls that the controls make on the player.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}

	/**
	 * Null until setMediaPlayer; each method here that uses it checks for null first.
	 */
	private MediaPlayerControl mPlayer;
	private final Button mPlayButton;
	private final PlayProgressBar mProgress;
	private final TextView mCurrentTime;
	private final TextView mEndTime;
	private final TextView mTitle;
	private final Button mDefinitionButton;
	private final Button mMinfoButton;
	private final Button mFullScreenButton;
	/**
	 * True while the user drags the seek bar; setProgress then leaves the bar alone so the
	 * periodic refresh does not pull the thumb back.
	 */
	private boolean mDragging;
	/**
	 * Whether mShowProgress reposts itself; stopProgress clears it so a run already dequeued
	 * schedules no further one.
	 */
	private boolean mProgressRunning;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			setProgress();
			// The chain goes on only while startProgress is in effect; one refresh still happens
			// on each run.
			if (mProgressRunning) {
				postDelayed(this, PROGRESS_PERIOD);
			}
		}
	};

	public MediaController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "media_controller"), this);
		mPlayButton = findViewById(ResUtil.getId(context, "media_controller_play"));
		mProgress = findViewById(ResUtil.getId(context, "media_controller_progress"));
		mCurrentTime = findViewById(ResUtil.getId(context, "media_controller_time_current"));
		mEndTime = findViewById(ResUtil.getId(context, "media_controller_time_total"));
		mTitle = findViewById(ResUtil.getId(context, "media_controller_title"));
		mDefinitionButton = findViewById(ResUtil.getId(context, "media_controller_definition"));
		mMinfoButton = findViewById(ResUtil.getId(context, "media_controller_minfo"));
		mFullScreenButton = findViewById(ResUtil.getId(context, "media_controller_fullscreen"));
		mProgress.setMax(PROGRESS_MAX);
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles first, then show() restarts the three-second timeout so the bar stays up
				// after the tap.
				doPauseResume();
				show();
			}
		});
		mFullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOrientation();
			}
		});
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		// Starts hidden; the first show() makes it visible.
		setVisibility(GONE);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * The controls lie over the player that holds both them and the anchor, so nothing here
	 * follows the anchor.
	 */
	public void setAnchorView(View view) {
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Shows the controls for timeout ms, or until hide() when timeout is 0.
	 */
	public void show(int timeout) {
		super.show();
		setProgress();
		updatePausePlay();
		// Any earlier fade-out is dropped so the timeout counts from now: show() at 0 ms and again
		// at 1000 ms hides at 4000 ms, not 3000.
		removeCallbacks(mFadeOut);
		if (timeout != 0) {
			postDelayed(mFadeOut, timeout);
		}
	}

	@Override
	public void hide() {
		removeCallbacks(mFadeOut);
		super.hide();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mPlayButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
	}

	public void setMinfoEnabled(boolean enabled) {
		mMinfoButton.setEnabled(enabled);
	}

	public void setOnDefinitionClickListener(OnClickListener listener) {
		mDefinitionButton.setOnClickListener(listener);
	}

	/**
	 * Refreshes the bar and the times every second until stopProgress().
	 */
	public void startProgress() {
		mProgressRunning = true;
		// Removing before posting keeps a single refresh chain even when startProgress is called
		// twice.
		removeCallbacks(mShowProgress);
		post(mShowProgress);
	}

	public void stopProgress() {
		mProgressRunning = false;
		removeCallbacks(mShowProgress);
	}

	public void reset() {
		mProgress.setProgress(0);
		mProgress.setSecondaryProgress(0);
		mCurrentTime.setText("");
		mEndTime.setText("");
	}

	public void updatePausePlay() {
		// With no player the button shows the play label.
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPlayButton.setText(ResUtil.getStringId(getContext(), playing ? "media_pause" : "media_play"));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The volume keys change the music stream's volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int direction;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			direction = AudioManager.ADJUST_RAISE;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			direction = AudioManager.ADJUST_LOWER;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			direction = AudioManager.ADJUST_TOGGLE_MUTE;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	private int setProgress() {
		// Returns 0 and leaves the views as they are when there is no player or the user is
		// dragging.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// A zero duration leaves the bar where it is instead of dividing by zero; the long cast
		// keeps the product from overflowing int. Example: 4000 ms of 8000 gives 500; at 90
		// minutes, 5,400,000 × 1000 would pass int's limit.
		if (duration > 0) {
			mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
		}
		// A buffer percentage of 50 gives secondary progress 500.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
		mCurrentTime.setText(SysUtils.formatTime(position));
		mEndTime.setText(SysUtils.formatTime(duration));
		updatePausePlay();
		return position;
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private void toggleOrientation() {
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) getContext();
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		BFYLog.d(TAG, "toggleOrientation,landscape=" + landscape);
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the bar up for the whole drag; onStopTrackingTouch brings
			// back the default timeout.
			show(3600000);
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Changes made by setProgress arrive with fromUser false, so only the user's drag
			// seeks.
			if (!fromUser || mPlayer == null) {
				return;
			}
			// Each drag step seeks at once. Example: progress 250 of an 8000 ms video seeks to
			// 2000 ms, the long cast guarding the product.
			int position = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
			mPlayer.seekTo(position);
			mCurrentTime.setText(SysUtils.formatTime(position));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Cleared before setProgress, which would otherwise return without reading the player.
			mDragging = false;
			setProgress();
			updatePausePlay();
			show();
		}
	};
}
