/*
 * Runs an Android MediaPlayer on its own HandlerThread and relays its events to a VideoViewHw.
 * Callers post numbered commands (open, create, prepare, seek, play, pause, quit) through the
 * proxy. One synchronized Handler.Callback carries them out on the player thread, reading the view
 * and the PlayProxy through weak references and writing play states into both the proxy and the
 * view. The MediaPlayer listeners defined on the proxy update view fields, post UI message codes
 * to the view and then call the listeners set from outside. Shutdown runs in order: a quit command
 * marks the proxy as quitting, releases the player and asks PlayProxy to stop; on success it calls
 * the caller's callback, detaches the proxy and quits the looper.
 */
package bf.cloud.android.components.mediaplayer;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.components.mediaplayer.util.MediaErrors;
import bf.cloud.android.components.mediaplayer.util.SparseArray;
import bf.cloud.android.modules.log.BFYLog;

import java.io.IOException;
import java.lang.ref.WeakReference;


/**
 * Holds the state shared between the caller's thread and the player thread: the weak references,
 * the external listeners, the proxy's own play state and the quitting flag. Only the public
 * constructor is visible from outside, and it starts the player thread before returning.
 */
public class MediaPlayerProxy {

    private static final String TAG = MediaPlayerProxy.class.getSimpleName();

    /**
     * Upper bound for retryCount in the error listener; with 1, a connection or IO error is
     * retried once before it is reported.
     */
    private final int MEDIA_PLAYER_RETRY_COUNT = 1;

    /**
     * Weak so the proxy does not keep the view or PlayProxy alive; mediaProxyQuit sets both
     * references to null once shutdown runs.
     */
    private WeakReference<VideoViewHw> mVideoViewHwRef;
    private WeakReference<PlayProxy> mPlayProxyRef;
    /**
     * Audio session id given to every player this proxy creates; 0 means it has not been fetched
     * yet, and getAudioSessionId fills it in on the first player creation.
     */
    private int mAudioSession;

    /**
     * External listeners set through the setters below; each internal listener calls its
     * counterpart after updating the view, and a null one is skipped.
     */
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    /**
     * Also seeded from the view's own error listener in the public constructor; a later
     * setOnErrorListener call replaces it.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    /**
     * The proxy's own play state, separate from the view's: set to 2 in onPrepared, 3 after start,
     * 4 after pause and 0 on release; isPlaying tests for 3 and isInPlayState for 3 or 4.
     */
    private int mCurrentState;
    /**
     * Counts retries made by the error listener; it is not reset anywhere in this class, so at
     * most one retry happens per proxy.
     */
    private int retryCount;

    /**
     * onStarted is called on the player thread from onLooperPrepared after the command handler
     * exists, so commands sent from it are not dropped.
     */
    public interface MediaPlayerProxyStateCallback {
        void onStarted();
    }

    private MediaPlayerProxyStateCallback mStateCallback;

    /**
     * Given with a quit request; destoryComplete is called only after PlayProxy reports a
     * successful stop.
     */
    public interface MediaPlayerProxyCallback {
        public void destoryComplete();
    }

    /**
     * Set on the player thread by either quit command. Once true, the handler drops every further
     * command, and the size, prepared, completion, info, buffering and seek listeners return
     * without touching the view.
     */
    private boolean mQuitting;


    /**
     * Player thread: owns the MediaPlayer and carries out every command posted to mProxyHandler
     * one at a time on its looper.
     */
    class MediaPlayerProxyThread extends HandlerThread {

        /**
         * Command codes for handleMessage; seek passes its position in arg1, and the two quit
         * commands pass their callback key in arg1.
         */
        static final int PROXY_SEEK = 300;
        static final int PROXY_OPEN_VIDEO = 301;
        static final int PROXY_OPEN_VIDEO_WITH_SURFACE = 302;
        static final int PROXY_CREATE_MEDIA_PLAYER_0 = 303;
        static final int PROXY_CREATE_MEDIA_PLAYER_1 = 304;
        private static final int PROXY_PAUSE_QUIT = 305;
        private static final int PROXY_DESTORY_QUIT = 306;
        static final int PROXY_PLAYBACK = 307;
        private static final int PROXY_PLAY_PAUSE = 308;

        /**
         * Created, prepared, started and released only by code on this thread or under the
         * mCallback monitor; from other threads the proxy only tests it for null or reads the
         * position.
         */
        private MediaPlayer mMediaPlayer;

        /**
         * Set in onLooperPrepared; until then every send method drops its message.
         */
        Handler mProxyHandler;
        private WeakReference<MediaPlayerProxy> mProxyRef;
        /**
         * Quit callbacks keyed by the number sent in arg1 of a quit message; playStopSuccess looks
         * the key up through outerPosition and removes the entry after calling it.
         */
        private SparseArray<MediaPlayerProxyCallback> mCallbacks;
        /**
         * True from onLooperPrepared until mediaProxyThreadQuit; the send methods and the proxy's
         * isAlive check it.
         */
        boolean mLooperAvailable;

        public MediaPlayerProxyThread(String name, int priority) {
            super(name, priority);
        }

        public MediaPlayerProxyThread(String name, int priority, WeakReference<MediaPlayerProxy> proxyRef) {
            super(name, priority);
            mProxyRef = proxyRef;
        }

        @Override
        public void run() {
            BFYLog.d(TAG, "MediaPlayerProxyThread,run in,threadId=" + this.getId());
            // Made before super.run() starts the looper, so it exists by the time onLooperPrepared
            // makes the send methods usable.
            if (null == mCallbacks) {
                mCallbacks = new SparseArray<MediaPlayerProxyCallback>();
            }
            super.run();
            BFYLog.d(TAG, "MediaPlayerProxyThread,run,out");
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            BFYLog.d(TAG, "MediaPlayerProxyThread,onLooperPrepared");
            // Routes every message on this thread's looper to mCallback.
            mProxyHandler = new Handler(getLooper(), mCallback);
            // Set before onStarted is called, so a callback that sends a command at once finds the
            // handler ready.
            mLooperAvailable = true;
            MediaPlayerProxy proxy = mProxyRef.get();
            BFYLog.d(TAG, "MediaPlayerProxyThread,onLooperPrepared,(null != proxy)=" + (null != proxy));
            if (null != proxy) {
                MediaPlayerProxyStateCallback stateCallback = proxy.mStateCallback;
                BFYLog.d(TAG, "MediaPlayerProxyThread,onLooperPrepared,(null != mStateCallback)=" + (null != stateCallback));
                if (null != stateCallback) {
                    stateCallback.onStarted();
                }
            }
            BFYLog.d(TAG, "MediaPlayerProxyThread,onLooperPrepared end");
        }

        /**
         * Replaces any existing player with a new one on the cached audio session, sets its data
         * source from PlayProxy and hooks up the proxy's listeners, but neither attaches a surface
         * nor prepares. On any exception the view's current and target states go to -1, and the
         * proxy's error listener is called with MEDIA_ERROR_UNKNOWN and 0.
         */
        private void createMediaPlayer(boolean sendVisible) {
            BFYLog.d(TAG, "createMediaPlayer start,sendVisible=" + sendVisible);
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null == proxy) {
                return;
            }
            VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            BFYLog.d(TAG, "createMediaPlayer,mFirstVideo=" + videoViewHw.mFirstVideo);
            try {
                // Fetches and caches the session id on the first call; the value is then read
                // through mAudioSession below.
                getAudioSessionId();
                if (null != mMediaPlayer) {
                    BFYLog.d(TAG, "createMediaPlayer,null != mMediaPlayer");
                    // Released before replacement so the old player's resources are freed before a
                    // new one is made.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }

                mMediaPlayer = new MediaPlayer();
                // A session of 0 is left to the framework; any other value gives every recreated
                // player the same audio session.
                if (mAudioSession != 0) {
                    mMediaPlayer.setAudioSessionId(mAudioSession);
                }

                String videoPath = "valid path";
                if (null != proxy.mPlayProxyRef) {
                    PlayProxy playProxy = proxy.mPlayProxyRef.get();
                    // Read on every creation, so a PlayProxy set later with setPlayProx takes
                    // effect on the next open.
                    videoPath = playProxy.getVideoPath();
                }

                BFYLog.d(TAG, "createMediaPlayer,videoPath=" + videoPath);
                if (null != mMediaPlayer) {
                    mMediaPlayer.setDataSource(videoPath);
                    mMediaPlayer.setOnPreparedListener(proxy.mPreparedListener);
                    mMediaPlayer.setOnVideoSizeChangedListener(proxy.mSizeChangedListener);
                    mMediaPlayer.setOnCompletionListener(proxy.mCompletionListener);
                    mMediaPlayer.setOnErrorListener(proxy.mErrorListener);
                    mMediaPlayer.setOnInfoListener(proxy.mInfoListener);
                    mMediaPlayer.setOnBufferingUpdateListener(proxy.mBufferingUpdateListener);
                    mMediaPlayer.setOnSeekCompleteListener(proxy.mSeekCompleteListener);
                }
                // Only the PROXY_CREATE_MEDIA_PLAYER_0 path passes true; the open paths create and
                // prepare in one go without showing the surface.
                if (sendVisible) {
                    videoViewHw.sendEmptyMessage(VideoViewHw.UI_SURFACE_VISIBLE);
                }
            } catch (IOException ex) {
                BFYLog.d(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                videoViewHw.mCurrentState = -1;
                videoViewHw.mTargetState = -1;
                // Calls the error listener directly on this thread. Its first argument is the new
                // player, or null if constructing it failed.
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalArgumentException ex) {
                BFYLog.d(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                videoViewHw.mCurrentState = -1;
                videoViewHw.mTargetState = -1;
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (Exception ex) {
                BFYLog.d(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                videoViewHw.mCurrentState = -1;
                videoViewHw.mTargetState = -1;
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            BFYLog.d(TAG, "createMediaPlayer end");
        }

        /**
         * Attaches the view's surface holder to the current player and starts asynchronous
         * preparation; onPrepared continues the flow. Does nothing when the player or the holder
         * is null.
         */
        private void setSurfaceAndPrepare() {
            BFYLog.d(TAG, "setSurfaceAndPrepare start");
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null == proxy) {
                return;
            }
            VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            BFYLog.d(TAG, "setSurfaceAndPrepare,mFirstVideo=" + videoViewHw.mFirstVideo);
            if (null != mMediaPlayer && null != videoViewHw && null != videoViewHw.mSurfaceHolder) {
                try {
                    mMediaPlayer.setDisplay(videoViewHw.mSurfaceHolder);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.prepareAsync();

                    videoViewHw.mCurrentBufferPercentage = 0;
                    // Current 1 is set once prepareAsync has been called, and target 3 is the
                    // value onPrepared checks before calling start().
                    videoViewHw.mCurrentState = 1;
                    videoViewHw.mTargetState = 3;
                } catch (IllegalArgumentException ex) {
                    BFYLog.w(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                    videoViewHw.mCurrentState = -1;
                    videoViewHw.mTargetState = -1;
                    mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IllegalStateException ex) {
                    BFYLog.w(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                    proxy.mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (Exception ex) {
                    BFYLog.w(TAG, "不能打开内容: " + videoViewHw.mUri, ex);
                    proxy.mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }

                BFYLog.d(TAG, "setSurfaceAndPrepare end");
            }
        }

        /**
         * Always builds a fresh player, releasing any current one, then prepares it; used for a
         * requested recreation and for the error retry. Returns without action unless the view,
         * its URI, its surface holder and a valid PlayProxy are all present.
         */
        private void openVideoWithSurface() {
            BFYLog.d(TAG, "openVideoWithSurface,start");
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null == proxy) {
                return;
            }
            VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
            PlayProxy playProxy = null;
            if (null != proxy.mPlayProxyRef) {
                playProxy = proxy.mPlayProxyRef.get();
            }
            if (null == videoViewHw
                    || null == videoViewHw.mUri
                    || null == videoViewHw.mSurfaceHolder
                    || (null == playProxy || !playProxy.isPlayValid())) {
                return;
            }
            createMediaPlayer(false);
            setSurfaceAndPrepare();
            // Cleared only after a full open here; openVideo does not touch it.
            videoViewHw.mFirstVideo = false;
            BFYLog.d(TAG, "openVideoWithSurface,end");
        }

        /**
         * Opens only if no player exists yet, unless the view asked for recreation. In that case
         * the work is handed to PROXY_OPEN_VIDEO_WITH_SURFACE as a separate message and the flag
         * is cleared so it is honoured once.
         */
        private void openVideo() {
            BFYLog.d(TAG, "openVideo start");
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null == proxy) {
                return;
            }
            VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            PlayProxy playProxy = null;
            if (null != proxy.mPlayProxyRef) {
                playProxy = proxy.mPlayProxyRef.get();
            }

            BFYLog.d(TAG, "openVideo start,mFirstVideo=" + videoViewHw.mFirstVideo);
            if (null == videoViewHw.mUri
                    || null == videoViewHw.mSurfaceHolder
                    || (null == playProxy
                    || !playProxy.isPlayValid())) {
                return;
            }

            if (videoViewHw.mMediaPlayerReCreate) {
                BFYLog.d(TAG, "openVideo,mMediaPlayerReCreate");
                sendEmptyMessage(PROXY_OPEN_VIDEO_WITH_SURFACE);
                videoViewHw.mMediaPlayerReCreate = false;
                return;
            }

            BFYLog.d(TAG, "openVideo,(null == mMediaPlayer)=" + (null == mMediaPlayer));
            // Without recreation an existing player is kept, so a repeated PROXY_OPEN_VIDEO does
            // not reopen the source.
            if (mMediaPlayer == null) {
                createMediaPlayer(false);
                setSurfaceAndPrepare();
            }
        }

        /**
         * Releases the player and records the released state in the proxy and the view. Skipped
         * when there is no player, or when the proxy or view is gone. Runs on the player thread
         * for the quit commands, and on the caller's thread under the mCallback monitor for the
         * proxy's public release.
         */
        private void release(boolean cleartargetstate) {
            BFYLog.d(TAG, "MediaPlayerProxyThread,release start");
            if (null == mMediaPlayer) {
                return;
            }
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null == proxy) {
                return;
            }
            VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            // On API 14 and later the holder's surface is released and the holder dropped, so a
            // later open returns early until the view supplies a new holder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && null != videoViewHw
                    && null != videoViewHw.mSurfaceHolder) {
                videoViewHw.mSurfaceHolder.getSurface().release();
                videoViewHw.mSurfaceHolder = null;
            }
            BFYLog.d(TAG, "mMediaPlayer.reset() start");
            // reset() runs only when the view reports a valid surface; release() below runs in
            // every case.
            if (null != proxy && null != videoViewHw && videoViewHw.isSurfaceValid()) {
                BFYLog.d(TAG, "mMediaPlayer.reset()");
                mMediaPlayer.reset();
            }
            BFYLog.d(TAG, "mMediaPlayer release start");
            mMediaPlayer.release();
            BFYLog.d(TAG, "mMediaPlayer.release() end");
            mMediaPlayer = null;
            // While a seek is in progress the view is moved to STATE_RELEASE for both current and
            // target instead of 0, so cleartargetstate has no effect then.
            proxy.mCurrentState = 0;
            if (!videoViewHw.mIsSeeking) {
                videoViewHw.mCurrentState = 0;
                if (cleartargetstate) {
                    videoViewHw.mTargetState = 0;
                }
            } else {
                videoViewHw.mCurrentState = VideoViewHw.STATE_RELEASE;
                videoViewHw.mTargetState = VideoViewHw.STATE_RELEASE;
            }
            BFYLog.d(TAG, "release end");
        }

        // Runs the proxy commands on the player thread, one at a time with the owner's release.
        Handler.Callback mCallback = new Handler.Callback() {
            // Synchronized on this callback object, the same monitor the proxy's public release
            // takes. Returning false drops the message: this happens when the thread has detached,
            // when the proxy is quitting, or when the view or PlayProxy is gone.
            public synchronized boolean handleMessage(Message msg) {
                int what = msg.what;
                BFYLog.d(TAG, "MediaPlayerProxyThread,handleMessage,what=" + what + ",mQuitting=" + mQuitting);
                // mediaProxyThreadQuit sets mProxyRef to null, so messages still delivered after
                // the looper is told to quit end here.
                if (null == mProxyRef) {
                    return false;
                }
                MediaPlayerProxy proxy = mProxyRef.get();
                if (null == proxy || proxy.mQuitting) {
                    return false;
                }
                VideoViewHw videoViewHw = proxy.mVideoViewHwRef.get();
                PlayProxy playProxy = null;
                if (null != proxy.mPlayProxyRef) {
                    playProxy = proxy.mPlayProxyRef.get();
                }
                if (null == videoViewHw || null == playProxy) {
                    return false;
                }
                switch (what) {
                    case PROXY_SEEK:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_SEEK,seekpos=" + msg.arg1);
                        // Seeks only in a real playback state; otherwise the request is dropped
                        // rather than queued.
                        if (videoViewHw.isInRealPlaybackState()) {
                            try {
                                mMediaPlayer.seekTo(msg.arg1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK,not isPlaying");
                        }
                        break;
                    case PROXY_OPEN_VIDEO:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_OPEN_VIDEO");
                        openVideo();
                        break;
                    case PROXY_OPEN_VIDEO_WITH_SURFACE:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_OPEN_VIDEO_WITH_SURFACE");
                        openVideoWithSurface();
                        break;
                    // Creation can be split in two: code 303 creates the player and posts
                    // UI_SURFACE_VISIBLE to the view, and code 304 later attaches the surface and
                    // prepares.
                    case PROXY_CREATE_MEDIA_PLAYER_0:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_CREATE_MEDIA_PLAYER_0");
                        createMediaPlayer(true);
                        break;
                    case PROXY_CREATE_MEDIA_PLAYER_1:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_CREATE_MEDIA_PLAYER_1");
                        setSurfaceAndPrepare();
                        break;
                    case PROXY_PLAYBACK:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK");
                        // start() runs only in a real playback state. On success both the proxy
                        // and the view are set to state 3; the status is hidden only when not
                        // seeking and the proxy reports playing, the play button is updated
                        // whenever start ran, and the progress starts in every case.
                        if (videoViewHw.isInRealPlaybackState()) {
                            mMediaPlayer.start();
                            BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK,mMediaPlayer.start() complete");
                            proxy.mCurrentState = 3;
                            videoViewHw.mCurrentState = 3;
                            if (!videoViewHw.mIsSeeking && proxy.isPlaying()) {
                                BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK,isPlaying");
                                videoViewHw.sendEmptyMessage(VideoViewHw.UI_STATUS_CONTROLLER_HIDE);
                            } else {
                                BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK,not isPlaying");
                            }
                            videoViewHw.sendEmptyMessage(VideoViewHw.UI_MEDIA_START_COMPLETE);
                        } else {
                            BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAYBACK,not isInPlaybackState");
                        }
                        videoViewHw.sendEmptyMessage(VideoViewHw.UI_START_PROGRESS);
                        break;
                    case PROXY_PLAY_PAUSE:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PLAY_PAUSE");
                        // Pauses only a player that is actually playing, so a repeated pause, or
                        // one sent before start, changes nothing.
                        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            proxy.mCurrentState = 4;
                            videoViewHw.mCurrentState = 4;
                            videoViewHw.sendEmptyMessage(VideoViewHw.UI_MEDIA_PAUSE_COMPLETE);
                        }
                        break;
                    case PROXY_PAUSE_QUIT:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PAUSE_QUIT,mCurrentState=" + videoViewHw.mCurrentState);
                        // Marks the proxy as quitting first, so listeners fired during release and
                        // any later command are ignored.
                        mQuitting = true;
                        try {
                            // Release clears the target state; a failure is only printed, so
                            // stopPlayback still runs.
                            release(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The callback key travels in arg1 and is kept in outerPosition for
                        // playStopSuccess, which PlayProxy calls when its stop succeeds.
                        outerPosition = msg.arg1;
                        playProxy.stopPlayback(outer);
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_PAUSE_QUIT,pos=" + outerPosition + ",callbacks=" + mCallbacks.size());
                        break;
                    // Same steps as PROXY_PAUSE_QUIT; the two differ only in their log text.
                    case PROXY_DESTORY_QUIT:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_DESTORY_QUIT start,mCurrentState=" + videoViewHw.mCurrentState);
                        mQuitting = true;
                        try {
                            release(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        outerPosition = msg.arg1;
                        playProxy.stopPlayback(outer);
                        BFYLog.d(TAG, "MediaPlayerProxyThread,PROXY_DESTORY_QUIT end");
                        break;
                    default:
                        BFYLog.d(TAG, "MediaPlayerProxyThread,unkown what");
                        break;
                }
                return true;
            }
        };


        /**
         * Completes a quit once PlayProxy reports a stop: it calls and removes the stored callback
         * for outerPosition, then shuts the thread down. playStopFailure only logs, so the thread
         * and the stored callback stay.
         */
        PlayProxy.CallbackOuter outer = new PlayProxy.CallbackOuter() {
            @Override
            public void playStopSuccess() {
                BFYLog.d(TAG, "MediaPlayerProxyThread,CallbackOuter,playStopSuccess,pos=" + outerPosition);
                // Only a non-negative key is looked up; the thread is quit whether or not a
                // callback is found.
                if (outerPosition >= 0) {
                    if (null != mCallbacks) {
                        BFYLog.d(TAG, "MediaPlayerProxyThread,CallbackOuter,playStopSuccess,callbacks.size=" + mCallbacks.size());
                        MediaPlayerProxyCallback callback = mCallbacks.get(outerPosition);
                        BFYLog.d(TAG, "MediaPlayerProxyThread,CallbackOuter,playStopSuccess,(null == callback)=" + (null == callback));
                        if (null != callback) {
                            callback.destoryComplete();
                            mCallbacks.remove(outerPosition);
                        }
                    }
                }
                mediaProxyThreadQuit();
            }

            @Override
            public void playStopFailure() {
                BFYLog.d(TAG, "MediaPlayerProxyThread,CallbackOuter,playStopFailure");
            }
        };

        /**
         * Ends the player thread. It marks the looper unavailable so no new commands are posted,
         * detaches the proxy from the view and PlayProxy, then quits the looper. From API 18
         * quitSafely still handles messages already due; older releases use quit, which drops
         * them. The quited value is only logged.
         */
        void mediaProxyThreadQuit() {
            BFYLog.d(TAG, "MediaPlayerProxyThread,mediaProxyThreadQuit,Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            mLooperAvailable = false;
            MediaPlayerProxy proxy = mProxyRef.get();
            if (null != proxy) {
                proxy.mediaProxyQuit();
            }
            // Cuts the link so any message still handled after this returns false at once.
            mProxyRef = null;
            int quited = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (quitSafely()) {
                    quited = 1;
                } else {
                    quited = -1;
                }
            } else {
                if (quit()) {
                    quited = 1;
                } else {
                    quited = -1;
                }
            }
            BFYLog.d(TAG, "mediaProxyThreadQuit,quited=" + quited);
        }

        /**
         * Posts a quit command carrying a fresh key for pCallback. When the looper is not yet or
         * no longer available, nothing is stored or sent and the callback is never called.
         */
        public void sendQuitMessage(MediaPlayerProxyCallback pCallback) {
            BFYLog.d(TAG, "MediaPlayerProxyThread,sendQuitMessage");
            if (mLooperAvailable
                    && null != mProxyHandler
                    && null != mCallbacks) {
                // The key is the calling thread's CPU time in milliseconds, and a taken key is
                // raised by one once: for example, 1200 already stored gives 1201.
                int timeMillis = (int) SystemClock.currentThreadTimeMillis();
                BFYLog.d("MediaPlayerProxyThread", "sendQuitMessage,timeMillis=" + timeMillis + ",(null == pCallback)=" + (null == pCallback));
                if (mCallbacks.existKey(timeMillis)) {
                    ++timeMillis;
                }
                mCallbacks.put(timeMillis, pCallback);
                mProxyHandler.obtainMessage(PROXY_PAUSE_QUIT, timeMillis, -1, null)
                        .sendToTarget();
            }
        }

        /**
         * Key of the quit being completed, written by the quit commands and read by
         * playStopSuccess.
         */
        int outerPosition;

        /**
         * Same as sendQuitMessage but posts PROXY_DESTORY_QUIT.
         */
        public void sendDestoryQuitMessage(MediaPlayerProxyCallback pCallback) {
            BFYLog.d(TAG, "MediaPlayerProxyThread,sendDestoryQuitMessage");
            if (mLooperAvailable
                    && null != mProxyHandler
                    && null != mCallbacks) {
                int timeMillis = (int) SystemClock.currentThreadTimeMillis();
                BFYLog.d("P2pPlayProxyThread", "sendDestoryQuitMessage,timeMillis=" + timeMillis + ",(null == pCallback)=" + (null == pCallback));
                if (mCallbacks.existKey(timeMillis)) {
                    ++timeMillis;
                }
                mCallbacks.put(timeMillis, pCallback);
                mProxyHandler.obtainMessage(PROXY_DESTORY_QUIT, timeMillis, -1, null).sendToTarget();
            }
        }

        /**
         * Drops the command when the looper is not ready or has quit, so callers need not check
         * first.
         */
        public void sendEmptyMessage(int what) {
            BFYLog.d(TAG, "MediaPlayerProxyThread,sendEmptyMessage,what=" + what + ",mLooperAvailable=" + mLooperAvailable);
            if (mLooperAvailable && null != mProxyHandler) {
                BFYLog.d(TAG, "MediaPlayerProxyThread,sendEmptyMessage,what=" + what + ",mLooperAvailable && null != mProxyHandler");
                mProxyHandler.sendEmptyMessage(what);
            }
        }

        /**
         * Creates a throwaway MediaPlayer once to learn a session id, then releases it; later
         * calls return the cached mAudioSession.
         */
        public int getAudioSessionId() {
            if (mAudioSession == 0) {
                MediaPlayer player = new MediaPlayer();
                mAudioSession = player.getAudioSessionId();
                player.release();
            }
            BFYLog.d(TAG, "getAudioSessionId,mAudioSession=" + mAudioSession);
            return mAudioSession;
        }

    }

    private MediaPlayerProxyThread mMediaPlayerProxyThread;

    /**
     * Called on the player thread during shutdown. It tells the view that quitting succeeded and
     * drops the proxy's references to the view, PlayProxy and thread; after that, the send methods
     * do nothing and isAlive returns false.
     */
    void mediaProxyQuit() {
        BFYLog.d(TAG, "mediaProxyQuit");
        VideoViewHw videoViewHw = mVideoViewHwRef.get();
        if (null != videoViewHw) {
            videoViewHw.mQuitSuccess = true;
        }
        mVideoViewHwRef = null;
        mPlayProxyRef = null;
        mMediaPlayerProxyThread = null;
    }

    /**
     * The thread is made here and started by the public constructor once mStateCallback is
     * stored, so onLooperPrepared always finds it.
     */
    private MediaPlayerProxy() {
        BFYLog.d(TAG, "MediaPlayerProxy(),threadId=" + Thread.currentThread().getId());
        if (null == mMediaPlayerProxyThread) {
            mMediaPlayerProxyThread = new MediaPlayerProxyThread("MediaPlayerProxyThread", Process.THREAD_PRIORITY_BACKGROUND, new WeakReference<MediaPlayerProxy>(this));
        } else {
            BFYLog.e(TAG, "null != mMediaPlayerProxyThread");
        }
        mQuitting = false;
    }

    /**
     * Only reached through the public constructor, which then sets the PlayProxy and starts the
     * thread.
     */
    private MediaPlayerProxy(VideoViewHw videoViewHw ) {
        this();
        BFYLog.d(TAG, "MediaPlayerProxy(VideoViewHw)");
        mVideoViewHwRef = new WeakReference<VideoViewHw>(videoViewHw);
    }

    /**
     * Stores weak references to the view and PlayProxy and takes the view's error listener when it
     * has one. Commands can be sent once cb.onStarted has been called on the player thread.
     */
    public MediaPlayerProxy(VideoViewHw videoViewHw, PlayProxy playProxy, MediaPlayerProxyStateCallback cb ) {
        this(videoViewHw );
        BFYLog.d(TAG, "MediaPlayerProxy(VideoViewHw,PlayProxy)");
        mPlayProxyRef = new WeakReference<PlayProxy>(playProxy);
        if (null != videoViewHw.mOnErrorListener) {
            mOnErrorListener = videoViewHw.mOnErrorListener;
        }
        mStateCallback = cb;
        mMediaPlayerProxyThread.start();
    }

    /**
     * Only logs the port; nothing is stored.
     */
    public void setStreamPort(int streamPort ) {
        BFYLog.d(TAG, "set stream port:" + streamPort);
    }

    /**
     * Stores the new video size in the view, sets its mReceviveCompletion flag and posts
     * UI_SURFACE_FIXED_SIZE with the width and height.
     */
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener
            = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            BFYLog.d(TAG, "onVideoSizeChanged,mp width=" + width + ",mp height=" + height + ",mQuitting=" + mQuitting);
            if (mQuitting) {
                return;
            }
            VideoViewHw videoViewHw = mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            videoViewHw.mVideoWidth = width;
            videoViewHw.mVideoHeight = height;
            videoViewHw.mReceviveCompletion = true;

            videoViewHw.sendMessage(VideoViewHw.UI_SURFACE_FIXED_SIZE, videoViewHw.mVideoWidth, videoViewHw.mVideoHeight);
        }
    };


    /**
     * Moves the prepared player to state 2 in proxy and view, enables seeking and pausing, applies
     * any pending seek and starts playback when the target state is 3. Example: with
     * mSeekWhenPrepared 5000, a 640x360 video and target 3, it calls seekTo(5000), posts the fixed
     * size and calls start().
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            BFYLog.d(TAG, "onPrepared,mQuitting=" + mQuitting);
            if (mQuitting) {
                return;
            }
            VideoViewHw videoViewHw = mVideoViewHwRef.get();
            if (null == videoViewHw) {
                return;
            }
            // Clears the view's pending playback timeout now that preparation has finished.
            videoViewHw.removeMessage(VideoViewHw.TIMEOUT_PLAYBACK_WHAT);
            int videow = mp.getVideoWidth();
            int videoh = mp.getVideoHeight();

            BFYLog.d(TAG, "onPrepared,mp width=" + videow + ",mp height=" + videoh);
            mCurrentState = 2;
            videoViewHw.sendEmptyMessage(VideoViewHw.UI_PLACEHOLDER_HIDE);

            videoViewHw.mCurrentState = 2;
            videoViewHw.mCanSeekForward = true;
            videoViewHw.mCanSeekBack = true;
            videoViewHw.mCanPause = true;

            // The external listener runs before the view's size and pending seek are applied.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }

            videoViewHw.mVideoWidth = videow;
            videoViewHw.mVideoHeight = videoh;
            int seekToPosition = videoViewHw.mSeekWhenPrepared;
            BFYLog.d(TAG, "onPrepared,seekToPosition=" + seekToPosition);
            // A pending position of 0 or less means no seek.
            if (seekToPosition > 0) {
                videoViewHw.seekTo(seekToPosition);
            }
            // With a zero width or height no fixed size is posted, and playback starts only when
            // the target is 3.
            if (videow == 0 || videoh == 0) {
                if (videoViewHw.mTargetState == 3) {
                    videoViewHw.start();
                }
            } else {
                videoViewHw.sendMessage(VideoViewHw.UI_SURFACE_FIXED_SIZE, videoViewHw.mVideoWidth, videoViewHw.mVideoHeight);

                BFYLog.d(TAG, "onPrepared,mSurfaceWidth=" + videoViewHw.mSurfaceWidth + ",mSurfaceHeight=" + videoViewHw.mSurfaceHeight
                        + ",mVideoWidth=" + videoViewHw.mVideoWidth + ",mVideoHeight=" + videoViewHw.mVideoHeight);
                boolean isPlaying = videoViewHw.mTargetState == 3;
                BFYLog.d(TAG, "(mTargetState == STATE_PLAYING)=" + isPlaying);
                if (videoViewHw.mTargetState == 3) {
                    videoViewHw.start();
                } else if (!videoViewHw.isPlaying()
                        && (seekToPosition != 0 || videoViewHw.getCurrentPosition() > 0)) {
                    videoViewHw.sendMessage(VideoViewHw.UI_MEDIA_CONTROLLER_SHOW, 0, -1);
                }
            }

            // These two messages and the first-frame report are sent on every prepare, whichever
            // branch ran above.
            videoViewHw.sendEmptyMessage(VideoViewHw.UI_STATUS_CONTROLLER_HIDE);
            videoViewHw.sendEmptyMessage(VideoViewHw.MP_ON_PREPARED);
            videoViewHw.mPlayerController.firstFrameReport();
        }
    };

    /**
     * Hides the media controller, lets the view handle the end of playback, then calls the
     * external listener.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    BFYLog.d(TAG, "onCompletion,mQuitting=" + mQuitting);
                    if (mQuitting) {
                        return;
                    }
                    VideoViewHw videoViewHw = mVideoViewHwRef.get();
                    if (null == videoViewHw) {
                        return;
                    }
                    videoViewHw.sendEmptyMessage(VideoViewHw.UI_MEDIA_CONTROLLER_HIDE);

                    videoViewHw.onCompletion();

                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            };

    /**
     * Shows the status view when buffering starts and hides it when buffering ends; rendering
     * start is only logged. Returns true in every case, which tells MediaPlayer the info was
     * handled.
     */
    private MediaPlayer.OnInfoListener mInfoListener =
            new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
                    BFYLog.d(TAG, "onInfo,arg1=" + arg1 + ",arg2=" + arg2 + ",mQuitting=" + mQuitting);
                    if (mQuitting) {
                        return true;
                    }
                    VideoViewHw videoViewHw = mVideoViewHwRef.get();
                    if (null == videoViewHw) {
                        return true;
                    }
                    if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        BFYLog.d(TAG, "onInfo,MEDIA_INFO_BUFFERING_START");
                        videoViewHw.sendEmptyMessage(VideoViewHw.UI_STATUS_CONTROLLER_SHOW);
                    } else if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        BFYLog.d(TAG, "onInfo,MEDIA_INFO_BUFFERING_END");
                        videoViewHw.sendEmptyMessage(VideoViewHw.UI_STATUS_CONTROLLER_HIDE);
                    } else if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        BFYLog.d(TAG, "onInfo,MEDIA_INFO_VIDEO_RENDERING_START");
                    }

                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mp, arg1, arg2);
                    }
                    return true;
                }
            };

    /**
     * Retries a connection or IO error once by reopening with a fresh player. Otherwise it sets
     * the view's states to -1 and, unless quitting, hides the controller and hands the error to
     * the external listener. Example: the first ERROR_IO raises retryCount to 1 and reopens; a
     * second ERROR_IO finds 1 not below 1 and is reported.
     */
    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                    BFYLog.e(TAG, "Error," + framework_err + "," + impl_err + ",mQuitting=" + mQuitting + ",retryCount=" + retryCount);
                    MediaErrors mediaErrors = MediaErrors.mediaError(impl_err);
                    BFYLog.e(TAG, "Error," + mediaErrors.toString());

                    // Connection and IO errors reopen the video once before reporting.
                    if (mediaErrors == MediaErrors.ERROR_CANNOT_CONNECT || mediaErrors ==
                            MediaErrors.ERROR_IO) {
                        if (retryCount < MEDIA_PLAYER_RETRY_COUNT) {
                            retryCount++;
                            BFYLog.d(TAG, "Error,retry");
                            // Goes through the proxy's sendEmptyMessage, so the retry is dropped
                            // if the thread has no looper; the view is left untouched while
                            // retrying.
                            sendEmptyMessage(MediaPlayerProxyThread.PROXY_OPEN_VIDEO_WITH_SURFACE);
                            return true;
                        }
                    }
                    VideoViewHw videoViewHw = mVideoViewHwRef.get();
                    if (null == videoViewHw) {
                        return true;
                    }
                    videoViewHw.removeMessage(VideoViewHw.TIMEOUT_PLAYBACK_WHAT);
                    videoViewHw.mCurrentState = -1;
                    videoViewHw.mTargetState = -1;

                    // For an error raised by MediaPlayer, returning false makes it call the
                    // completion listener next, which returns early when mQuitting is set; calls
                    // from the player thread's catch blocks ignore the result.
                    if (mQuitting
                            || (videoViewHw != null && videoViewHw.mOnDestorying)) {
                        return false;

                    }
                    videoViewHw.sendEmptyMessage(VideoViewHw.UI_MEDIA_CONTROLLER_HIDE);
                    // Without a surface holder the error counts as handled and is not passed on.
                    if (null == videoViewHw.mSurfaceHolder) {
                        BFYLog.d(TAG, "onError,null == videoViewHw.mSurfaceHolder");
                        return true;
                    }
                    if (mOnErrorListener != null) {
                        // Posted rather than called, so the external listener runs on the thread
                        // of the view's UI handler, not on the thread that raised the error.
                        videoViewHw.mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mOnErrorListener.onError(mp, framework_err, impl_err);
                            }
                        });
                    }
                    return true;
                }
            };

    /**
     * Keeps the view's buffer percentage current and passes it on.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mQuitting) {
                        return;
                    }
                    VideoViewHw videoViewHw = mVideoViewHwRef.get();
                    if (null == videoViewHw) {
                        return;
                    }
                    videoViewHw.mCurrentBufferPercentage = percent;
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                    }
                }
            };


    /**
     * Ends a seek: clears the seeking flag and the pending seek position, calls the view's
     * start(), then posts UI_SEEK_COMPLETE and calls the external listener.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    BFYLog.d(TAG, "onSeekComplete,mQuitting=" + mQuitting);
                    if (mQuitting) {
                        return;
                    }
                    VideoViewHw videoViewHw = mVideoViewHwRef.get();
                    if (null == videoViewHw) {
                        return;
                    }
                    videoViewHw.mIsSeeking = false;
                    videoViewHw.mSeekWhenPrepared = 0;
                    // The view's start() runs after every completed seek, whatever state the seek
                    // began in.
                    videoViewHw.start();

                    videoViewHw.sendEmptyMessage(VideoViewHw.UI_SEEK_COMPLETE);

                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mp);
                    }
                }
            };

    /**
     * The what code is supplied by the caller and seekPos goes in arg1. isAlive only checks the
     * thread, so a call before onLooperPrepared has set mProxyHandler is dropped.
     */
    public void seek(int what, int seekPos) {
        BFYLog.d(TAG, "seek,what=" + what + ",seekPos=" + seekPos);
        MediaPlayerProxyThread thread = mMediaPlayerProxyThread;
        if (null != thread && thread.isAlive() && null != thread.mProxyHandler) {
            thread.mProxyHandler.obtainMessage(what, seekPos, -1)
                    .sendToTarget();
        }
    }


    /**
     * Posts PROXY_PLAY_PAUSE; dropped when the thread is not running or its handler is not yet
     * set.
     */
    public void pause() {
        MediaPlayerProxyThread thread = mMediaPlayerProxyThread;
        if (null != thread && thread.isAlive() && null != thread.mProxyHandler) {
            thread.mProxyHandler.sendEmptyMessage(MediaPlayerProxyThread.PROXY_PLAY_PAUSE);
        }
    }

    public int getCurrentPosition() {
        // Read once, as the player thread may clear both while it releases or quits.
        MediaPlayerProxyThread thread = mMediaPlayerProxyThread;
        MediaPlayer player = null == thread ? null : thread.mMediaPlayer;
        if (isInPlayState() && null != player) {
            try {
                return player.getCurrentPosition();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // 0 when the player is missing, when the proxy is not in state 3 or 4, or when the player
        // throws IllegalStateException.
        return 0;
    }

    /**
     * True only while a player exists and the proxy's state is 3 or 4, the values set after start
     * and pause.
     */
    boolean isInPlayState() {
        if (!isMediaPlayerNotNull()
            ) {
            return false;
        }
        return mCurrentState == 3
                || mCurrentState == 4;
    }


    /**
     * Passes a command code to the thread, which drops it when its looper is unavailable; nothing
     * happens once mediaProxyQuit has cleared the thread.
     */
    public void sendEmptyMessage(int what) {
        BFYLog.d(TAG, ",sendEmptyMessage,what=" + what);
        if (null != mMediaPlayerProxyThread) {
            mMediaPlayerProxyThread.sendEmptyMessage(what);
        }
    }

    /**
     * Runs the release on the calling thread, not as a posted message.
     */
    public void release(boolean cleartargetstate ) {
        BFYLog.d(TAG, "release");
        MediaPlayerProxyThread thread = mMediaPlayerProxyThread;
        if (null != thread) {
            // Waits for a command that the player thread is running, so the player is not
            // released while it is created, prepared or started.
            synchronized (thread.mCallback) {
                thread.release(cleartargetstate );
            }
        }
    }

    /**
     * Does nothing once shutdown has cleared the thread, and then pCallback is never called.
     */
    public void sendQuitMessage(MediaPlayerProxyCallback pCallback) {
        if (null != mMediaPlayerProxyThread) {
            mMediaPlayerProxyThread.sendQuitMessage(pCallback);
        }
    }

    public void sendDestoryQuitMessage(MediaPlayerProxyCallback pCallback) {
        BFYLog.d(TAG, "sendDestoryQuitMessage");
        if (null != mMediaPlayerProxyThread) {
            mMediaPlayerProxyThread.sendDestoryQuitMessage(pCallback);
        }
    }

    /**
     * Replaces the PlayProxy read by later commands, including the data source that
     * createMediaPlayer sets.
     */
    public void setPlayProx(PlayProxy playProxy) {
        mPlayProxyRef = new WeakReference<PlayProxy>(playProxy);
    }

    /**
     * True only between onLooperPrepared and the start of shutdown; unlike the Thread.isAlive
     * check used in seek, it also needs the handler to have been set.
     */
    public boolean isAlive() {
        if (null != mMediaPlayerProxyThread && mMediaPlayerProxyThread.mLooperAvailable) {
            return true;
        }
        return false;
    }

    /**
     * True when the thread exists and currently holds a player, whatever state that player is in.
     */
    public boolean isMediaPlayerNotNull() {
        return !(null == mMediaPlayerProxyThread
                || null == mMediaPlayerProxyThread.mMediaPlayer);
    }

    /**
     * Based on the proxy's recorded state 3, set when PROXY_PLAYBACK started the player, rather
     * than on MediaPlayer.isPlaying().
     */
    public boolean isPlaying() {
        if (!isMediaPlayerNotNull()) {
            return false;
        }
        return mCurrentState == 3;
    }

    /**
     * Each setter replaces the single external listener of its kind; passing null stops that
     * listener being called.
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }
}
