package bf.cloud.android.components.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import bf.cloud.android.components.mediaplayer.definition.DefinitionController;
import bf.cloud.android.components.mediaplayer.entities.Reporter;
import bf.cloud.android.components.mediaplayer.entities.VideoMetaData;
import bf.cloud.android.components.mediaplayer.entities.VideoPlay;
import bf.cloud.android.components.mediaplayer.placeholder.PlaceHolder;
import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.components.mediaplayer.util.SparseArray;
import bf.cloud.android.components.player.PlayerCommand;
import bf.cloud.android.events.PlayCompleteEvent;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.models.beans.IResource;
import bf.cloud.android.models.beans.Video;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.modules.player.videoviewsd.VideoViewStromSw;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The player view: it holds the video view of the decode mode with the media controller, the
 * loading overlay, the placeholder and the definition list over it, plays the START commands that
 * come on EventBus and hands the activity's lifecycle on to the video view.
 */
public class PlayerController extends FrameLayout {

	private static final String TAG = PlayerController.class.getSimpleName();

	public enum DecodeMode {
		HARD, SOFT
	}

	public interface DecodeDestoryLisnter {
		void onDestorySuccess();
	}

	public interface OnPlayerResultListener {
		void onError(int what, int type);
	}

	/**
	 * What the player asks of a video view, hardware (VideoViewHw) or software (VideoViewStromSw),
	 * and the messages that the views send to their UI handlers.
	 */
	public interface PlayerViewControl extends MediaController.MediaPlayerControl {
		int UI_PLACEHOLDER_HIDE = 400;
		int UI_PLACEHOLDER_SHOW = 401;
		/** arg1 = timeout */
		int UI_MEDIA_CONTROLLER_SHOW = 402;
		int UI_MEDIA_CONTROLLER_HIDE = 403;
		int UI_STATUS_CONTROLLER_SHOW = 404;
		int UI_STATUS_CONTROLLER_HIDE = 405;
		int UI_SURFACE_FIXED_SIZE = 406;
		int UI_SEEK_COMPLETE = 407;
		int UI_SURFACE_GONE = 408;
		int UI_SURFACE_VISIBLE = 409;
		int UI_SURFACE_GONE_VISIBLE = 410;
		int UI_START_PROGRESS = 412;
		int UI_P2P_START_FAILURE = 415;
		int UI_P2P_INIT_FAILURE = 416;
		int UI_MEDIA_START_COMPLETE = 417;
		int UI_MEDIA_PAUSE_COMPLETE = 418;
		int UI_SET_TITLE = 419;
		int MP_ON_PREPARED = 600;
		int TIMEOUT_PLAYBACK_WHAT = 700;
		int STATE_PLAYBACK_COMPLETED = 5;
		int STATE_RELEASE = 6;

		void prepare();

		int playPrepare(int videoIndex, int pos);

		void setVideoUri(Uri uri);

		void executePlay(int videoIndex, long pos);

		void setMediaController(MediaController controller);

		void setVideoPath(String path);

		void setOnErrorListener(MediaPlayer.OnErrorListener l);

		void orientationChanged();

		void onCreateWindow();

		void onResumeWindow();

		void onPauseWindow();

		void onStopWindow();

		void onRestartWindow();

		void onDestroyWindow();

		void onDecodeDestroy(DecodeDestoryLisnter lisnter);

		void onScreenOn();

		void onScreenOff();

		void onUserPresent();

		void stop();

		boolean isInPlaybackState();

		void setVolume(float leftVolume, float rightVolume);

		void setVideoMetadata(VideoMetaData data);

		void stopPlaybackPrepare();

		float getBufferRate();

		boolean isLocalResource();

		void keycodeHome();

		void setPlayProxy(PlayProxy playProxy);

		void fastForward();

		void fastBackward();

		void setCurrentIndex(int index);

		int getCurrentIndex();

		void setVideoTitle(String title, boolean hasSubTitle);

		Reporter getReporter();

		void setStatusController(StatusController controller);

		void setPlayerController(PlayerController playerController);

		void setPlaceHolder(PlaceHolder placeHolder);

		int getRealCurrentPosition();

		boolean isPlayCompete();

		int isCurrentDownload();

		Context getControlContext();

		void setQuit(boolean quit);

		void hideStatus();

		void showPlaceHolder();

		boolean isSurfaceValid();

		int getSeekPosition();

		void setSeekPosition(int position);

		void setSubTitle(String subTitle);

		void setCurrentState(int state);

		void setTargetState(int state);

		void setLastIndex(int index);

		void setIsSeeking(boolean seeking);

		void setFirstVideo(boolean first);

		void setReceiveCompletion(boolean receiveCompletion);

		void sendEmptyMessage(int what);
	}

	/**
	 * Work that comes from other threads, such as onDestorySuccess and firstFrameReport, is posted
	 * here to run on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final MediaController mMediaController;
	private final StatusController mStatusController;
	private final PlaceHolder mPlaceHolder;
	private final DefinitionController mDefinitionController;

	private PlayerViewControl mVideoView;
	private DecodeMode mDecodeMode = DecodeMode.HARD;
	private boolean mFullScreen;
	private OnPlayerResultListener mPlayerResultListener;
	private IResource mResource;
	private String mTitle;
	private boolean mHasSubTitle;
	private int mStreamPort;
	/**
	 * -1 means that no history was stored.
	 */
	private int mPlayHistory = -1;
	private VideoMetaData mVideoData;
	private PlayProxy mPlayProxy;
	/** a play command that came while the video view was being replaced */
	private PlayerCommand mPendingCommand;
	/** whether the video view has played a command already */
	private boolean mPlayed;
	/** where the view that a decoder change replaced stopped, for the new view's first play; else -1 */
	private int mDecodeSwitchPosition = -1;

	public PlayerController(Context context) {
		this(context, null);
	}

	public PlayerController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPlaceHolder = new PlaceHolder(context);
		mStatusController = new StatusController(context);
		mMediaController = new MediaController(context);
		mDefinitionController = new DefinitionController(context);
		// The order of adding sets the stacking: the placeholder is lowest and the definition list
		// is on top. The video view goes in at index 0, under all of them.
		addView(mPlaceHolder, matchParent());
		addView(mStatusController, matchParent());
		addView(mMediaController, matchParent());
		addView(mDefinitionController, matchParent());
		// The definition button swaps the controls for the list.
		mMediaController.setOnDefinitionClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaController.hide();
				mDefinitionController.show();
			}
		});
	}

	private static LayoutParams matchParent() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setPlayerResultListener(OnPlayerResultListener listener) {
		mPlayerResultListener = listener;
	}

	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	public void setDecode(DecodeMode mode) {
		mDecodeMode = mode;
	}

	public void setPlayResource(IResource resource) {
		mResource = resource;
	}

	/**
	 * Kept until the video view exists, which shows it.
	 */
	public void setVideoTitle(String title, boolean hasSubTitle) {
		mTitle = title;
		mHasSubTitle = hasSubTitle;
		// Without a video view, the title waits for createVideoView.
		if (mVideoView != null) {
			mVideoView.setVideoTitle(title, hasSubTitle);
		}
	}

	public void setMinfoButtonEnable(boolean enable) {
		mMediaController.setMinfoEnabled(enable);
	}

	public void setDefChangedListener(DefinitionController.OnDefinitionChangedListener listener) {
		mDefinitionController.setOnDefinitionChangedListener(listener);
	}

	public void setP2pStreamServerPort(int port) {
		mStreamPort = port;
	}

	public void setDefinitions(ArrayList<String> definitions) {
		mDefinitionController.setDefinitions(definitions);
	}

	public void onCreate() {
		BFYLog.d(TAG, "onCreate,mDecodeMode=" + mDecodeMode);
		createVideoView();
		// Registered once the view exists, so that a START arriving from now on plays at once.
		EventBus.getDefault().register(this);
	}

	public void onResume() {
		if (mVideoView != null) {
			mVideoView.onResumeWindow();
		}
	}

	public void onPause() {
		if (mVideoView != null) {
			mVideoView.onPauseWindow();
		}
	}

	public void onRestart() {
		if (mVideoView != null) {
			mVideoView.onRestartWindow();
		}
	}

	public void onStop() {
		if (mVideoView != null) {
			mVideoView.onStopWindow();
		}
	}

	public void onDestroy() {
		BFYLog.d(TAG, "onDestroy");
		// Unregistered first, so that no START comes during teardown.
		EventBus.getDefault().unregister(this);
		mMediaController.stopProgress();
		if (mVideoView != null) {
			mVideoView.onDestroyWindow();
		}
		// A waiting command is dropped, so it is never played after destroy.
		mPendingCommand = null;
	}

	/**
	 * The play position in ms, else the position kept by storePlayHistory, else -1.
	 */
	public int getCurPosition() {
		// Outside the playback state, the stored history is returned and not the view's position.
		if (mVideoView != null && mVideoView.isInPlaybackState()) {
			return mVideoView.getCurrentPosition();
		}
		return mPlayHistory;
	}

	public void storePlayHistory(int pos) {
		mPlayHistory = pos;
	}

	/**
	 * Tears the video view down and puts a view of the other kind in its place, with the same
	 * controls. A play command that comes meanwhile waits for the new view, and the new view's
	 * first play goes on from where the old view stopped.
	 */
	public void changeDecode(DecodeMode mode) {
		BFYLog.d(TAG, "changeDecode,mode=" + mode + ",current=" + mDecodeMode);
		// With the same mode or no view, only the mode is recorded; createVideoView uses it.
		if (mode == mDecodeMode || mVideoView == null) {
			mDecodeMode = mode;
			return;
		}
		mDecodeMode = mode;
		final PlayerViewControl old = mVideoView;
		// The position is taken before teardown, and play() uses it once.
		mDecodeSwitchPosition = old.getCurrentPosition();
		// While this is null, onEvent keeps a START in mPendingCommand and the lifecycle calls
		// skip the view.
		mVideoView = null;
		old.onDecodeDestroy(new DecodeDestoryLisnter() {
			@Override
			public void onDestorySuccess() {
				// onDestorySuccess may come on another thread, so the view changes are posted to
				// the main thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The old view is removed before the new one goes in at index 0.
						removeView((View) old);
						createVideoView();
						if (mPendingCommand != null) {
							// Cleared before play, so a START that play causes is not taken for
							// the waiting one.
							PlayerCommand command = mPendingCommand;
							mPendingCommand = null;
							play(command);
						}
					}
				});
			}
		});
	}

	/**
	 * The back key: quit marks the view as quitting, so that its onPauseWindow reports and
	 * releases the player. Otherwise a landscape player that is not in full-screen mode turns
	 * back to portrait, and any other finishes the activity.
	 */
	public void backPressed(boolean quit) {
		BFYLog.d(TAG, "backPressed,quit=" + quit);
		Activity activity = (Activity) getContext();
		if (quit) {
			if (mVideoView != null) {
				mVideoView.setQuit(true);
			}
			return;
		}
		if (isLandscape() && !mFullScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.finish();
		}
	}

	/**
	 * Once prepared, a full-screen player turns to landscape.
	 */
	public void adjustOriention() {
		if (mFullScreen) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * The video and controls are laid out again for the new orientation.
	 */
	public void configurationChanged(Configuration newConfig) {
		BFYLog.d(TAG, "configurationChanged,orientation=" + newConfig.orientation);
		if (mVideoView != null) {
			mVideoView.orientationChanged();
		}
		requestLayout();
	}

	/**
	 * The view prepares the segment index: point it at the stream engine's URL and play it from
	 * pos.
	 */
	public void playPrepare(int index, int pos) {
		BFYLog.d(TAG, "playPrepare,index=" + index + ",pos=" + pos);
		// There is nothing to prepare before a view exists and play() has built segments.
		if (mVideoView == null || mVideoData == null) {
			return;
		}
		SparseArray<VideoPlay> videos = mVideoData.get();
		VideoPlay play = videos.get(index);
		// Released before the null check, so both paths release it.
		mVideoData.release();
		if (play == null) {
			return;
		}
		// The segment takes the proxy's path before it is played.
		play.setQSTP(mPlayProxy.getVideoPath());
		mVideoView.setCurrentIndex(index);
		mVideoView.executePlay(index, pos);
	}

	public void report() {
		if (mVideoView != null) {
			Reporter reporter = mVideoView.getReporter();
			BFYLog.d(TAG, "report," + reporter);
		}
	}

	/**
	 * The first frame is out: the cover and the loading overlay go.
	 */
	public void firstFrameReport() {
		// May be called off the main thread, so the views are changed on the main thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlaceHolder.hide();
				mStatusController.hide();
			}
		});
	}

	/**
	 * Plays START commands; the others are for the activity.
	 */
	public void onEvent(PlayerEvent event) {
		PlayerCommand command = (PlayerCommand) event.getData();
		// Commands other than START, and events with no data, are left to the activity.
		if (command == null || command.getCommand() != PlayerCommand.START) {
			return;
		}
		if (mVideoView == null) {
			// Only the latest command waits; an earlier waiting one is replaced.
			mPendingCommand = command;
			return;
		}
		play(command);
	}

	/**
	 * The end of the last segment is the end of the whole list.
	 */
	public void onEvent(PlayCompleteEvent event) {
		BFYLog.d(TAG, "onEvent," + event);
		// ALLCOMPLETE goes back on EventBus; onEvent(PlayerEvent) here ignores it because it is
		// not START.
		PlayerCommand command = new PlayerCommand();
		command.setCommand(PlayerCommand.ALLCOMPLETE);
		EventBus.getDefault().post(new PlayerEvent(command));
	}

	/**
	 * A touch on the player shows or hides the controls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN toggles; returning true for every action keeps the rest of the gesture
		// here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return true;
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void createVideoView() {
		View view;
		if (mDecodeMode == DecodeMode.SOFT) {
			view = new VideoViewStromSw(getContext(), null);
		} else {
			view = new VideoViewHw(getContext(), null);
		}
		// Index 0 puts the video under the placeholder, the loading overlay, the controls and the
		// list.
		addView(view, 0, matchParent());
		mVideoView = (PlayerViewControl) view;
		// Reset for each new view, so that its first play keeps the first-video flag.
		mPlayed = false;
		mVideoView.setPlaceHolder(mPlaceHolder);
		mVideoView.setStatusController(mStatusController);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setPlayerController(this);
		mVideoView.setOnErrorListener(mErrorListener);
		if (mTitle != null) {
			mVideoView.setVideoTitle(mTitle, mHasSubTitle);
		}
		mVideoView.onCreateWindow();
	}

	/**
	 * Builds the segments from the command's videos and plays them from the command's history
	 * (or, after a decoder change, from where the old view stopped), under the title of the first
	 * video.
	 */
	private void play(PlayerCommand command) {
		List<Video> videos = command.getVideos();
		BFYLog.d(TAG, "play,videos=" + videos + ",history=" + command.getHistory());
		// An empty list plays nothing and leaves the decoder-switch position in place.
		if (videos == null || videos.isEmpty()) {
			return;
		}
		VideoMetaData data = new VideoMetaData();
		SparseArray<VideoPlay> plays = data.get();
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			VideoPlay play = new VideoPlay();
			// Segments are keyed by their 0-based place in the command's list.
			play.setIndex(i);
			play.setDuration(video.getMp4Time());
			play.setIsDowload(video.isDownload() ? 1 : 0);
			play.setVideoPath(video.getVideoPath());
			play.setFromP2p(video.isFromP2p());
			plays.put(i, play);
		}
		data.release();
		mVideoData = data;
		// Uses the port set so far, which is 0 before setP2pStreamServerPort.
		mPlayProxy = new PlayProxy(mStreamPort, data);
		// A null title on the first video keeps the title already set.
		if (videos.get(0).getTitle() != null) {
			setVideoTitle(videos.get(0).getTitle(), mHasSubTitle);
		}
		// The history is narrowed to int, so values beyond the int range are cut.
		int history = (int) command.getHistory();
		// A decoder-switch position takes the place of the history once and is then cleared.
		if (mDecodeSwitchPosition >= 0) {
			history = mDecodeSwitchPosition;
			mDecodeSwitchPosition = -1;
		}
		mVideoView.setVideoMetadata(data);
		mVideoView.setPlayProxy(mPlayProxy);
		mVideoView.setSubTitle(command.getSubTitle());
		mVideoView.setReceiveCompletion(true);
		// Second and later plays on the same view are marked as not the first video.
		if (mPlayed) {
			mVideoView.setFirstVideo(false);
		}
		mPlayed = true;
		// Playback always starts at segment 0.
		mVideoView.playPrepare(0, history);
	}

	/**
	 * The video view's errors go on to the activity.
	 */
	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			BFYLog.e(TAG, "onError,what=" + what + ",extra=" + extra);
			if (mPlayerResultListener != null) {
				mPlayerResultListener.onError(what, extra);
			}
			// Returning true tells MediaPlayer that the error is handled, so no completion
			// callback follows.
			return true;
		}
	};
}
