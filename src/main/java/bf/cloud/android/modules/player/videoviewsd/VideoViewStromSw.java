/*
 * Plays a list of video segments as one continuous video through the player methods inherited from
 * VideoViewSW (playerSetDataSource, playerPrepare, playerStart, playerSeekTo and the rest), giving
 * the media, status and player controllers one timeline across all segments. Player events arrive
 * on mStromcallback, are posted to mHandler and handled as onPrepared, onVideoSizeChanged,
 * onCompletion and onError, while placeholder, status view and title work goes through UIHandler.
 * Opening a segment runs executePlay, then a surface callback, openVideo, createMediaPlayer and
 * finally onPrepared, which starts playback when mTargetState is 3. A seek into another segment or
 * the end of a segment runs changePlayVideo and playPrepare, which releases the player and hands
 * the chosen index and position to PlayerController.playPrepare, sometimes only once the
 * completion callback arrives. Window lifecycle calls save the position, pause, or tear everything
 * down through PlayProxy.
 */
package bf.cloud.android.modules.player.videoviewsd;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import bf.cloud.android.components.mediaplayer.MediaController;
import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.components.mediaplayer.StatusController;
import bf.cloud.android.components.mediaplayer.entities.Reporter;
import bf.cloud.android.components.mediaplayer.entities.VideoMetaData;
import bf.cloud.android.components.mediaplayer.entities.VideoPlay;
import bf.cloud.android.components.mediaplayer.placeholder.PlaceHolder;
import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.events.PlayCompleteEvent;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.WeakReferenceHandler;

import de.greenrobot.event.EventBus;

public class VideoViewStromSw extends VideoViewSW {
    private final String TAG = VideoViewStromSw.class.getSimpleName();
    private Uri mUri;
    private boolean mIsSeeking;
    /**
     * Requested seek target on the whole-list timeline; getCurrentPosition returns it whenever it
     * cannot compute a live position, and it drops to 0 once a seek is seen as done. It starts at
     * -1, so before any seek that is what getCurrentPosition returns without a playing player.
     */
    private int mSeekTmp = -1;
    private SurfaceHolder mSurfaceHolder = null;
    private int mAudioSession;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set by seekTo, playPrepare, onPauseWindow and setSeekPosition, applied in onPrepared and
     * surfaceChanged, and cleared to 0 once a seek lands inside the current segment.
     */
    private int mSeekWhenPrepared; // recording the seek position while preparing
                                    // playing
    private int mCurrentBufferPercentage;

    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;

    private StatusController mStatusController;
    private MediaController mMediaController;
    private PlayerController mPlayerController;
    private PlaceHolder mPlaceHolder;

    private String mMainTitle;
    private String mSubTitle;

    private boolean mHasSubTitle;

    /**
     * Index into mVideoData of the segment being played, -1 until one is chosen;
     * getCurrentPosition, seekTo, getBufferRate and the completion paths all read it.
     */
    private int mCurrentIndex = -1;
    private int mLastIndex = -1;
    /**
     * True from createMediaPlayer until release, a completion callback or stopPlaybackPrepare;
     * isInPlaybackState and isPlaying return false while it is unset, and openVideo will not build
     * a second player while it is set.
     */
    private boolean mPlayerInitilized;

    /**
     * Step used by fastForward and fastBackward, on the same scale as seekTo: 30 * 1000 = 30000.
     */
    private int mFastForwardIncrement = 30 * 1000;

    /**
     * Armed by executePlay and onStopWindow, disarmed by createMediaPlayer(SurfaceHolder);
     * surfaceCreated and surfaceChanged open the video only while it is armed, so one request
     * opens at most once.
     */
    boolean createMediaPlayer = true;
    PlayerEvent mPlayerEvent;

    /**
     * 完成状态-自动
     */
    private static final int COMPLETION_AUTO = 500;
    /**
     * 完成状态-手动；
     */
    private static final int COMPLETION_MANUAL = 501;

    private PlayProxy mPlayProxy;

    /**
     * Set by onStopWindow; the next openVideo only clears it and hides the status view instead of
     * creating a player.
     */
    private boolean mMediaPlayerReCreate;
    /**
     * Set when onPauseWindow has already stopped playback while quitting, so onDestroyWindow does
     * not reset the controller and stop a second time.
     */
    protected boolean mOnPauseQuitted;
    /**
     * Cleared by onScreenOff and set by onUserPresent; resumeMediaPlayer does nothing while it is
     * false.
     */
    protected boolean mUserPresent = true;

    /**
     * mComplationCallback is set by release when a running segment is stopped before finishing,
     * and makes playPrepare leave the PlayerController call to playerCallbackOnCompletion.
     * mReceviveCompletion is cleared by release and by a cross-segment seek, and a completion
     * callback posts CALLBACK_ONCOMPLETION only while it is set.
     */
    boolean mFirstVideo, mComplationCallback, mReceviveCompletion;

    /**
     * State of the current segment kept beside mCurrentState; release reads it to tell a finished
     * segment (STATE_PLAYBACK_COMPLETED, set by the completion callback) from one stopped early.
     */
    int mSegmentState = 0;

    /**
     * COMPLETION_MANUAL while a seek is switching segments: onCompletion then ignores the end of
     * the old segment, and changePlayVideo prepares the sought index instead of the next one
     * before restoring COMPLETION_AUTO.
     */
    private int mComplation = COMPLETION_AUTO;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Segment list; every get() in this class is followed by release() once the needed entry has
     * been read.
     */
    protected VideoMetaData mVideoData;

    /**
     * Total length of all segments, taken from mVideoData.getDuration() in playPrepare;
     * getDuration, getReporter and the completion event use it.
     */
    private int mDuration;

    /**
     * Field initializers, including mStromcallback and mHandler, have already run after super()
     * when initVideoView registers the callback.
     */
    public VideoViewStromSw(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    private void initVideoView() {
        BFYLog.d(TAG, "initVideoView start");
        // mUiHandler must exist before setScreenSize and before any status, placeholder or title
        // message is sent.
        mUiHandler = new UIHandler(this);
        setScreenSize();
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // All three states start idle (0), which isInPlaybackState treats as not in playback.
        mCurrentState = 0;
        mSegmentState = 0;
        mTargetState = 0;

        // From here on every player event for this view arrives through mStromcallback.
        SetCallBackReciver(mStromcallback);

        BFYLog.d(TAG, "initVideoView end");
    }

    /**
     * 设置屏幕尺寸
     */
    private void setScreenSize() {
        BFYLog.d(TAG, "setScreenSize");
        if (getContext() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17 getRealMetrics gives the full display size, system bars included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getContext() != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
                mScreenWidth = dm.widthPixels;
                mScreenHeight = dm.heightPixels;
            }
        } else {
            // Below API 17 the context is cast to Activity, so it must be one; the height becomes
            // the metrics height plus the top of the content view.
            Activity act = (Activity) getContext();
            if (act != null) {
                int contentViewTop = act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                DisplayMetrics dm2 = act.getApplicationContext().getResources().getDisplayMetrics();
                BFYLog.d(TAG, "setScreenSize1," + dm2);
                wm.getDefaultDisplay().getMetrics(dm);
                BFYLog.d(TAG, "setScreenSize2," + dm);
                BFYLog.d(TAG, "setScreenSize,contentViewTop=" + contentViewTop);
                mScreenWidth = dm.widthPixels;
                mScreenHeight = dm.heightPixels + contentViewTop;
            }
        }
        BFYLog.d(TAG, "setScreenSize,mScreenWidth=" + mScreenWidth + ",mScreenHeight=" + mScreenHeight);
        // The inherited player is given the screen size only here, at construction.
        playerSetScreenSize(mScreenWidth, mScreenHeight);
    }

    @Override
    public void prepare() {
        BFYLog.d(TAG, "prepare");
        playerPrepare();
    }

    @Override
    public void setMediaController(MediaController controller) {
        BFYLog.d(TAG, "setMediaController");
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Points the controller at this view and enables it only when isInPlaybackState holds; a
     * controller attached while preparing is enabled later by onPrepared.
     */
    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Counts any state but error (-1), idle (0) and preparing (1), and only while a player is
     * initialized; right after createMediaPlayer the state is 1, so this returns false until
     * onPrepared sets 2.
     */
    @Override
    public boolean isInPlaybackState() {
        // 非错误(-1)、空闲(0)、准备中(1)状态
        return (mPlayerInitilized && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1);
    }

    /**
     * Only hands the path to the player; mUri and the states are left unchanged.
     */
    @Override
    public void setVideoPath(String path) {
        playerSetDataSource(path);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {

    }

    /**
     * Ignored while quitting or destroying. The layout params are cast to
     * FrameLayout.LayoutParams, so the parent must supply that type; the view is stretched to its
     * parent before the surface size is worked out again.
     */
    @Override
    public void orientationChanged() {
        BFYLog.d(TAG, "orientationChanged");
        if (mOnDestorying || mQuitting) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        executeSurfaceChanged();
    }

    /**
     * The whole-list position is saved before either branch below; only a positive position
     * replaces mSeekWhenPrepared and is stored as play history.
     */
    @Override
    public void onPauseWindow() {
        BFYLog.d(TAG, "onPauseWindow");
        if (isInPlaybackState()) {
            BFYLog.d(TAG, "onPauseWindow,isInPlaybackState,mSeekWhenPrepared=" + mSeekWhenPrepared);
            int currentPosition = getCurrentPosition();
            BFYLog.d(TAG, "onPauseWindow,isInPlaybackState,currentPosition=" + currentPosition);
            if (currentPosition > 0) {
                mSeekWhenPrepared = currentPosition;
                if (mPlayerController != null) {
                    mPlayerController.storePlayHistory(currentPosition);
                }
            }
        }

        // When quitting, an unfinished video is reported, progress stops, the controller is reset
        // and player and proxy are stopped; otherwise playback is only paused.
        if (mQuitting) {
            BFYLog.d(TAG, "onPauseWindow,mQuitting");
            if (!isPlayCompete()) {
                mPlayerController.report();
            }
            // Recorded before stopping so onDestroyWindow skips its own teardown.
            mOnPauseQuitted = true;
            onPauseSw();
            quitPrepare();
            stopPlayback();
        } else {
            pause();
        }

    }
    
    /**
     * Arms surface-driven reopening: createMediaPlayer lets the next surface callback call
     * openVideo, and mMediaPlayerReCreate makes that first openVideo only hide the status view.
     */
    @Override
    public void onStopWindow() {
        BFYLog.d(TAG, "onStopWindow");
        createMediaPlayer = true;
        mMediaPlayerReCreate = true;
        if (mPlayProxy != null) {
            mPlayProxy.onStop();
        }
    }

    @Override
    public void onRestartWindow() {
        BFYLog.d(TAG, "onRestartWindow");
        // mUiHandler is null after a successful stop, hence the check.
        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_SHOW);
        }
    }

    @Override
    public void onResumeWindow() {
        BFYLog.d(TAG, "onResumeWindow");
        // Playback restarts only when the user is present; see resumeMediaPlayer.
        resumeMediaPlayer();
    }

    @Override
    public void onCreateWindow() {
        BFYLog.d(TAG, "onCreateWindow");
        // The placeholder shown at window creation is hidden again by onPrepared.
        mUiHandler.sendEmptyMessage(UI_PLACEHOLDER_SHOW);
    }

    /**
     * Either performs the full quit here or, when onPauseWindow already did, only marks
     * destruction; mOnDestorying is set before stopPlayback, so completion, prepare and size
     * callbacks arriving meanwhile are ignored and getCurrentPosition returns the saved position.
     */
    @Override
    public void onDestroyWindow() {
        BFYLog.d(TAG, "onDestroyWindow,mOnPauseQuitted=" + mOnPauseQuitted);
        if (!mOnPauseQuitted) {
            quitPrepare();
            mOnDestorying = true;
            stopPlayback();
        } else {
            mOnDestorying = true;
        }
        // The proxy reference is dropped right after stopPlayback has passed it the callback.
        mPlayProxy = null;
        mPlayerEvent = null;
    }

    /**
     * 退出时，重置媒体控制器
     */
    private void quitPrepare() {
        BFYLog.d(TAG, "quitPrepare");
        // Requires a media controller to be attached; it is dereferenced without a check.
        mMediaController.reset();
    }

    /**
     * Releases the inherited player and clears the target state, then asks PlayProxy to stop,
     * which answers through callback.
     */
    public void stopPlayback() {
        BFYLog.d(TAG, "stopPlayback");
        release(true);
        if (mPlayProxy != null) {
            mPlayProxy.stopPlayback(callback);
        }
    }

    /**
     * After a successful stop the proxy, every controller, the placeholder and the UI handler are
     * dropped, so showStatus, hideStatus, setPlayTitle and sendEmptyMessage become no-ops; a
     * pending decode-destroy listener is told once and then forgotten.
     */
    PlayProxy.CallbackOuter callback = new PlayProxy.CallbackOuter() {

        @Override
        public void playStopSuccess() {
            BFYLog.d(TAG, "CallbackOuter,playStopSuccess");
            mPlayProxy = null;
            mPlayerController = null;
            mStatusController = null;
            mMediaController = null;
            mPlaceHolder = null;
            mUiHandler = null;

            if (mDestoryLisnter != null) {
                mDestoryLisnter.onDestorySuccess();
                mDestoryLisnter = null;
            }
        }

        @Override
        public void playStopFailure() {
        }

    };

    /**
     * Set by onDecodeDestroy and notified by callback.playStopSuccess.
     */
    PlayerController.DecodeDestoryLisnter mDestoryLisnter;

    @Override
    public void onDecodeDestroy(PlayerController.DecodeDestoryLisnter lisnter) {
        // Stored before the teardown starts so the stop result can reach it.
        mDestoryLisnter = lisnter;
        onDestroyWindow();
    }

    /**
     * Moves 30000 forward on the whole-list timeline, clamped to the total length: at 100000 of
     * 120000, 130000 becomes 120000. Does nothing after completion or outside playback.
     */
    @Override
    public void fastForward() {
        BFYLog.d(TAG, "fastForward start");
        if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
            BFYLog.d(TAG, "fastForward,mCurrentState == STATE_PLAYBACK_COMPLETED");
            return;
        }

        if (!isInPlaybackState()) {
            return;
        }
        int newPos = getCurrentPosition() + mFastForwardIncrement;
        int duration = getDuration();
        if (newPos > duration) {
            newPos = duration;
        }
        seekTo(newPos);
        BFYLog.d(TAG, "fastForward end");
    }

    /**
     * Mirror of fastForward, clamped at 0: from 20000, 20000 - 30000 = -10000 becomes 0. Unlike
     * fastForward it does not check for completion.
     */
    @Override
    public void fastBackward() {
        BFYLog.d(TAG, "fastBackward start");
        if (!isInPlaybackState()) {
            return;
        }
        int newPos = getCurrentPosition() - mFastForwardIncrement;
        if (newPos < 0) {
            newPos = 0;
        }
        seekTo(newPos);
        BFYLog.d(TAG, "fastBackward end");
    }

    @Override
    public void setVideoTitle(String title, boolean hasSubTitle) {
        BFYLog.d(TAG, "setVideoTitle,title=" + title + "--hasSubTitle=" + hasSubTitle);
        mMainTitle = title;
        mHasSubTitle = hasSubTitle;
        setPlayTitle();
    }

    /**
     * Builds the shown title and posts it to UIHandler, which passes it to the media controller.
     * With subtitles on, a space joins the parts ('Title' and 'Part 2' give 'Title Part 2'); a
     * null subtitle leaves the main title alone.
     */
    public void setPlayTitle() {
        String title = mMainTitle;
        if (mHasSubTitle) {
            String subTitle = mSubTitle == null ? "" : " " + mSubTitle;
            title = mMainTitle + subTitle;
        }
        if (mUiHandler != null) {
            mUiHandler.obtainMessage(UI_SET_TITLE, -1, -1, title).sendToTarget();
        }
    }

    /**
     * Always returns a reporter holding total length, current position and segment index, but
     * marks it invalid when the length or position is not positive or playback has not started.
     */
    @Override
    public Reporter getReporter() {
        BFYLog.d(TAG, "getReporter");
        Reporter reporter = new Reporter(mDuration, getCurrentPosition(), mCurrentIndex);
        if (mDuration <= 0 || getCurrentPosition() <= 0 || !isInPlaybackState()) {
            reporter.setValid(Reporter.STATE_INVALID);
        }
        return reporter;
    }

    /**
     * The new status view is shown at once while preparing (state 1) or seeking and hidden
     * otherwise, so it matches the current state without waiting for a message.
     */
    @Override
    public void setStatusController(StatusController controller) {
        mStatusController = controller;
        attachStatusController();
        if (mStatusController != null) {
            if (mCurrentState == 1
                    || mIsSeeking) {
                mStatusController.show();
            } else {
                mStatusController.hide();
            }
        }
    }

    @Override
    public void setPlayerController(PlayerController playerController) {
        mPlayerController = playerController;
    }

    @Override
    public void setPlaceHolder(PlaceHolder holder) {
        mPlaceHolder = holder;
    }

    /**
     * Raw player position, without the earlier segment durations or the factor of 1000 that
     * getCurrentPosition applies.
     */
    @Override
    public int getRealCurrentPosition() {
        return playerGetPosition();
    }

    /**
     * Returns -1 with no segment data, otherwise 1 if the segment is marked downloaded and 0 if
     * not; outside playback segment 0 is checked instead of mCurrentIndex.
     */
    @Override
    public int isCurrentDownload() {
        BFYLog.d(TAG, "isCurrentDownload start");
        if (mVideoData == null) {
            return -1;
        }
        if (mVideoData.size() < 1) {
            BFYLog.d(TAG, "isCurrentDownload,videos.size() < 1");
            return -1;
        }

        BFYLog.d(TAG, "isCurrentDownload,isInPlaybackState()=" + isInPlaybackState());
        int index = isInPlaybackState() ? mCurrentIndex : 0;
        BFYLog.d(TAG, "isCurrentDownload,index=" + index);
        VideoPlay videoPlay = mVideoData.get().get(index);
        mVideoData.release();
        BFYLog.d(TAG, "isCurrentDownload end," + videoPlay);
        return videoPlay != null && videoPlay.isDownload() ? 1 : 0;
    }

    private void attachStatusController() {

    }

    /**
     * The target becomes playing (3) first, so a later onPrepared or surfaceChanged can start even
     * when this call does nothing more. Without a surface it stops there, and outside playback
     * state it does nothing else, as when createMediaPlayer calls it at state 1.
     */
    @Override
    public void start() {
        BFYLog.d(TAG, "start,isInPlaybackState()=" + isInPlaybackState());
        mTargetState = 3;
        if (null == mSurfaceHolder) {
            BFYLog.d(TAG, "start,null == mSurfaceHolder");
            return;
        }
        if (isInPlaybackState()) {
            // A completed video is reopened from scratch instead of resumed.
            if (isPlayCompete()) {
                // 播放完毕，重新打开视频
                release(false);
                openVideo();
                return;
            }
            
            int total = playerGetTotalLength() * 1000;
            BFYLog.d(TAG, "start,playerGetTotalLength()1=" + (total));
            playerStart();
            total = playerGetTotalLength() * 1000; //需要重新取值
            BFYLog.d(TAG, "start,playerGetTotalLength()2=" + (total)+",mIsSeeking="+mIsSeeking+",isPlayCompete()="+isPlayCompete());
            // Only the length read after playerStart decides the status view: with no seek and a
            // positive length it is hidden at once and again through the delayed hideStatus;
            // otherwise showStatus keeps it up.
            if (!mIsSeeking && total > 0) {
                mStatusController.hide();
                hideStatus();
            } else {
                showStatus();
            }

            mCurrentState = 3;
            mSegmentState = 3;
            if (mMediaController != null) {
                mMediaController.startProgress();
            }
        }
    }

    /**
     * Only stops controller progress updates; the player and the states are left as they are.
     */
    public void onPauseSw() {
        BFYLog.d(TAG, "onPauseSw");
        if (mMediaController != null) {
            mMediaController.stopProgress();
        }
    }

    /**
     * Ignored while quitting. The player is paused only from a playback state that is not already
     * paused (4); the target becomes paused even outside playback, so a later onPrepared does not
     * start on its own.
     */
    @Override
    public void pause() {
        BFYLog.d(TAG, "pause");
        if (mQuitting) {
            BFYLog.d(TAG, "pause,mQuitting");
            return;
        }
        if (isInPlaybackState()) {
            BFYLog.d(TAG, "pause,isInPlaybackState");
            if (mCurrentState != 4) {
                BFYLog.d(TAG, "pause,mCurrentState != MediaPlayerConstant.STATE_PAUSED");
                playerPause();
                mCurrentState = 4;
                if (mMediaController != null) {
                    mMediaController.stopProgress();
                }
            }
        }
        mTargetState = 4;
        if (mPlayProxy != null) {
            mPlayProxy.setLastFromEvent(false);
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Total length of all segments, 0 until playPrepare has run.
     */
    @Override
    public int getDuration() {
        return getTotalDuration();
    }
    
    private int getTotalDuration() {
        return mDuration;
    }

    /**
     * While destroying it returns the saved mSeekWhenPrepared, after completion the total length,
     * in playback with no seek the durations of earlier segments plus the player position times
     * 1000, and otherwise the pending target mSeekTmp. At index 1, with segment 0 lasting 60000
     * and the player at 12, the result is 60000 + 12 * 1000 = 72000.
     */
    @Override
    public int getCurrentPosition() {
        if (mOnDestorying) {
            return mSeekWhenPrepared;
        }

        if (isPlayCompete()) {
            int duration1 = playerGetTotalLength() * 1000;
            int duration2 = getDuration();
            BFYLog.d(TAG, "getCurrentPosition,isPlayCompete,duration1=" + duration1 + ",duration2="
                    + duration2 + ",size=" + mVideoData.size());
            return duration2;
        }
        if (isInPlaybackState() && !mIsSeeking) {
            int pos = 0;
            int count = mVideoData.size();
            for (int i = 0; i < count; i++) {
                if (i == mCurrentIndex) {
                    pos += playerGetPosition() * 1000;
                    break;
                }
                
                if (i < mCurrentIndex) {
                    pos += mVideoData.getDuration(i);
                }
            }
            return pos;
        }
        return mSeekTmp;
    }

    private void hideMediaController() {
        BFYLog.d(TAG, "hideMediaController");
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    /**
     * In landscape (rotation 90 or 270) the surface takes the full display size, in portrait the
     * view's own size; nothing is applied unless both sides are positive, as before the view is
     * laid out.
     */
    private void executeSurfaceChanged() {
        BFYLog.d(TAG, "executeSurfaceChanged");
        int width = 0;
        int height = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            BFYLog.d(TAG, "executeSurfaceChanged,Surface.ROTATION_90 || Surface.ROTATION_270");
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            } else {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            BFYLog.d(TAG, "executeSurfaceChanged,widthPixels=" + dm.widthPixels + ",heightPixels="
                    + dm.heightPixels);

            // 横屏时，surface大小取屏幕尺寸
            width = dm.widthPixels;
            height = dm.heightPixels;

        } else {
            BFYLog.d(TAG, "executeSurfaceChanged,Surface.ROTATION_0 || Surface.ROTATION_180");
            width = getWidth();
            height = getHeight();
        }
        BFYLog.d(TAG, "executeSurfaceChanged,width=" + width + ",height=" + height);

        if (width > 0 && height > 0) {
            if (getHolder() != null) {
                getHolder().setFixedSize(width, height);
            }
            // The inherited onSurfaceChanged receives the same size that was fixed on the holder.
            onSurfaceChanged(width, height);
        }
    }

    /**
     * The target goes into both seek fields and the status view is shown even outside playback, so
     * onPrepared or surfaceChanged can apply mSeekWhenPrepared later. In playback,
     * findVideoByPosition supplies the segment index and position to use; a null result leaves the
     * seek pending.
     */
    @Override
    public void seekTo(int msec) {
        BFYLog.d(TAG, "seekTo,msec=" + msec + ",all duration=" + getDuration());
        BFYLog.d(TAG, "seekTo,mCurrentIndex==" + mCurrentIndex + ",videocount="
                + mVideoData.size());
        mIsSeeking = true;
        mSeekWhenPrepared = msec;
        mSeekTmp = msec;

        showStatus();

        if (isInPlaybackState()) {
            VideoPlay video = mPlayProxy.findVideoByPosition(msec);
            BFYLog.d(TAG, "seekTo," + video);
            if (video == null) {
                return;
            }

            long nSeekPos = video.getCurrentPosition();
            int nSeekIndex = video.getIndex();

            // Same segment: the player seeks by a per-mille value. With nSeekPos 45000 in a
            // segment of 180000, 45000 * 1000 / 180000 = 250; a zero duration gives 0, and
            // nSeekPos is a long so the product cannot overflow int.
            if (mCurrentIndex == nSeekIndex) {
                BFYLog.d(TAG, "seekTo,mCurrentIndex == nSeekIndex=" + mCurrentIndex);

                int duration = (int) video.getDuration();
                BFYLog.d(TAG, "seekTo,video.getDuration()=" + duration);

                if (nSeekPos > duration) {
                    nSeekPos = duration;
                }

                int percent = duration == 0 ? 0 : (int) (nSeekPos * 1000 / duration);

                BFYLog.d(TAG, "seekTo,start,nSeekPos=" + nSeekPos + ",percent=" + percent);
                playerSeekTo(percent);

                // 同一分段内已完成seek，清空mSeekWhenPrepared
                mSeekWhenPrepared = 0;

                BFYLog.d(TAG, "seekTo,end");
            } else {
                BFYLog.d(TAG, "seekTo,mCurrentIndex != nSeekIndex,mCurrentIndex=" + mCurrentIndex);
                mPlayerController.report();
                mVideoData.get().get(mCurrentIndex).setIsPlaying(false);
                mVideoData.release();

                mReceviveCompletion = false;
                mComplation = COMPLETION_MANUAL;
                mLastIndex = mCurrentIndex;
                mCurrentIndex = video.getIndex();
                changePlayVideo();
            }
        }
    }

    /**
     * Hides the status view after 500 ms; a later showStatus cancels a hide still pending.
     */
    @Override
    public void hideStatus() {
        BFYLog.d(TAG, "hideStatus");
        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage(UI_STATUS_CONTROLLER_HIDE);
            mUiHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Drops pending show and hide messages and shows after 350 ms. hideStatus does not cancel a
     * pending show, so showStatus followed at once by hideStatus ends shown at 350 ms and hidden
     * at 500 ms.
     */
    private void showStatus() {
        BFYLog.d(TAG, "showStatus");
        if (mUiHandler != null) {
            mUiHandler.removeMessages(UI_STATUS_CONTROLLER_HIDE);
            mUiHandler.removeMessages(UI_STATUS_CONTROLLER_SHOW);
            Message message = mUiHandler.obtainMessage(UI_STATUS_CONTROLLER_SHOW);
            mUiHandler.sendMessageDelayed(message, 350);
        }
    }

    void hidePlaceHolder() {
        BFYLog.d(TAG, "hidePlaceHolder");
        if (mPlaceHolder != null) {
            mPlaceHolder.hide();
        }
    }

    @Override
    public void onScreenOn() {
        BFYLog.d(TAG, "onScreenOn");
    }

    @Override
    public void onScreenOff() {
        BFYLog.d(TAG, "onScreenOff");
        mUserPresent = false;
    }

    @Override
    public void onUserPresent() {
        BFYLog.d(TAG, "onUserPresent");
        mUserPresent = true;
        resumeMediaPlayer();
    }

    /**
     * Called by onResumeWindow and onUserPresent. With the user present, a video in playback that
     * has not finished is started again; outside playback only the status view is shown.
     */
    void resumeMediaPlayer() {
        BFYLog.d(TAG, "resumeMediaPlayer,mUserPresent=" + mUserPresent);
        if (!mUserPresent) {
            return;
        }
        if (isInPlaybackState()) {
            BFYLog.d(TAG, "resumeMediaPlayer,isPlayCompete=" + isPlayCompete());
            if (!isPlayCompete()) {
                start();
            }
        } else {
            BFYLog.d(TAG, "resumeMediaPlayer,not isInPlaybackState()");
            showStatus();
        }
    }

    /**
     * An uninitialized player or the paused state (4) never counts; prepared (2), playing (3) and
     * a running seek do.
     */
    @Override
    public boolean isPlaying() {
        if (!mPlayerInitilized) {
            return false;
        }
        if (mCurrentState == 4) {
            return false;
        }
        if (mCurrentState == 3
                || mCurrentState == 2
                || mIsSeeking) {
            return true;
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        playerSetVolume(leftVolume, rightVolume);
    }

    /**
     * All three capability flags are false until the first onPrepared and stay true afterwards.
     */
    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public void showPlaceHolder() {
        BFYLog.d(TAG, "showPlaceHolder,(null==mUiHandler)=" + (null == mUiHandler));
        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessage(UI_PLACEHOLDER_SHOW);
        }
    }

    /**
     * True between surfaceChanged and surfaceDestroyed; surfaceCreated sets the holder only when
     * it opens the video.
     */
    @Override
    public boolean isSurfaceValid() {
        if (mSurfaceHolder != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 without changing anything for an index outside mVideoData or a negative position,
     * 0 otherwise. It takes the total length, marks the segment as playing, stores pos as the seek
     * for onPrepared and releases the current player.
     */
    @Override
    public int playPrepare(int videoIndex, int pos) {
        BFYLog.d(TAG, "playPrepare,mCurrentIndex=" + mCurrentIndex + ",videoIndex=" + videoIndex
                + ",pos=" + pos);

        if (videoIndex < 0 || videoIndex >= mVideoData.size() || pos < 0) {
            return -1;
        }

        mDuration = mVideoData.getDuration();
        VideoPlay videoHolder = mVideoData.get().get(videoIndex);
        mVideoData.release();
        videoHolder.setIsPlaying(true);
        BFYLog.d(TAG, "playPrepare," + videoHolder);
        if (pos > 0) {
            mSeekWhenPrepared = pos;
        } else {
            mSeekWhenPrepared = 0;
        }
        BFYLog.d(TAG, "playPrepare,mSeekWhenPrepared=" + mSeekWhenPrepared + ",mDuration="
                +mDuration);

        // 这里释放
        release(false);
        BFYLog.d(TAG, "playPrepare,mComplationCallback=" + mComplationCallback);
        // When release has set mComplationCallback, the PlayerController call is left to
        // playerCallbackOnCompletion, which makes it with mCurrentIndex and mSeekWhenPrepared;
        // otherwise the controller is asked here.
        if (!mComplationCallback) {
            if (mPlayerController != null) {
                mPlayerController.playPrepare(videoIndex, pos);
            }
        } else {
            BFYLog.d(TAG, "playPrepare,need mComplationCallback");
        }
        return 0;
    }

    /**
     * Picks the segment URI (getQSTP() when isFromP2p() holds, the video path otherwise), arms
     * createMediaPlayer and sends 413 so UIHandler can force new surface callbacks;
     * mSurfaceRecreate remembers whether no surface existed at this moment.
     */
    @Override
    public void executePlay(int videoIndex, long pos) {
        BFYLog.d(TAG, "executePlay,videoIndex=" + videoIndex + ",pos=" + pos);
        VideoPlay videoHolder = mVideoData.get().get(videoIndex);
        mVideoData.release();
        videoHolder.setIsPlaying(true);
        if(videoHolder.isFromP2p()) {
            mUri = Uri.parse(videoHolder.getQSTP());
        } else {
            mUri = Uri.parse(videoHolder.getVideoPath());
        }
        mSurfaceRecreate = (null == mSurfaceHolder);
        createMediaPlayer = true;
        BFYLog.d(TAG, "executePlay,(null == mSurfaceHolder)=" + mSurfaceRecreate + ",mUri====="
                + mUri);
        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessage(413);
        }
    }

    @Override
    public Context getControlContext() {
        return getContext();
    }

    /**
     * Once set, pause, orientationChanged, surfaceChanged, onPrepared, postPlayComplete and the
     * completion callback skip their work, and getBufferRate returns 0.
     */
    @Override
    public void setQuit(boolean quit) {
        BFYLog.d(TAG, "setQuit,quit=" + quit);
        mQuitting = quit;
    }

    /**
     * Returns the PlayProxy speed for the current segment's getQstp value divided by 1024 (2048
     * gives 2.0), and 0 while quitting or destroying, without a proxy, or without a valid current
     * index.
     */
    @Override
    public float getBufferRate() {
        if (!mOnDestorying && !mQuitting) {
            if (mPlayProxy != null && mVideoData.size() >= 1) {
                if (mCurrentIndex >= 0 && mCurrentIndex < mVideoData.size()) {
                    return mPlayProxy.getPlaySpeed(mVideoData.getQstp(mCurrentIndex)) / 1024f;
                }
            }
        }
        return 0f;
    }

    /**
     * UI控制, mSurfaceHolder 创建后
     */

    private void openVideo() {
        // Opens only with a URI, a surface and a proxy whose isPlayValid holds; otherwise it
        // returns and waits for a later call from UIHandler message 301, from start after
        // completion, or from a surface callback.
        BFYLog.d(TAG, "openVideo start");

        if (mUri == null || null == mSurfaceHolder || mPlayProxy == null || !mPlayProxy.isPlayValid()) {
            return;
        }

        // The first open after onStopWindow only clears the flag and hides the status view.
        if (mMediaPlayerReCreate) {
            BFYLog.d(TAG, "openVideo,mMediaPlayerReCreate");
            mMediaPlayerReCreate = false;
            mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_HIDE);
            return;
        }
        // An initialized player is never created a second time.
        if (mPlayerInitilized) {
            BFYLog.d(TAG, "openVideo,mPlayerInitilized");
            return;
        }
        createMediaPlayer();
        BFYLog.d(TAG, "openVideo end");
    }

    /**
     * 创建播放底层PLAYER之前的预准备工作
     */
    private void createMediaPlayer() {
        // Marks the player initialized first, so openVideo returns early until release clears the
        // flag; the data source comes from PlayProxy.getVideoPath, not from mUri.
        BFYLog.d(TAG, "createMediaPlayer start");
        mPlayerInitilized = true;
        String videoPath = null;
        if(mPlayProxy != null) {
            videoPath = mPlayProxy.getVideoPath();
        } else {
            videoPath = "valid path";
        }
        
        BFYLog.d(TAG, "createMediaPlayer,videoPath=" + videoPath);
        playerSetDataSource(videoPath);
        
        // State 1 keeps isInPlaybackState false, so start() below only records the playing target
        // and onPrepared performs the real start.
        mCurrentState = 1;
        mSegmentState = 1;
        attachMediaController();
        playerPrepare();
        start();
        BFYLog.d(TAG, "createMediaPlayer end");
    }

    /**
     * With no initialized player it only clears mComplationCallback. Otherwise mComplationCallback
     * becomes true unless the segment had finished, completion is disarmed, the player is stopped
     * and released, and the states go back to idle unless a seek is running; the target state is
     * cleared only for cleartargetstate, as in stopPlayback.
     */
    private void release(boolean cleartargetstate) {
        BFYLog.d(TAG, "release start,mPlayerInitilized=" + mPlayerInitilized);
        if (!mPlayerInitilized) {
            mComplationCallback = false;
            return;
        }
        
        if (mSegmentState == STATE_PLAYBACK_COMPLETED) {
            mComplationCallback = false;
            BFYLog.d(TAG, "release,mSegmentState == STATE_PLAYBACK_COMPLETED,mComplationCallback=" + mComplationCallback);
        } else {
            mComplationCallback = true;
            BFYLog.d(TAG, "release,mSegmentState == " + mSegmentState + ",mComplationCallback=" + mComplationCallback);
        }
        mReceviveCompletion = false;
        // mSegmentState takes the current state; while seeking this copy is what remains.
        mSegmentState = mCurrentState;
        playerStop();
        playerRelease();
        if (!mIsSeeking) {
            mCurrentState = 0;
            mSegmentState = 0;
            if (cleartargetstate) {
                mTargetState = 0;
            }
        }
        mPlayerInitilized = false;
        BFYLog.d(TAG, "release end");
    }

    /**
     * Runs on mHandler after an armed completion. A manual segment switch is ignored here; the end
     * of the last segment posts completion, any other moves on to the next segment.
     */
    private void onCompletion() {
        BFYLog.d(TAG, "onCompletion,(mComplation == MediaPlayerConstant.COMPLETION_MANUAL)=" + (mComplation == COMPLETION_MANUAL));
        if (mComplation == COMPLETION_MANUAL) {
            return;
        }

        boolean bAllEnd = isAllVideoEnd();
        if (bAllEnd) {
            BFYLog.d(TAG, "onCompletion,allComplete");
            postPlayComplete();
        } else {
            BFYLog.d(TAG, "onCompletion,not allComplete");
            changePlayVideo();
        }
    }
    
    /**
     * Skipped while quitting or destroying. Both states become completed and a report is sent at
     * once, while PlayCompleteEvent goes to the EventBus 500 ms later with the total length and
     * the position read at that time.
     */
    protected void postPlayComplete() {
        BFYLog.d(TAG, "postPlayComplete,start");
        if (mQuitting || mOnDestorying) {
            return;
        }
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        mPlayerController.report();
        // 延时发送播放完成事件
        postDelayed(new Runnable() {

            @Override
            public void run() {
                int pos = getCurrentPosition();
                BFYLog.d(TAG, "postPlayComplete,mDuration=" + mDuration + ",pos=" + pos);
                
                PlayCompleteEvent cmd = new PlayCompleteEvent(mDuration, pos);
                EventBus.getDefault().post(cmd);
            }
        }, 500);
        BFYLog.d(TAG, "postPlayComplete,end");
    }

    /**
     * <p>
     * 连续播放&&播放模式切换
     */
    private void changePlayVideo() {
        // Automatic mode stops at the last segment; otherwise it reports, unmarks the current
        // segment, saves the position and prepares the next index from it. Manual mode prepares
        // mCurrentIndex, already set by seekTo, at mSeekWhenPrepared, then returns to automatic.
        if (mComplation == COMPLETION_AUTO) {
            // 本地,在线连续播放
            BFYLog.d(TAG, "changePlayVideo,mComplation == COMPLETION_AUTO");
            if (mCurrentIndex >= mVideoData.size() - 1) {
                BFYLog.d(TAG, "changePlayVideo,mCurrentIndex=" + mCurrentIndex
                        + ",mVideos.size()=" + mVideoData.size());
                return;
            }

            // 报告停止状态
            mPlayerController.report();

            mVideoData.get().get(mCurrentIndex).setIsPlaying(false);
            mVideoData.release();

            mLastIndex = mCurrentIndex;
            mSeekWhenPrepared = getCurrentPosition();
            mCurrentIndex++;
            playPrepare(mCurrentIndex, mSeekWhenPrepared);
        } else {
            BFYLog.d(TAG, "changePlayVideo,mComplation == COMPLETION_MANUAL");
            playPrepare(mCurrentIndex, mSeekWhenPrepared);
            mComplation = COMPLETION_AUTO;
        }
    }

    /**
     * True only in automatic mode when the last segment is the one marked playing; an empty list
     * returns false before get() is called.
     */
    public boolean isAllVideoEnd() {
        if (mVideoData.size() < 1) {
            return false;
        }

        boolean isEnd = mComplation == COMPLETION_AUTO
                && mVideoData.get().get(mVideoData.size() - 1).isPlaying();
        mVideoData.release();
        return isEnd;
    }

    /**
     * 正式开始播放
     *
     * <p>
     * 1. 隐藏placeholder 2. 更改play状态为可播放状态 3. 设置播放宽度高度 4. 判断UI 5.
     * play||pause切换
     */
    private void onPrepared() {
        // Runs on mHandler and is ignored while destroying or quitting. The size used is the
        // view's own width and height, and a pending mSeekWhenPrepared is sought now that state 2
        // already counts as playback.
        BFYLog.d(TAG, "onPrepared");
        if (mOnDestorying || mQuitting) {
            return;
        }

        mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_HIDE);
        // hide place holder
        hidePlaceHolder();

        mCurrentState = 2;
        mSegmentState = 2;

        mCanPause = true;
        mCanSeekBack = true;
        mCanSeekForward = true;

        if (mMediaController != null) {
            mMediaController.setEnabled(true);
        }
        mVideoWidth = getWidth();
        mVideoHeight = getHeight();

        int seekToPosition = mSeekWhenPrepared;

        BFYLog.d(TAG, "onPrepared,mSeekWhenPrepared=" + mSeekWhenPrepared);
        if (seekToPosition > 0) {
            seekTo(seekToPosition);
        }

        // If the view size differs from the surface, nothing starts here; surfaceChanged starts
        // playback later once w and h equal mVideoWidth and mVideoHeight and the target is 3.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            BFYLog.d(TAG, "onPrepared,mSurfaceWidth=" + mSurfaceWidth + ",mVideoWidth=" + mVideoWidth
                    + ",mSurfaceHeight=" + mSurfaceHeight + ",mVideoHeight=" + mVideoHeight);
            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (mTargetState == 3) {
                    BFYLog.d(TAG, "onPrepared,mTargetState == STATE_PLAYING");
                    start();
                    if (mMediaController != null) {
                        mMediaController.show();
                    }
                } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                    if (mMediaController != null) {
                        // Show the media controls when we're paused into
                        // a video and make 'em stick.
                        mMediaController.show(0);
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (mTargetState == 3) {
                start();
            }
        }
    }

    /**
     * 播放途中遇到分辨率切换
     */
    private void onVideoSizeChanged() {
        // Refits the holder to the view size and, while seeking, checks whether the player has
        // reached mSeekTmp.
        mVideoWidth = getWidth();
        mVideoHeight = getHeight();

        BFYLog.d(TAG, "onVideoSizeChanged,mVideoWidth=" + mVideoWidth + ",mVideoHeight="
                + mVideoHeight + ",mIsSeeking=" + mIsSeeking);

        if (getHolder() != null) {
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }

        if (mIsSeeking) {
            // With mCurrentIndex 2, two earlier segments of 60000 each and the player at 5, now =
            // 5000 + 120000 = 125000, which ends a seek to 124000.
            int now = playerGetPosition() * 1000;
            for (int i = 0; i < mCurrentIndex; i++) {
                now += mVideoData.getDuration(i);
            }
            BFYLog.d(TAG, "getCurrentPosition,now=" + now + ",mSeekTmp=" + mSeekTmp);
            // The seek counts as done once the position on the whole list reaches the requested
            // target, both in milliseconds.
            if (now >= mSeekTmp) {
                mIsSeeking = false;
                mSeekTmp = 0;

                executeSurfaceChanged();
                hideStatus();
            }
        }
    }

    /**
     * All three states become -1, so isInPlaybackState returns false; the player itself is not
     * released here.
     */
    private void onError() {
        mCurrentState = -1;
        mSegmentState = -1;
        mTargetState = -1;

        if (mMediaController != null) {
            mMediaController.hide();
        }
    }
 
    /**
     * Opens the video only while createMediaPlayer is armed; otherwise the holder is stored later
     * by surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        BFYLog.d(TAG, "surfaceCreated,createMediaPlayer=" + createMediaPlayer);
        if (createMediaPlayer) {
            createMediaPlayer(holder);
        }
    }

    /**
     * With the holder cleared, start returns early and isSurfaceValid is false until the next
     * surfaceChanged.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        BFYLog.d(TAG, "surfaceDestroyed");
        mSurfaceHolder = null;
    }

    /**
     * Ignored while destroying or quitting. The holder and size are always stored; then either the
     * armed video is opened or, when the target is playing and the surface matches the size
     * recorded in onPrepared, the pending seek is applied and playback starts.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        if (mOnDestorying || mQuitting) {
            return;
        }

        mSurfaceHolder = holder;

        mSurfaceWidth = w;
        mSurfaceHeight = h;

        BFYLog.d(TAG, "surfaceChanged,format=" + format + ",mSurfaceWidth=" + mSurfaceWidth
                + ",mSurfaceHeight=" + mSurfaceHeight + ",mVideoWidth=" + mVideoWidth
                + ",mVideoHeight=" + mVideoHeight);

        boolean isValidState = (mTargetState == 3);
        boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
        BFYLog.d(TAG, "surfaceChanged,isValidState=" + isValidState + ",hasValidSize=" + hasValidSize + ",createMediaPlayer=" + createMediaPlayer);

        if (createMediaPlayer) {
            createMediaPlayer(holder);
        } else if (isValidState && hasValidSize) {
            BFYLog.d(TAG, "surfaceChanged,mSeekWhenPrepared=" + mSeekWhenPrepared);
            if (mSeekWhenPrepared > 0) {
                seekTo(mSeekWhenPrepared);
            }
            start();
        }
    }

    /**
     * Disarms the flag before openVideo so the other surface callback does not open the video
     * again.
     */
    private void createMediaPlayer(SurfaceHolder holder) {
        createMediaPlayer = false;
        mSurfaceHolder = holder;
        openVideo();
    }

    /**
     * These methods set flags and post to mHandler; the handling in onPrepared, onCompletion,
     * onVideoSizeChanged and onError runs on the thread that built mHandler.
     */
    IStromVideoCallbackReciver mStromcallback = new IStromVideoCallbackReciver() {
        @Override
        public void playerCallbackOnError(int ErrID, String Description) {
            BFYLog.d(TAG, "Error: " + ErrID + "," + Description);
            mHandler.sendEmptyMessage(CALLBACK_ONERROR);
        }

        @Override
        public void playerCallbackOnCompletion() {
            BFYLog.d(TAG, "playerCallbackOnCompletion");
            if (mOnDestorying || mQuitting) {
                return;
            }

            BFYLog.d(TAG, "playerCallbackOnCompletion,mComplationCallback=" + mComplationCallback
                    + ",mReceviveCompletion=" + mReceviveCompletion);
            // Any completion counts as the player being gone, so isInPlaybackState is false before
            // either path below.
            mPlayerInitilized = false;
            // Deferred preparation from playPrepare: PlayerController prepares the chosen index
            // now, and completion is armed for it.
            if (mComplationCallback) {
                BFYLog.d(TAG, "playerCallbackOnCompletion,mComplationCallback");
                mReceviveCompletion = true;
                mComplationCallback = false;
                if (mPlayerController != null) {
                    mPlayerController.playPrepare(mCurrentIndex, mSeekWhenPrepared);
                }
                return;
            }

            // Only an armed completion marks the segment finished and posts to mHandler; an
            // unarmed one only arms the next.
            if (mReceviveCompletion) {
                mSegmentState = STATE_PLAYBACK_COMPLETED;
                BFYLog.d(TAG, "playerCallbackOnCompletion,send CALLBACK_ONCOMPLETION msg");
                mHandler.sendEmptyMessage(CALLBACK_ONCOMPLETION);
            }
            mReceviveCompletion = true;
        }

        @Override
        public void playerCallbackOnPrepare() {
            BFYLog.d(TAG, "playerCallbackOnPrepare");
            if (mOnDestorying) {
                return;
            }
            mHandler.sendEmptyMessage(CALLBACK_ONPREPARE);
        }

        @Override
        public void playerCallbackOnInfo() {
        }

        @Override
        public void playerCallbackOnVideoSizeChanged() {
            BFYLog.d(TAG, "playerCallbackOnVideoSizeChanged");
            if (mOnDestorying) {
                return;
            }
            mHandler.sendEmptyMessage(CALLBACK_VIDEO_SIZE_CHANGED);
        }

        // Ends any seek, arms completion, refits the surface and hides the status view, then
        // reports the first frame to PlayerController.
        @Override
        public void playerReadytoPlay() {
            BFYLog.d(TAG, "playerReadytoPlay,currentPosition=" + playerGetPosition() * 1000);
            
            mReceviveCompletion = true;
            mIsSeeking = false;
            mSeekTmp = 0;

            executeSurfaceChanged();
            hideStatus();
            mPlayerController.firstFrameReport();
        }

        @Override
        public void playerVideoCacheStart() {
            BFYLog.d(TAG, "playerVideoCacheStart");
            showStatus();
        }

        // End of buffering also ends a pending seek, as playerReadytoPlay does.
        @Override
        public void playerVideoCacheComplete() {
            BFYLog.d(TAG, "playerVideoCacheComplete");
            mIsSeeking = false;
            mSeekTmp = 0;
            hideStatus();
        }

    };

    /**
     * Message codes posted by mStromcallback to mHandler.
     */
    private static final int CALLBACK_VIDEO_SIZE_CHANGED = 0;
    private static final int CALLBACK_ONPREPARE = 1;
    private static final int CALLBACK_ONCOMPLETION = 2;
    private static final int CALLBACK_ONERROR = 3;

    /**
     * Built with new Handler() during construction, so it uses the Looper of the thread
     * constructing the view; each code maps to one handler method.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLBACK_VIDEO_SIZE_CHANGED: {
                    onVideoSizeChanged();
                }
                    break;
                case CALLBACK_ONPREPARE: {
                    onPrepared();
                }
                    break;
                case CALLBACK_ONCOMPLETION: {
                    onCompletion();
                }
                    break;
                case CALLBACK_ONERROR: {
                    onError();
                }
                    break;
                default:
                    break;
            }
        }
    };
    private UIHandler mUiHandler;
    /**
     * True when executePlay ran with no surface; message 413 skips the visibility toggle if a
     * surface has arrived since.
     */
    private boolean mSurfaceRecreate;

    //播放完毕后 、网络错误 、或者发生播放器错误时，均按后退键，不显示媒体控制器。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu and call keys always go straight to super. In playback with a controller,
        // play/pause and headset hook toggle playback and stop pauses, all three consumed; volume
        // keys show the controller with timeout 360000 and forward the key, soft-left shows it,
        // and these still reach super.
        BFYLog.d(TAG, "onKeyDown,keyCode=" + keyCode);
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mMediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                BFYLog.d(TAG, "onKeyDown,KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                if (isPlaying()) {
                    pause();
                    mMediaController.show();
                } else {
                    start();
                    mMediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (isInPlaybackState()) {
                    BFYLog.d(TAG, "onKeyDown,KeyEvent.KEYCODE_MEDIA_STOP");
                    pause();
                    mMediaController.show();
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                mMediaController.show(360000);
                mMediaController.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
                mMediaController.show();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Carries view work for this class and for callers of the public sendEmptyMessage: 301 opens
     * the video, 413 forces surface recreation, 414 hides the status view, and the UI_ codes drive
     * placeholder, status view and title, with each placeholder or controller checked for null.
     */
    static class UIHandler extends WeakReferenceHandler<VideoViewStromSw> {

        public UIHandler(VideoViewStromSw reference) {
            super(reference);
        }

        public UIHandler(VideoViewStromSw reference, Looper looper) {
            super(reference, looper);
        }

        @Override
        protected void handleMessage(VideoViewStromSw reference, Message msg) {
            int what = msg.what;
            BFYLog.d(reference.TAG, "UIHandler,what=" + what);
            if (what == 301) {
                BFYLog.d(reference.TAG, "UIHandler,PROXY_OPEN_VIDEO");
                reference.openVideo();
            } else if (what == 413) {
                BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_INVISIBLE_VISIBLE,reference.mSurfaceRecreate=" + reference.mSurfaceRecreate);
                // recreate is false only when executePlay found no surface and one has appeared
                // since, meaning a surface callback already ran with the flag armed; otherwise
                // hiding and showing the view makes its surface be destroyed and created again, so
                // the callbacks open the new URI.
                boolean recreate = !(reference.mSurfaceRecreate && reference.mSurfaceHolder != null);
                BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_INVISIBLE_VISIBLE,recreate=" + recreate);
                if (!recreate) {
                    return;
                }
                reference.setVisibility(View.INVISIBLE);
                reference.setVisibility(View.VISIBLE);
            } else if (what == 414) {
                reference.hideStatus();
            } else if (what == UI_PLACEHOLDER_SHOW) {
                BFYLog.d(reference.TAG, "UIHandler,UI_PLACEHOLDER_SHOW");
                if (reference.mPlaceHolder != null) {
                    reference.mPlaceHolder.show();
                }
            } else if (what == UI_PLACEHOLDER_HIDE) {
                BFYLog.d(reference.TAG, "UIHandler,UI_PLACEHOLDER_HIDE");
                if (reference.mPlaceHolder != null) {
                    reference.mPlaceHolder.hide();
                }
            } else if (what == UI_STATUS_CONTROLLER_SHOW) {
                BFYLog.d(reference.TAG, "UIHandler,UI_STATUS_CONTROLLER_SHOW");
                if (reference.mStatusController != null) {
                    reference.mStatusController.show();
                }
            } else if (what == UI_STATUS_CONTROLLER_HIDE) {
                BFYLog.d(reference.TAG, "UIHandler,UI_STATUS_CONTROLLER_HIDE");
                if (reference.mStatusController != null) {
                    reference.mStatusController.hide();
                }
            } else if (what == UI_SET_TITLE) {
                BFYLog.d(reference.TAG, "UIHandler,UI_SET_TITLE");
                if (reference.mMediaController != null) {
                    reference.mMediaController.setTitle((String) msg.obj);
                }
            } else if (what == UI_P2P_START_FAILURE) {
                BFYLog.d(reference.TAG, "UIHandler,UI_P2P_START_FAILURE");
            } else if (what == UI_P2P_INIT_FAILURE) {
                BFYLog.d(reference.TAG, "UIHandler,UI_P2P_INIT_FAILURE");
            }
        }
    }

    @Override
    public int getSeekPosition() {
        return mSeekWhenPrepared;
    }

    /**
     * Sets both the restore position and the seek target, so getCurrentPosition reports it before
     * playback starts.
     */
    @Override
    public void setSeekPosition(int seekPos) {
        mSeekWhenPrepared = seekPos;
        mSeekTmp = seekPos;
    }

    @Override
    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    @Override
    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    @Override
    public void setTargetState(int state) {
        mTargetState = state;
    }

    @Override
    public void setLastIndex(int lIndex) {
        mLastIndex = lIndex;
    }

    @Override
    public void setCurrentIndex(int cIndex) {
        mCurrentIndex = cIndex;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void setIsSeeking(boolean seeking) {
        mIsSeeking = seeking;
    }

    @Override
    public void setFirstVideo(boolean first) {
        mFirstVideo = first;
    }

    @Override
    public void setReceiveCompletion(boolean canReceive) {
        BFYLog.d(TAG, "setReceiveCompletion,canReceive=" + canReceive);
        mReceviveCompletion = canReceive;
    }

    @Override
    public void sendEmptyMessage(int what) {
        BFYLog.d(TAG, "sendEmptyMessage,what=" + what);
        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessage(what);
        }
    }

    @Override
    public void setVideoUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public void setPlayProxy(PlayProxy playProxy) {
        mPlayProxy = playProxy;
    }

    @Override
    public void setVideoMetadata(VideoMetaData data) {
        mVideoData = data;
    }

    /**
     * With the flag cleared, a later release only clears mComplationCallback, and
     * isInPlaybackState returns false.
     */
    @Override
    public void stopPlaybackPrepare() {
        BFYLog.d(TAG, "stopPlaybackPrepare");
        mPlayerInitilized = false;
    }

    @Override
    public void keycodeHome() {
        BFYLog.d(TAG, "keycodeHome");
    }
}
