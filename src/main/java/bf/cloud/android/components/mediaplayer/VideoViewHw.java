/*
 * Plays a list of video segments as one continuous timeline, sending player commands to a
 * MediaPlayerProxy and UI updates through a message handler. setPlayProxy creates the proxy. The
 * surface callbacks and playTask open the player once a surface holder exists, using the
 * createMediaPlayer flag to bridge the gap when it does not. getCurrentPosition and seekTo convert
 * between the overall timeline and a position inside the segment at mCurrentIndex. The flags
 * mQuitting and mOnDestorying make start, pause and the surface callbacks do nothing during
 * shutdown. The quit messages end in mMediaCallback, which drops every collaborator reference.
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import bf.cloud.android.components.mediaplayer.entities.VideoPlay;
import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.NetworkUtil;
import bf.cloud.android.utils.WeakReferenceHandler;

public class VideoViewHw extends VideoViewBase {

	/**
	 * Also read by UIHandler through reference.TAG, so log lines from the handler carry the same
	 * tag.
	 */
	private String TAG = VideoViewHw.class.getSimpleName();
	/**
	 * Created by the first setPlayProxy call and set back to null in destoryComplete; most callers
	 * check it for null before use.
	 */
	private MediaPlayerProxy mMediaPlayerProxy;
	
	
	
	/**
	 * Each constructor calls initVideoView after super, so the handler and surface callback exist
	 * before any window or surface event arrives.
	 */
	public VideoViewHw(Context context) {
		super(context);
		initVideoView();
	}
	public VideoViewHw(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}
	public VideoViewHw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}
	
	/**
	 * Registering mSHCallback is what lets surfaceCreated and surfaceChanged open the player; if
	 * getHolder() returns null, this is only logged and no surface event will open it.
	 */
	private void initVideoView() {
		BFYLog.d(TAG, "initVideoView start");
		mUiHandler = new UIHandler(this);
		if (null != getHolder()) {
			getHolder().addCallback(mSHCallback);
		} else {
			BFYLog.e(TAG, "initVideoView,null == getHolder()");
		}
		
		BFYLog.d(TAG, "initVideoView end");
	}

	
	
	
	/**
	 * Delegates to resumeMediaPlayer, which does nothing until onUserPresent has set mUserPresent.
	 */
	@Override
	public void onResumeWindow() {
		BFYLog.d(TAG, "onResumeWindow");
		resumeMediaPlayer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BFYLog.d(TAG, "onAttachedToWindow");

	}

	@Override
	public void onCreateWindow() {
		BFYLog.d(TAG, "onCreateWindow");
		if (null != mUiHandler) {

			mUiHandler.sendEmptyMessage(UI_PLACEHOLDER_SHOW);
		}
	}

	/**
	 * Goes through the handler, whose UI_STATUS_CONTROLLER_SHOW branch shows the status controller
	 * only when NetworkUtil reports a network.
	 */
	@Override
	public void onRestartWindow() {
		BFYLog.d(TAG, "onRestartWindow");
		if (null != mUiHandler) {
			mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_SHOW);
		}
	}

	/**
	 * Saves the playback position first. When quitting, it reports, resets the media controller
	 * and asks the proxy to quit, then returns without calling pause(); otherwise it just pauses.
	 */
	@Override
	public void onPauseWindow() {
		BFYLog.d(TAG, "onPauseWindow");
		if (isInPlaybackState()) {
			BFYLog.d(TAG, "onPauseWindow,isInPlaybackState,mSeekWhenPrepared="
					+ mSeekWhenPrepared);
			int current = getCurrentPosition();
			BFYLog.d(TAG,
					"onPauseWindow,isInPlaybackState,currentPosition="
							+ current);
			// A zero or negative position leaves the previous mSeekWhenPrepared and the stored
			// play history unchanged.
			if (current > 0) {
				mSeekWhenPrepared = current;
				if (null != mPlayerController) {
					mPlayerController.storePlayHistory(current);
				}
			}
		}

		if (null != mPlayProxy) {
			mPlayProxy.onPause();
		}

		if (mQuitting) {
			BFYLog.d(TAG, "onPauseWindow,mQuitting");
			// Only an unfinished play is reported here, and only while a controller is set.
			if (!isPlayCompete() && null != mPlayerController) {
				mPlayerController.report();
			}
			// Once this is true, doDestory skips its own quit message, so the proxy receives only
			// one of the two quit requests.
			mOnPauseQuitted = true;

			if (null != mMediaController) {
				mMediaController.stopProgress();
				mMediaController.reset();
			}

			if (null != mMediaPlayerProxy) {

				mMediaPlayerProxy.sendQuitMessage(mMediaCallback);
			}

			return;
		}

		pause();

	}

	/**
	 * Shared by both quit messages. When the proxy reports completion, it drops every collaborator
	 * reference and fires mDestoryLisnter once before clearing it.
	 */
	MediaPlayerProxy.MediaPlayerProxyCallback mMediaCallback = new MediaPlayerProxy.MediaPlayerProxyCallback() {

		@Override
		public void destoryComplete() {

			BFYLog.d(TAG, "MediaPlayerProxyCallback,destoryComplete");

			mPlayerEvent = null;
			mMediaPlayerProxy = null;
			mPlayProxy = null;
			mPlayerController = null;
			mStatusController = null;
			mMediaController = null;
			mPlaceHolder = null;
			// With the handler gone, sendMessage, sendEmptyMessage and the other senders fall
			// through their null checks and do nothing.
			mUiHandler = null;

			if (null != mDestoryLisnter) {
				mDestoryLisnter.onDestorySuccess();
				mDestoryLisnter = null;
			}
		}
	};

	@Override
	public void onDestroyWindow() {
		BFYLog.d(TAG, "onDestroyWindow start");
		doDestory();
		BFYLog.d(TAG, "onDestroyWindow end");
	}

	/**
	 * mOnDestorying is set before anything else. From then on, start, pause and the surface
	 * callbacks return early, and getCurrentPosition returns the saved mSeekWhenPrepared instead
	 * of querying the player.
	 */
	private void doDestory() {
		BFYLog.d(TAG, "doDestory,mOnPauseQuitted=" + mOnPauseQuitted);
		mOnDestorying = true;

		if (!mOnPauseQuitted) {
			BFYLog.d(TAG, "doDestory,mQuitting");
			if (null != mMediaController) {
				mMediaController.stopProgress();
			}

			if (null != mMediaPlayerProxy) {

				mMediaPlayerProxy.sendDestoryQuitMessage(mMediaCallback);
			}
		}
	}

	/**
	 * The position is read before doDestory sets mOnDestorying; afterwards getCurrentPosition
	 * would only return the stale mSeekWhenPrepared. The copy in mSeekTmp makes the later fallback
	 * path in getCurrentPosition report the same value.
	 */
	@Override
	public void onDecodeDestroy(PlayerController.DecodeDestoryLisnter lisnter) {
		super.onDecodeDestroy(lisnter);

		mSeekWhenPrepared = getCurrentPosition();
		BFYLog.d(TAG, "onDecodeDestroy,mSeekWhenPrepared=" + mSeekWhenPrepared);
		mSeekTmp = mSeekWhenPrepared;
		doDestory();
	}

	// SurfaceHolder's callback.
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		// Records the surface size. If createMediaPlayer is set, it opens the player. Otherwise it
		// restarts an existing player only when the target state is playing and the video size
		// equals the surface size.
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			BFYLog.d(TAG, "surfaceChanged,format=" + format + ",w=" + w
					+ ",h=" + h + ",createMediaPlayer=" + createMediaPlayer);

			if (mQuitting) {

				return;
			}
			
			if (mOnDestorying) {
				return;
			}

			mSurfaceWidth = w;
			mSurfaceHeight = h;
			// target state 3 means playing
			boolean isValidState = (mTargetState == 3);
			// A 1280x720 video on a 1280x720 surface passes; the same video on a 1920x1080 surface
			// fails, and nothing is started here.
			boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);

			BFYLog.d(TAG, "surfaceChanged,isValidState=" + isValidState
					+ ",hasValidSize=" + hasValidSize);

			if (createMediaPlayer) {
				createMediaPlayer(holder);
				return;
			} else {

				if (null != mMediaPlayerProxy
						&& mMediaPlayerProxy.isMediaPlayerNotNull()
						&& isValidState && hasValidSize) {
					// A zero seek target means no seek is sent before start().
					if (mSeekWhenPrepared != 0) {
						BFYLog.d(TAG, "surfaceChanged,mSeekWhenPrepared="
								+ mSeekWhenPrepared);
						VideoViewHw.this.seekTo(mSeekWhenPrepared);
					}
					VideoViewHw.this.start();
				}
			}

		}

		// Opens the player only when createMediaPlayer is set; otherwise it waits for
		// surfaceChanged.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			BFYLog.d(TAG, "surfaceCreated,mFirstVideo=" + mFirstVideo
					+ ",createMediaPlayer=" + createMediaPlayer);

			if (mQuitting) {

				return;
			}
			
			if (mOnDestorying) {
				return;
			}

			if (createMediaPlayer) {
				createMediaPlayer(holder);
			} 

		}

		// The flag is cleared first, so whichever of surfaceCreated or surfaceChanged runs second
		// does not open the video again. The stored holder is what start() and playTask check for.
		private void createMediaPlayer(SurfaceHolder holder) {
			createMediaPlayer = false;
			mSurfaceHolder = holder;
			if (mFirstVideo) {

				if (null != mMediaPlayerProxy) {
					mMediaPlayerProxy
							.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_OPEN_VIDEO);
				}

			} else {

				if (null != mMediaPlayerProxy) {
					mMediaPlayerProxy
							.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_OPEN_VIDEO_WITH_SURFACE);
				}

			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			BFYLog.d(TAG, "surfaceDestroyed");
			// With the holder null, start() returns early, and playTask takes the branch that sets
			// createMediaPlayer and posts UI_SURFACE_GONE_VISIBLE.
			mSurfaceHolder = null;
		}
	};

	/**
	 * Cleared in destoryComplete; every sender in this class checks it for null first.
	 */
	UIHandler mUiHandler;

	/**
	 * Dispatches each message by msg.what to the view passed in as reference. Every branch
	 * null-checks its collaborator, because destoryComplete clears them.
	 */
	static class UIHandler extends WeakReferenceHandler<VideoViewHw> {

		public UIHandler(VideoViewHw reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(VideoViewHw reference, Message msg) {

			int what = msg.what;
			BFYLog.d(reference.TAG, "UIHandler,what=" + what);
			if (what == MP_ON_PREPARED) {
				BFYLog.d(reference.TAG, "UIHandler,MP_ON_PREPARED");
				if (null != reference.mPlayerController) {
					BFYLog.d(reference.TAG,
							"UIHandler,MP_ON_PREPARED,adjustOriention");
					reference.mPlayerController.adjustOriention();
				}
			} else if (what == UI_START_PROGRESS) {
				BFYLog.d(reference.TAG, "UIHandler,UI_START_PROGRESS");
				if (null != reference.mMediaController) {
					reference.mMediaController.startProgress();
				}
			} else if (what == 411) {
				
				if (null != reference.mMediaController) {
					reference.mMediaController.stopProgress();
				}

			} else if (what == UI_PLACEHOLDER_HIDE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_PLACEHOLDER_HIDE");
				if (null != reference.mPlaceHolder) {
					reference.mPlaceHolder.hide();
				}
			} else if (what == UI_PLACEHOLDER_SHOW) {
				BFYLog.d(reference.TAG, "UIHandler,UI_PLACEHOLDER_SHOW");
				if (null != reference.mPlaceHolder) {
					reference.mPlaceHolder.show();
				}
			} else if (what == UI_MEDIA_CONTROLLER_SHOW) {
				BFYLog.d(reference.TAG, "UIHandler,UI_MEDIA_CONTROLLER_SHOW");
				if (null != reference.mMediaController) {
					// arg1 comes from sendMessage(what, arg1, arg2) and is handed to show()
					// unchanged.
					reference.mMediaController.show(msg.arg1);
				}
			} else if (what == UI_MEDIA_CONTROLLER_HIDE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_MEDIA_CONTROLLER_HIDE");
				if (null != reference.mMediaController) {
					reference.mMediaController.hide();
				}
			} else if (what == UI_STATUS_CONTROLLER_SHOW) {
				BFYLog.d(reference.TAG, "UIHandler,UI_STATUS_CONTROLLER_SHOW");
				if (NetworkUtil.hasNetwork()) {
					if (null != reference.mStatusController) {
						reference.mStatusController.show();
					}
				}

			} else if (what == UI_STATUS_CONTROLLER_HIDE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_STATUS_CONTROLLER_HIDE");
				if (null != reference.mStatusController) {
					reference.mStatusController.hide();
				}

			} else if (what == UI_SURFACE_FIXED_SIZE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_FIXED_SIZE");
				if (null != reference.getHolder()) {
					reference.setFixedSize();
				}

			} else if (what == UI_SEEK_COMPLETE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SEEK_COMPLETE");
				if (null != reference.mStatusController) {
					reference.mStatusController.hide();
				}

				if (null != reference.mMediaController) {
					reference.mMediaController.hide();
				}

			} else if (what == UI_SURFACE_GONE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_GONE");
				// Hiding the view and asking the proxy for PROXY_CREATE_MEDIA_PLAYER_0 are paired
				// here; UI_SURFACE_VISIBLE pairs showing it with PROXY_CREATE_MEDIA_PLAYER_1.
				reference.setVisibility(View.GONE);

				if (null != reference.mMediaPlayerProxy) {
					reference.mMediaPlayerProxy
							.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_CREATE_MEDIA_PLAYER_0);
				}

			} else if (what == UI_SURFACE_VISIBLE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_VISIBLE");
				reference.setVisibility(View.VISIBLE);

				if (null != reference.mMediaPlayerProxy) {
					reference.mMediaPlayerProxy
							.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_CREATE_MEDIA_PLAYER_1);
				}

			} else if (what == UI_SURFACE_GONE_VISIBLE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SURFACE_GONE_VISIBLE");
				// playTask posts this after setting createMediaPlayer when no surface holder
				// exists, hiding and reshowing the view in one step.
				reference.setVisibility(View.GONE);
				reference.setVisibility(View.VISIBLE);
			} else if (what == UI_MEDIA_START_COMPLETE
					|| what == UI_MEDIA_PAUSE_COMPLETE) {

				BFYLog.d(reference.TAG,
						"UIHandler,UI_MEDIA_START_COMPLETE || UI_MEDIA_PAUSE_COMPLETE");

				if (null != reference.mMediaController) {
					reference.mMediaController.updatePausePlay();
				}
			} else if (what == UI_P2P_START_FAILURE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_P2P_START_FAILURE");

			} else if (what == UI_P2P_INIT_FAILURE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_P2P_INIT_FAILURE");

			} else if (what == TIMEOUT_PLAYBACK_WHAT) {
				BFYLog.d(reference.TAG,
						"UIHandler,TIMEOUT_PLAYBACK_WHAT,reference.isInPlaybackState()="
								+ reference.isInPlaybackState());

				if (!reference.isInPlaybackState())
					if (null == reference.mPlayerController) {

					}
			} else if (what == UI_SET_TITLE) {
				BFYLog.d(reference.TAG, "UIHandler,UI_SET_TITLE");
				if (null != reference.mMediaController) {
					// The title string is built by setPlayTitle and carried in msg.obj.
					reference.mMediaController.setTitle((String) msg.obj);
				}
			}
		}
	}

	/**
	 * Needs a surface holder and no shutdown in progress. PROXY_PLAYBACK is sent only in a
	 * playback state, but the target state is set to 3 either way.
	 */
	@Override
	public void start() {
		BFYLog.d(TAG, "start");
		if (null == mSurfaceHolder) {
			BFYLog.d(TAG, "start,null == mSurfaceHolder");
			return;
		}
		
		if (mQuitting) {
			BFYLog.d(TAG, "start,null == mSurfaceHolder");
			
			return;
		}
		
		if (mOnDestorying) {
			BFYLog.d(TAG, "start,null == mSurfaceHolder");
			return;
		}
		
		
		if (isInPlaybackState()) {
			BFYLog.d(TAG, "start,isInPlaybackState()");
			if (null != mMediaPlayerProxy) {
				mMediaPlayerProxy
						.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_PLAYBACK);
			}
		} 
		// Recording the target even when nothing was sent lets surfaceChanged start playback
		// later, since it checks mTargetState == 3.
		mTargetState = 3;
	}

	/**
	 * Pauses the proxy only if it is actually playing, then posts 411 to stop progress updates.
	 * The target state 4 and setLastFromEvent(false) are applied whenever the shutdown guards
	 * pass.
	 */
	@Override
	public void pause() {
		BFYLog.d(TAG, "pause");
		if (mQuitting) {
			BFYLog.d(TAG, "pause,mQuitting");
			return;
		}
		
		if (mOnDestorying) {
			BFYLog.d(TAG, "pause,mQuitting");
			return;
		}
		
		if (isInPlaybackState()) {

			BFYLog.d(TAG, "pause,isInPlaybackState");

			if (null != mMediaPlayerProxy && mMediaPlayerProxy.isPlaying()) {
				BFYLog.d(TAG, "pause,mMediaPlayerProxy.isPlaying()");
				mMediaPlayerProxy.pause();
				mCurrentState = 4;

				if (null != mUiHandler) {
					mUiHandler.sendEmptyMessage(411);
				}

			}

		} 
		mTargetState = 4;
		if (null != mPlayProxy) {
			mPlayProxy.setLastFromEvent(false);
		}

	}

	/**
	 * Does nothing after playback completes or while a seek is pending. Example: current 100000
	 * ms, increment 15000 ms and duration 110000 ms give 115000 ms, which is clamped to 110000.
	 */
	@Override
	public void fastForward() {
		BFYLog.d(TAG, "fastForward start");
		if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
			BFYLog.d(TAG,
					"fastForward,mCurrentState == STATE_PLAYBACK_COMPLETED");
			return;
		}

		if (canSeekForward() && !mIsSeeking && isInPlaybackState()) {
			int current = getCurrentPosition();
			BFYLog.d(TAG, "fastForward,current=" + current);
			current += mFastForwardIncrement;
			int duration = getDuration();
			if (current > duration) {
				current = duration;
			}
			seekTo(current);
			BFYLog.d(TAG, "fastForward end");

		}
	}

	/**
	 * Uses the same mFastForwardIncrement, clamped at zero: from 10000 ms with a 15000 ms step, it
	 * seeks to 0. Unlike fastForward, it does not check for completion.
	 */
	@Override
	public void fastBackward() {
		BFYLog.d(TAG, "fastBackward start");

		if (canSeekBackward() && !mIsSeeking && isInPlaybackState()) {
			int current = getCurrentPosition();
			BFYLog.d(TAG, "fastBackward,current=" + current);
			current -= mFastForwardIncrement;
			if (current < 0) {
				current = 0;
			}
			seekTo(current);
			BFYLog.d(TAG, "fastBackward end");
		}
	}

	/**
	 * Returns the position on the overall timeline, not inside one segment. It falls back to
	 * mSeekTmp while seeking, outside a playback state, or when the segment position is not yet
	 * positive. Completion reports mDuration.
	 */
	@Override
	public int getCurrentPosition() {
		if (mOnDestorying) {

			return mSeekWhenPrepared;
		}

		if (isInPlaybackState() && !mIsSeeking
				&& mCurrentState != STATE_RELEASE) {

			int segmentPosition = 0;
			if (null != mMediaPlayerProxy) {
				segmentPosition = mMediaPlayerProxy.getCurrentPosition();

			}

			if (isPlayCompete()) {

				BFYLog.d(TAG,
						"getCurrentPosition,isPlayCompete(),mDuration="
								+ mDuration + ",currentPosition=" + segmentPosition);
				return mDuration;
			}

			if (segmentPosition <= 0) {
				return mSeekTmp;
			}

			// Once the player reports a real position, the pending seek value is dropped, so a
			// later fallback no longer returns an old seek target.
			mSeekTmp = 0;
			int position = 0;

			int videosize = 0;
			// With no video data, videosize stays 0, the loop is skipped, and the result is 0.
			if (null != mVideoData) {
				videosize = mVideoData.size();
			} else {
				BFYLog.d(TAG, "getCurrentPosition,null == mVideoData");
			}

			// Sum the durations of the preceding segments plus the position in the current one
			for (int i = 0; i < videosize; i++) {
				// Worked example: segments of 30000 and 45000 ms with mCurrentIndex 2 and
				// segmentPosition 5000 give 30000 + 45000 + 5000 = 80000 ms on the overall timeline.
				if (i == mCurrentIndex) {
					position += segmentPosition;
					break;
				} else if (i < mCurrentIndex) {
					position += mVideoData.getDuration(i);
				}
			}

			return position;
		} else {
			return mSeekTmp;
		}
	}

	/**
	 * The raw position inside the current segment, without the durations of earlier segments; 0
	 * after a successful quit or before a proxy exists.
	 */
	@Override
	public int getRealCurrentPosition() {
		if (!mQuitSuccess && null != mMediaPlayerProxy) {
			return mMediaPlayerProxy.getCurrentPosition();
		} else {
			return 0;
		}

	}

	/**
	 * msec is on the overall timeline. PlayProxy.findVideoByPosition maps it to a segment index
	 * and an offset. The same index seeks inside the running player; a different index reports,
	 * marks the old segment not playing, and switches segments through changePlayVideo.
	 */
	@Override
	public void seekTo(int msec) {
		BFYLog.d(TAG, "seekTo,msec=" + msec + ",all duration=" + getDuration());

		BFYLog.d(TAG, "seekTo,mCurrentIndex=" + mCurrentIndex + ",videocount="
				+ mVideoData.size());
		if (isInPlaybackState() && mCurrentState != STATE_RELEASE) {

			// While mIsSeeking is true, getCurrentPosition returns mSeekTmp, and fastForward and
			// fastBackward do nothing.
			mIsSeeking = true;
			mSeekTmp = msec;
			mSeekWhenPrepared = msec;
			if (null != mUiHandler) {
				mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_SHOW);
			}

			VideoPlay play = mPlayProxy.findVideoByPosition(msec);
			BFYLog.d(TAG, "seekTo," + play);

			if (null == play) {
				return;
			}

			long nSeekPos = play.getCurrentPosition();
			int nSeekIndex = play.getIndex();

			if (mCurrentIndex == nSeekIndex) {
				BFYLog.d(TAG, "seekTo,nSeekPos=" + nSeekPos);

				if (null != mMediaPlayerProxy) {
					mMediaPlayerProxy.seek(
							MediaPlayerProxy.MediaPlayerProxyThread.PROXY_SEEK,
							(int) nSeekPos);
				}

			} else {

				mPlayerController.report();

				// Each get() here is followed by release(), the same pairing used in executePlay
				// and playPrepare.
				mVideoData.get().get(mCurrentIndex).setIsPlaying(false);
				mVideoData.release();

				mComplation = 501;
				// The outgoing index is kept in mLastIndex before mCurrentIndex is replaced.
				mLastIndex = mCurrentIndex;
				mCurrentIndex = play.getIndex();
				changePlayVideo();
			}

		} else {
			BFYLog.d(TAG,
					"seekTo,!isInPlaybackState() || mCurrentState == STATE_RELEASE");
		}

	}

	public void invalidCodeFormat() {
		BFYLog.d(TAG, "invalidCodeFormat");
	}

	/**
	 * A main title "Main" with sub title "Part 2" becomes "Main Part 2". When mHasSubTitle is set
	 * but mSubTitle is null, the title stays "Main". The result reaches the media controller
	 * through UI_SET_TITLE.
	 */
	@Override
	public void setPlayTitle() {
		super.setPlayTitle();
		BFYLog.d(TAG, "setPlayTitle");

		String title = mMainTitle;
		if (mHasSubTitle) {
			String subTitle = null == mSubTitle ? "" : " " + mSubTitle;
			title = mMainTitle + subTitle;
		}

		if (null != mUiHandler) {
			mUiHandler.obtainMessage(UI_SET_TITLE, -1, -1, title).sendToTarget();
		}

	}

	public void removeMessage(int timeoutPlaybackWhat) {
		BFYLog.d(TAG, "removeMessage,timeoutPlaybackWhat=" + timeoutPlaybackWhat);
		if (null != mUiHandler) {

			mUiHandler.removeMessages(timeoutPlaybackWhat);
		}
	}

	@Override
	public void onScreenOn() {
		BFYLog.d(TAG, "onScreenOn");
	}

	/**
	 * Clearing mUserPresent blocks resumeMediaPlayer until onUserPresent sets it again.
	 */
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
	 * Restarts only when the user is present, a playback state exists and play is not complete.
	 * Without a playback state, it shows the status controller instead.
	 */
	void resumeMediaPlayer() {
		BFYLog.d(TAG, "resumeMediaPlayer,mUserPresent=" + mUserPresent);
		if (!mUserPresent) {
			return;
		}
		if (isInPlaybackState()) {
			BFYLog.d(TAG,
					"resumeMediaPlayer,isInPlaybackState(),isPlayCompete="
							+ isPlayCompete());

			if (!isPlayCompete()) {
				start();
			}
		} else {
			BFYLog.d(TAG, "resumeMediaPlayer,not isInPlaybackState()");

			if (null != mUiHandler) {
				mUiHandler.sendEmptyMessage(UI_STATUS_CONTROLLER_SHOW);
			}

		}

	}

	/**
	 * Used for messages that need arguments, such as UI_MEDIA_CONTROLLER_SHOW, which reads arg1.
	 */
	public void sendMessage(int what, int arg1, int arg2) {
		if (null != mUiHandler) {
			mUiHandler.obtainMessage(what, arg1, arg2).sendToTarget();
		}
	}

	@Override
	public void sendEmptyMessage(int what) {
		BFYLog.d(TAG, "sendEmptyMessage,what=" + what);
		if (null != mUiHandler) {
			mUiHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Set in executePlay from mMediaPlayerProxy.isAlive(). When true, executePlay runs playTask
	 * itself and stateCallback.onStarted skips it; when false, onStarted runs playTask. If no
	 * proxy exists, the previous value is kept.
	 */
	private boolean mCallbackNeedless;

	/**
	 * The segment is marked playing, and mUri is taken from getQSTP for P2P segments or from
	 * getVideoPath otherwise.
	 */
	@Override
	public void executePlay(int videoIndex, long pos) {
		BFYLog.d(TAG, "executePlay,mFirstVideo=" + mFirstVideo);

		VideoPlay videoHolder = mVideoData.get().get(videoIndex);
		mVideoData.release();
		videoHolder.setIsPlaying(true);
		BFYLog.d(TAG, "executePlay," + videoHolder);

		if (videoHolder.isFromP2p()) {
			mUri = Uri.parse(videoHolder.getQSTP());
		} else {
			mUri = Uri.parse(videoHolder.getVideoPath());
		}

		BFYLog.d(TAG, "executePlay,mCallbackNeedless1=" + mCallbackNeedless);
		if (null != mMediaPlayerProxy) {

			mCallbackNeedless=mMediaPlayerProxy.isAlive();
			BFYLog.d(TAG, "executePlay,mCallbackNeedless2=" + mCallbackNeedless);
		}

		if (mCallbackNeedless) {
			playTask();
		}

	}

	/**
	 * Handed to the MediaPlayerProxy constructor in setPlayProxy.
	 */
	MediaPlayerProxy.MediaPlayerProxyStateCallback stateCallback = new MediaPlayerProxy.MediaPlayerProxyStateCallback() {

		@Override
		public void onStarted() {

			System.out.println(TAG + ",MediaPlayerProxyStateCallback"
					+ ",onOilStarted,mCallbackNeedless=" + mCallbackNeedless);
			if (!mCallbackNeedless) {

				playTask();
			}

		}
	};

	/**
	 * The first video is opened directly. A later video first releases the current player;
	 * mReceviveCompletion is held false only across that release(false) call.
	 */
	void playTask() {

		BFYLog.d(TAG, "playTask,mCallbackNeedless=" + mCallbackNeedless);
		if (mFirstVideo) {

			BFYLog.d(TAG, "playTask,first video,(null != mMediaPlayerProxy)="
					+ (null != mMediaPlayerProxy));
			if (null != mMediaPlayerProxy) {

				mMediaPlayerProxy
						.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_OPEN_VIDEO);
			}

		} else {
			BFYLog.d(TAG, "playTask,not first video");

			mReceviveCompletion = false;

			if (null != mMediaPlayerProxy) {
				mMediaPlayerProxy.release(false);
			}

			mReceviveCompletion = true;
			if (null != mUiHandler) {

				// With a surface holder, the video opens at once. Without one, createMediaPlayer
				// is set, so the next surface callback opens it after UI_SURFACE_GONE_VISIBLE is
				// posted.
				if (null != mSurfaceHolder) {
					mMediaPlayerProxy
							.sendEmptyMessage(MediaPlayerProxy.MediaPlayerProxyThread.PROXY_OPEN_VIDEO);
				} else {
					createMediaPlayer = true;
					mUiHandler.sendEmptyMessage(UI_SURFACE_GONE_VISIBLE);
				}

			}

		}
		// Restart the playback timeout
		if (null != mUiHandler) {
			mUiHandler.removeMessages(TIMEOUT_PLAYBACK_WHAT);
			{
				// Removing any pending timeout first keeps only one TIMEOUT_PLAYBACK_WHAT pending,
				// due 60 * 1000 = 60000 ms after the latest playTask.
				Message m = Message.obtain();
				m.what = TIMEOUT_PLAYBACK_WHAT;
				mUiHandler.sendMessageDelayed(m, 60 * 1000);
			}
		}

	}

	/**
	 * The first call builds the proxy with this view, the play proxy and stateCallback. Later
	 * calls only swap in the new play proxy on the existing MediaPlayerProxy.
	 */
	@Override
	public void setPlayProxy(PlayProxy playProxy) {
		BFYLog.d(TAG, "setPlayProxy,(null == mMediaPlayerProxy)="
				+ (null == mMediaPlayerProxy));
		mPlayProxy = playProxy;
		if (null == mMediaPlayerProxy) {
			
			mMediaPlayerProxy = new MediaPlayerProxy(this, playProxy,
					stateCallback);

		} else {
			
			
			mMediaPlayerProxy.setPlayProx(playProxy);
		}
	}

	/**
	 * Reads only mCurrentState and never queries the proxy.
	 */
	@Override
	public boolean isPlaying() {
		if (mCurrentState == 3) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean isInPlaybackState() {
		// Not error (-1), idle (0) or preparing (1)
		if (null != mMediaPlayerProxy
				&& mMediaPlayerProxy.isMediaPlayerNotNull()
				&& mCurrentState != -1
				&& mCurrentState != 0
				&& mCurrentState != 1) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as isInPlaybackState, but also excludes STATE_RELEASE, the state that seekTo and
	 * getCurrentPosition also reject.
	 */
	public boolean isInRealPlaybackState() {
		if (isInPlaybackState() && mCurrentState != STATE_RELEASE) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The current player is released before the placeholder is posted for display.
	 */
	@Override
	public void showPlaceHolder() {
		BFYLog.d(TAG, "showPlaceHolder");
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.release(false);
		}
		if (null != mUiHandler) {

			mUiHandler.sendEmptyMessage(UI_PLACEHOLDER_SHOW);
		}
	}

	/**
	 * Returns -1 for an out-of-range index or a negative pos, and 0 otherwise. With 3 segments,
	 * index 3 is rejected. A pos of 0 sets no start seek, and mDuration is refreshed to the total
	 * duration.
	 */
	@Override
	public int playPrepare(int videoIndex, int pos) {
		BFYLog.d(TAG, "playPrepare,mCurrentIndex=" + mCurrentIndex
				+ ",videoIndex=" + videoIndex + ",pos=" + pos);
		if (videoIndex < 0 || videoIndex >= mVideoData.size() || pos < 0) {
			return -1;
		}

		mDuration = mVideoData.getDuration();
		VideoPlay videoHolder = mVideoData.get().get(videoIndex);
		mVideoData.release();
		videoHolder.setIsPlaying(true);

		if (pos > 0) {
			mSeekWhenPrepared = pos;
		} else {
			mSeekWhenPrepared = 0;
		}

		BFYLog.d(TAG, "playPrepare,mSeekWhenPrepared=" + mSeekWhenPrepared
				+ ",mDuration=" + mDuration);

		if (null != mPlayerController) {

			mPlayerController.playPrepare(videoIndex, pos);
		}
		return 0;
	}

	@Override
	public void stopPlaybackPrepare() {
		BFYLog.d(TAG, "stopPlaybackPrepare");
	}

	@Override
	public void keycodeHome() {
		BFYLog.d(TAG, "keycodeHome");

	}

	/**
	 * This and the other listener setters forward to the proxy. Before setPlayProxy creates it,
	 * the listener is dropped.
	 */
	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnSeekCompleteListener(l);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener l) {
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnBufferingUpdateListener(l);
		}
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnPreparedListener(l);
		}

	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnCompletionListener(l);
		}
	}

	/**
	 * Unlike the other setters, this one also keeps the listener in mOnErrorListener, so it is
	 * stored even when no proxy exists yet.
	 */
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		BFYLog.d(TAG, "setOnErrorListener,(null == mMediaPlayerProxy)="
				+ (null == mMediaPlayerProxy));
		mOnErrorListener = l;
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnErrorListener(l);
		}
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		if (null != mMediaPlayerProxy) {
			mMediaPlayerProxy.setOnInfoListener(l);
		}
	}

}
