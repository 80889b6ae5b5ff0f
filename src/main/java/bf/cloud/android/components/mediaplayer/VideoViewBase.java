/*
 * Abstract SurfaceView player that plays a video split into indexed segments held in a
 * VideoMetaData, and carries the state shared with the attached player, media and status
 * controllers. It tracks the current and target play states, the current and previous segment
 * index, and the seek position to apply once the next segment is prepared. When a segment
 * finishes, onCompletion either ends playback through postPlayComplete, which posts a
 * PlayCompleteEvent on the EventBus, or moves to the next segment through changePlayVideo and
 * playPrepare. Every read of the segment list is bracketed by mVideoData.get() and a matching
 * release().
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import bf.cloud.android.components.mediaplayer.entities.Reporter;
import bf.cloud.android.components.mediaplayer.entities.VideoMetaData;
import bf.cloud.android.components.mediaplayer.entities.VideoPlay;
import bf.cloud.android.components.mediaplayer.placeholder.PlaceHolder;
import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.components.mediaplayer.util.SparseArray;
import bf.cloud.android.events.PlayCompleteEvent;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.modules.log.BFYLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 具备播放、暂停、停止、Seek主要框架
 *
 */
public abstract  class VideoViewBase extends SurfaceView implements MediaController.MediaPlayerControl,
                                                                    PlayerController.PlayerViewControl {
    private String TAG = VideoViewBase.class.getSimpleName();

    /**
     * Set through setVideoUri and cleared by onCompletion once the last segment has completed.
     */
    protected Uri mUri;
    protected Map<String, String> mHeaders;

    // 0: idle
    protected int mCurrentState = 0;
    protected int mTargetState = 0;

    // All the stuff we need for playing and showing a video
    protected boolean mIsSeeking;
    /**
     * isSurfaceValid reports only whether this field is non-null.
     */
    SurfaceHolder mSurfaceHolder = null;
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;
    protected int mCurrentBufferPercentage;
    protected int mSeekWhenPrepared = -1; // recording the seek position while preparing
    protected boolean mCanPause;
    protected boolean mCanSeekBack;
    protected boolean mCanSeekForward;

    MediaPlayer.OnErrorListener mOnErrorListener;
    protected String mMainTitle;
    protected String mSubTitle;
    protected boolean mHasSubTitle;


    /**
     * Index of the segment played before the current one; changePlayVideo copies mCurrentIndex
     * here before advancing.
     */
    protected int mLastIndex = -1;
    /**
     * Index into the segment list from mVideoData; -1 means no segment is selected, which makes
     * getBufferRate return 0.
     */
    protected int mCurrentIndex = -1;
    protected int mFastForwardIncrement = 30000;
    protected PlayerEvent mPlayerEvent;
    protected PlayProxy mPlayProxy;
    protected boolean mQuitting;
    protected boolean mQuitSuccess;
    protected boolean mOnDestorying;
    protected boolean mMediaPlayerReCreate;

    /**
     * Reset to true by onStopWindow together with mMediaPlayerReCreate.
     */
    boolean createMediaPlayer = true;
    protected boolean mFirstVideo = true;
    /**
     * Gate for onCompletion: a completion that arrives while this is false is dropped.
     */
    protected boolean mReceviveCompletion;
    // 500: automatic completion mode
    protected int mComplation = 500;
    /**
     * Written together with mSeekWhenPrepared by setSeekPosition, but it is not cleared when
     * changePlayVideo overwrites mSeekWhenPrepared.
     */
    protected int mSeekTmp = -1;
    protected boolean mOnPauseQuitted;
    protected boolean mUserPresent = true;
    protected PlayerController mPlayerController;
    protected StatusController mStatusController;
    protected MediaController mMediaController;
    protected PlaceHolder mPlaceHolder;

    /**
     * Shared segment list; methods here call get() to borrow the SparseArray and release() when
     * they are done with it, on every return path.
     */
    protected VideoMetaData mVideoData;

    /**
     * Returned by getDuration and passed into both the Reporter and the PlayCompleteEvent; a value
     * of 0 or less marks a report invalid.
     */
    protected int mDuration;

    /**
     * Unlike the attribute-set constructor, this one does not run init(), so focus and surface
     * type keep their defaults.
     */
    public VideoViewBase(Context context) {
        super(context);
    }

    /**
     * The only constructor that calls init(), which is the path taken when the view is inflated
     * from XML.
     */
    public VideoViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        BFYLog.d(TAG, "VideoViewBase(context,attrs)");
        init();
    }

    /**
     * Like the single-argument constructor, this one also skips init().
     */
    public VideoViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

        @Override
        public void prepare() {
        }

        /**
         * Stored by onDecodeDestroy and not otherwise read in this class.
         */
        PlayerController.DecodeDestoryLisnter mDestoryLisnter;

        @Override
        public void onDecodeDestroy(PlayerController.DecodeDestoryLisnter lisnter) {
            mDestoryLisnter = lisnter;
        }

        /**
         * Resets the video size and both play states to 0 (idle) and makes the view able to take
         * focus, including from touch.
         */
        public void init() {
            mVideoWidth = 0;
            mVideoHeight = 0;
            setFocusable(true);// 能被焦点找到
            setFocusableInTouchMode(true);// 表示该控件可以用触摸调用grab Focus，否则只能设置请求焦点
            requestFocus();// 用来在具有多个可获取焦点的控件中选择一个显示焦点高亮。

            // 播放状态设置为闲置模式
            mCurrentState = 0;
            mTargetState = 0;

            // Push-buffer type is what older Android releases require for a surface fed by a media
            // decoder; newer releases set it automatically and ignore the call.
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public boolean isSurfaceValid() {
            return mSurfaceHolder != null;
        }

        /** 输入层取得当前的缓冲百分比。 */
        @Override
        public int getBufferPercentage() {
                // A negative value is clamped to 0 and written back to the field, so later reads
                // also see 0.
                if (mCurrentBufferPercentage <= 0) {
                        mCurrentBufferPercentage = 0;
                }

                return mCurrentBufferPercentage;
        }



        /** 转成为 kb 的单位; */
        @Override
        public float getBufferRate() {
                float fKBSpeed = 0F;
                // Returns 0 while quitting or being destroyed, or while no segment is selected.
                if (!mOnDestorying && !mQuitting) {
                        if (mCurrentIndex >= 0) {
                                int size = mVideoData.size();
                                if (size >= 1 && mCurrentIndex < size) {
                                        // The proxy speed for the current segment's stream is
                                        // divided by 1024; for example, a speed of 3072 gives 3.0.
                                        fKBSpeed = mPlayProxy.getPlaySpeed(mVideoData.getQstp(mCurrentIndex)) / 1024.0F;
                                } else {
                                        mVideoData.release();
                                }
                        }
                }

                return fKBSpeed;

        }



        @Override
        public boolean isPlayCompete() {
                // True once postPlayComplete has run, until something calls setCurrentState with
                // another state.
                if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
                        return true;
                }
                return false;
        }

        @Override
        public int isCurrentDownload() {
                BFYLog.v(TAG, "isCurrentDownload start");

                // -1 means unknown (no metadata or an empty list), 1 means the chosen segment is
                // downloaded, 0 means it is not or has no entry.
                int download = -1;
                if (mVideoData == null) {
                    return download;
                }
                if (mVideoData == null) {
                    return download;
                }
                SparseArray<VideoPlay> videos = mVideoData.get();
                if (videos.size() < 1) {
                    BFYLog.v(TAG, "isCurrentDownload,videos.size() < 1");
                    mVideoData.release();
                    return download;
                }
                BFYLog.v(TAG, "isCurrentDownload,isInPlaybackState()=" + isInPlaybackState());
                // Outside a playback state mCurrentIndex may not be set yet, so the first segment
                // is checked instead.
                int index = isInPlaybackState() ? mCurrentIndex : 0;
                BFYLog.v(TAG, "isCurrentDownload,index=" + index);
                VideoPlay videoPlay = videos.get(index);
                mVideoData.release();
                BFYLog.v(TAG, "isCurrentDownload end," + videoPlay);
                // The SparseArray can return null for a missing index, which counts as not
                // downloaded (0).
                return videoPlay != null && videoPlay.isDownload() ? 1 : 0;


                }

        @Override
        public boolean isLocalResource() {
            BFYLog.v(TAG, "isLocalResource");
            // Both -1 (unknown) and 0 give false.
            if (isCurrentDownload() == 1) {
                return true;
            }
            return false;
        }

        /**
         * Returns false for an empty list. Otherwise true only in automatic mode (500) while the
         * last segment is flagged as playing; for example, with three segments, index 2 playing
         * gives true, index 1 playing gives false.
         */
        protected boolean isAllVideoEnd() {
                boolean isEnd = false;
                SparseArray<VideoPlay> videos = mVideoData.get();
                int size = videos.size();
                if (size < 1) {
                    mVideoData.release();
                    return isEnd;
                }
                isEnd = mComplation == 500 && videos.get(size - 1).isPlaying();
                mVideoData.release();
                return isEnd;
        }

        /**
         * Marks state and target as STATE_PLAYBACK_COMPLETED before reporting, so isPlayCompete()
         * already returns true while the event is still pending.
         */
        protected void postPlayComplete() {
            BFYLog.d(TAG, "postPlayComplete,start");
            // Completion is not reported while quitting or being destroyed, so the state stays as
            // it was.
            if (mQuitting || mOnDestorying) {
                return;
            }
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;

            // The controller is told to report right away; the event itself follows 500 ms later.
            mPlayerController.report();
            // The runnable runs on the view's UI thread after the delay, so the position in the
            // event is read then, not at the moment of completion.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int pos = getCurrentPosition();
                    BFYLog.d(TAG, "postPlayComplete,mDuration=" + mDuration
                            + ",pos=" + pos);
                    PlayCompleteEvent cmd = new PlayCompleteEvent(mDuration, pos);
                    EventBus.getDefault().post(cmd);
                }
            }, 500);

            BFYLog.d(TAG, "postPlayComplete,end");

        }

        void onCompletion() {
            BFYLog.d(TAG, "onCompletion");
            // Completions are dropped until setReceiveCompletion(true) has been called.
            if (!mReceviveCompletion) {
                BFYLog.d(TAG, "onCompletion,!mReceviveCompletion");
                return;
            }

            // In mode 501 a completion neither ends playback nor switches segments.
            if (mComplation == 501) {
                return;
            }

            boolean allComplete = isAllVideoEnd();
            if (allComplete) {
                BFYLog.d(TAG, "onCompletion,allComplete");
                postPlayComplete();
                // Clearing the URI after the final segment leaves nothing to reopen.
                mUri = null;
            } else {
                BFYLog.d(TAG, "onCompletion,not allComplete");
                changePlayVideo();
            }
        }

        protected void changePlayVideo() {
            BFYLog.d(TAG, "changePlayVideo");
            // Any switch driven from here means the next segment is no longer the first one.
            mFirstVideo = false;
            if (mComplation == 500) {
                BFYLog.d(TAG, "changePlayVideo,mComplation == COMPLETION_AUTO");
                SparseArray<VideoPlay> videos = mVideoData.get();
                // The early return gives back the permit of the get() just above, too.
                if (mCurrentIndex >= videos.size() - 1) {
                    // Already on the last segment (or past it), so there is nothing to advance to;
                    // the borrowed list is released before returning.
                    BFYLog.d(TAG, "changePlayVideo,mCurrentIndex=" + mCurrentIndex + ",mVideos.size()=" + videos.size());
                    mVideoData.release();
                    return;
                }

                // The finished segment is reported before its flag and index change.
                mPlayerController.report();


                // Only the old segment is unflagged here; isAllVideoEnd relies on the playing flag
                // of the last segment, so playPrepare must flag the new one.
                videos.get(mCurrentIndex).setIsPlaying(false);
                mVideoData.release();

                mLastIndex = mCurrentIndex;
                // The current position is kept as the seek point for the next segment; for
                // example, from index 1 of 3 this sets mLastIndex to 1, mCurrentIndex to 2, and
                // prepares index 2 at that position.
                mSeekWhenPrepared = getCurrentPosition();
                mCurrentIndex++;
                playPrepare(mCurrentIndex, mSeekWhenPrepared);
                }
            else {
                BFYLog.d(TAG, "changePlayVideo,mComplation == COMPLETION_MANUAL");
                // Any mode other than 500 replays the current segment at the stored seek position,
                // then switches the mode back to automatic so the next completion advances
                // normally.
                playPrepare(mCurrentIndex, mSeekWhenPrepared);
                mComplation = 500;
                }

            }

        @Override
        public int getDuration() {
            return mDuration;
        }

        @Override
        public void setMediaController(MediaController controller) {
            BFYLog.d(TAG, "setMediaController,(null == controller)=" + (null == controller));
    	    // The previous controller is hidden before being replaced; passing null leaves no
    	    // media controller attached.
    	    if (mMediaController != null) {
    		mMediaController.hide();
    	    }
    	    mMediaController = controller;
    	    attachMediaController();
        }

        private void attachMediaController() {
            BFYLog.d(TAG, "attachMediaController,(null == mMediaController)=" + (null == mMediaController));
	        if (mMediaController != null) {
	            mMediaController.setMediaPlayer(this);
	            mMediaController.setAnchorView(this);
	            // The controller is enabled only while in a playback state, so it stays disabled
	            // when attached before playback begins.
	            mMediaController.setEnabled(isInPlaybackState());
            }
            // The placeholder is anchored here even when the media controller is null.
            if (mPlaceHolder != null) {
                    mPlaceHolder.setAnchorView(this);
            }
        }

            @Override
            public void setStatusController(StatusController controller) {
                    BFYLog.d(TAG, "setStatusController");
    	    mStatusController = controller;
    	    attachStatusController();
    	    if (mStatusController != null) {
        		// Status stays visible while not in a playback state or while a seek is in
        		// progress, and is hidden otherwise.
        		if (isInPlaybackState() && !mIsSeeking) {
        			mStatusController.hide();
        		} else {
        			mStatusController.show();
        		}
    	        }
            }

    	/**
    	 * Empty; setStatusController calls it but all the status handling happens in the caller.
    	 */
    	private void attachStatusController() {
    	}

    	/**
         * 屏幕旋转时，需要调用这个方法改变大小
         */
        @Override
        public void orientationChanged() {
            BFYLog.d(TAG, "orientationChanged");
            if (mQuitting || mOnDestorying) {
                return;
            }

            // The cast assumes the parent is a FrameLayout; any other parent's LayoutParams would
            // throw ClassCastException here.
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (lParams != null) {
            	lParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            	lParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            	setLayoutParams(lParams);
            }

            setFixedSize();
        }


        void setFixedSize() {
                BFYLog.d(TAG, "setFixedSize");
                if (null == getContext()) {
                    return;
                }

                int w = 0;
                int h = 0;
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int orientation = wm.getDefaultDisplay().getRotation();
                // In landscape rotations the surface takes the full display size; in portrait it
                // keeps the view's current size.
                if (orientation == Surface.ROTATION_90
                    || orientation == Surface.ROTATION_270) {
                    BFYLog.d(TAG, "setFixedSize,Surface.ROTATION_90 || Surface.ROTATION_270");
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    BFYLog.d(TAG, "setFixedSize,widthPixels=" + dm.widthPixels
                            + ",heightPixels=" + dm.heightPixels);

                    w = dm.widthPixels;
                    h = dm.heightPixels;

                } else {
                    BFYLog.d(TAG, "setFixedSize,Surface.ROTATION_0 || Surface.ROTATION_180");
                    // These are 0 before the first layout pass.
                    w = getWidth();
                    h = getHeight();
                }
                BFYLog.d(TAG, "setFixedSize,width=" + w + ",height=" + h);

                // A zero or negative size is skipped, so calling this before layout leaves the
                // surface size unchanged.
                if (w > 0 && h > 0 && null != getHolder()) {
                    BFYLog.d(TAG, "setFixedSize,null != getHolder()");
                    getHolder().setFixedSize(w, h);
                }
        }



        @Override
        public void onStopWindow() {

            BFYLog.d(TAG, "onStopWindow");
            // Both flags are set before stopping the proxy, so the player is rebuilt when the
            // window comes back.
            createMediaPlayer = true;
            mMediaPlayerReCreate = true;
            if (mPlayProxy != null) {
                mPlayProxy.onStop();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            BFYLog.d(TAG, "onAttachedToWindow");
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            BFYLog.d(TAG, "onDetachedFromWindow");
        }

        @Override
        public void hideStatus() {
            if (mStatusController != null && mStatusController.isShowing()) {
                    mStatusController.hide();
            }
        }

        public void setPlayTitle() {
                BFYLog.d(TAG, "setPlayTitle");
        }

        @Override
        public void setVideoTitle(String title, boolean hasSubTitle) {
            BFYLog.d(TAG, "setVideoTitle,title=" + title + "--hasSubTitle=" + hasSubTitle);
            mMainTitle = title;
            mHasSubTitle = hasSubTitle;
            // setPlayTitle only logs here, so the title is just stored.
            setPlayTitle();
        }

        /**
         * 数据上报;
         */
        @Override
        public Reporter getReporter() {
            BFYLog.d(TAG, "getReporter");
            // Built from the total duration, the current position and the current segment index.
            final Reporter reporter = new Reporter(mDuration,
                getCurrentPosition(), mCurrentIndex);
            // A report is marked STATE_INVALID when the duration or position is not positive or
            // the view is not in a playback state.
            if (mDuration <= 0 || getCurrentPosition() <= 0 || !isInPlaybackState()) {
                BFYLog.d(TAG, "getReporter,mCurrentState=" + mCurrentState);
                reporter.setValid(Reporter.STATE_INVALID);
            }
            return reporter;
        }

         @Override
         public int getSeekPosition() {
            return mSeekWhenPrepared;
          }

        @Override
        public void setSeekPosition(int seekPos) {
            // The same value feeds both the seek used when the next segment is prepared and
            // mSeekTmp.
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
        public void setIsSeeking(boolean seeking) {
            mIsSeeking = seeking;
        }

        @Override
        public void setFirstVideo(boolean first) {
            mFirstVideo = first;
        }

        @Override
        public void setReceiveCompletion(boolean canReceive) {
            mReceviveCompletion = canReceive;
        }



        @Override
        public void setVideoUri(Uri uri) {
            mUri = uri;
        }

        @Override
        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        @Override
        public void stop() {
            BFYLog.d(TAG, "stop");
        }


        @Override
        public void setVolume(float leftVolume, float rightVolume) {
        }

        @Override
        public Context getControlContext() {
            return getContext();
        }
        @Override
        public void setQuit(boolean quit) {
            // While true, getBufferRate returns 0 and postPlayComplete and orientationChanged do
            // nothing.
            mQuitting = quit;
        }

        @Override
        public boolean canPause() {
            return mCanPause;
        }

        @Override
        public boolean canSeekBackward() {
            return mCanSeekBack ;
        }

        @Override
        public boolean canSeekForward() {
            return mCanSeekForward;
        }

        @Override
        public void setVideoMetadata(VideoMetaData data) {
            BFYLog.d(TAG, "setVideoMetadata");
            // The reference is replaced, not copied; getBufferRate, isAllVideoEnd and
            // changePlayVideo dereference it without a null check.
            mVideoData = data;
        }

        @Override
        public void setVideoPath(String path) {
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
         * This setter and the three after it ignore the listener they are given and store nothing.
         */
        public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        }

        public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        }
        public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        }
        public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        }
        @Override
        public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        }

}
