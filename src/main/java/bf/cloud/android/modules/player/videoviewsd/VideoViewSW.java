/*
 * Plays video through three native libraries that playerPrepare loads, with Java supplying the EGL
 * surface, the audio output and the routing of events to a callback receiver. Callers set the
 * receiver, data source and screen size, then call playerPrepare, which loads the libraries and
 * builds a fresh EglManager and thread, and then playerStart, which starts that thread. The thread
 * waits for a sized surface, sets up an OpenGL ES 2 context, then runs DrawMovie, which blocks in
 * the native event loop while native code calls the static JNICALLBACK methods to swap frames,
 * drive an AudioTrack and report readiness, caching, errors and completion. Those static callbacks
 * reach the view through sInstance, and a static one-permit semaphore lets only one EglManager
 * thread play at a time. Most PlayerViewControl methods are empty or return fixed defaults.
 */
package bf.cloud.android.modules.player.videoviewsd;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import bf.cloud.android.components.mediaplayer.MediaController;
import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.components.mediaplayer.StatusController;
import bf.cloud.android.components.mediaplayer.entities.Reporter;
import bf.cloud.android.components.mediaplayer.entities.VideoMetaData;
import bf.cloud.android.components.mediaplayer.placeholder.PlaceHolder;
import bf.cloud.android.components.mediaplayer.proxy.PlayProxy;
import bf.cloud.android.modules.log.BFYLog;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class VideoViewSW extends GLSurfaceView implements IStromVideoControl, PlayerController.PlayerViewControl
{
    /**
     * getValue supplies the error ID given to playerCallbackOnError when a native library fails to
     * load; the linker's exception message, not this name, is passed with it.
     */
    public enum videoViewError {
        Error_LoadLibraryErr(1, "读取库文件失败");

        private int _value;
        private String _name;

        private videoViewError(int value, String name) {
            this._value = value;
            this._name = name;
        }

        public int getValue() {
            return this._value;
        }

        public String getName() {
            return this._name;
        }
    }

    private final static String TAG = VideoViewSW.class.getSimpleName();

    /**
     * Only the initial 0 is assigned in this class; isPlayCompete reads mCurrentState.
     */
    protected int mCurrentState = 0;
    protected int mTargetState = 0;
    private Thread mEglThread;
    private Thread mAudioThread;
    private EglManager mEglManager;
    private IStromVideoCallbackReciver mStromCallBack;
    private String mFileName = "";
    /**
     * Set only after all three loadLibrary calls succeed, so a failure in any of them makes the
     * next playerInit try all three again.
     */
    private boolean mIsNativeLibLoaded = false;
    /**
     * True from the start of DrawMovie until native code calls
     * JNICAllBACK_exitFromNativePlayerView; playerRelease stops the native player only while it is
     * true.
     */
    private boolean mIsPlayerInited = false;
    private Activity mContext = null;
    /**
     * Passed to the first nativePlayerResize in DrawMovie and stays 0 unless playerSetScreenSize
     * runs first; later surface sizes reach the native player through onSurfaceChanged.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Created once by JNICALLBACK_initAudio and released by JNICALLBACK_deinitAudio; mAudioBuffer
     * is the byte array handed to native code and written out by JNICALLBACK_fillBuffer.
     */
    private AudioTrack mAudioTrack;
    private byte[] mAudioBuffer;

    /**
     * createSurface declines to build a surface while either flag is set.
     */
    protected boolean mOnDestorying;
    protected boolean mQuitting;

    /**
     * One permit shared by every instance, so only one EglManager thread is between acquire and
     * release at a time; another thread blocks at the start of run until the first finishes or is
     * interrupted out of its surface wait.
     */
    static final Semaphore sThreadSemaphore = new Semaphore(1);

    /**
     * Codes for the static notify(int); the handler only acts on MSG_LOAD_FINISHED, and every
     * message still reaches Handler.handleMessage.
     */
    private final int MSG_OPEN_OK = 1;
    private final int MSG_OPEN_ERROR = 2;
    private final int MSG_LOAD_FINISHED = 3;
    private final int MSG_LOAD_UNFINISHED = 4;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * constructing the view, and playerReadytoPlay runs there whichever thread called notify.
     */
    private Handler mMsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOAD_FINISHED:
                    mStromCallBack.playerReadytoPlay();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public VideoViewSW(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks GLSurfaceView for an ES 2 context; EglManager.start separately requests client
        // version 2 for the context it creates itself.
        setEGLContextClientVersion(2);
        // Every static JNI callback goes through sInstance, so the most recently constructed view
        // receives all of them.
        sInstance = this;
        if (!this.isInEditMode())
        {
            // Throws ClassCastException unless the view is inflated with an Activity context; in
            // the layout editor neither the cast nor init runs.
            mContext = (Activity) context;
            init();
        }
    }

    /**
     * Stops native playback only; EGL state is torn down by EglManager.run or destoryPlayer.
     */
    public void playerRelease()
    {
        BFYLog.d(TAG, "playerRelease start");

        // 仅在播放器已初始化时停止原生播放器
        if (playerIsInit() == true)
        {
            BFYLog.d(TAG,"playerRelease nativeDone");
            nativePlayerStop();
        }

        BFYLog.d(TAG,"playerRelease end");
    }

    /**
     * Runs on the EglManager thread after swapBuffers has made the EGL context current there. The
     * flag is set before nativePlayerInit so playerRelease can stop a player that is still
     * starting, and nativePlayerEventLoop blocks until the native loop ends, after which run tears
     * EGL down.
     */
    private void DrawMovie()
    {
        BFYLog.d(TAG,"DrawMovie start");

        mIsPlayerInited = true;
        nativePlayerInit();
        nativePlayerResize(mScreenWidth,mScreenHeight,0);
        nativePlayerSetSource(mFileName);
        nativePlayerPlay();
        nativePlayerEventLoop();

        BFYLog.d(TAG,"DrawMovie end");
    }

    /**
     * Clears mIsPlayerInited so playerRelease no longer calls nativePlayerStop, then reports
     * completion to the receiver; returns 1 to the native caller.
     */
    protected int JNICAllBACK_exitFromNativePlayerView()
    {
        BFYLog.d(TAG,"JNICAllBACK_exitFromNativePlayerView");

        mIsPlayerInited = false;

        mStromCallBack.playerCallbackOnCompletion();

        return 1;
    }

    public void playerSetDataSource(String FileName)
    {
        mFileName = FileName;
    }

    public void playerSetScreenSize(int width,int height)
    {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Integer division drops the remainder: a native duration of 90500 gives 90.
     */
    public int playerGetTotalLength()
    {
        return nativePlayerGetDuration() / 1000;
    }

    /**
     * Same division as playerGetTotalLength, so both results are in the same unit.
     */
    public int playerGetPosition()
    {
        return nativePlayerGetCurrentPosition() / 1000;
    }

    /**
     * Returns 1 in both branches, including when starting the thread failed.
     */
    public int playerStart()
    {
        BFYLog.d(TAG, "playerStart");

        // 启动运行EglManager.run的线程
        if (mEglThread.isAlive() == false)
        {
            BFYLog.d(TAG,"playerStart,mGLThread.start()");

            // A Thread can run only once, so starting one that has already finished throws
            // IllegalThreadStateException, which is printed here; playerPrepare must replace a
            // finished thread before playback can start again.
            try {
                mEglThread.start();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // 线程已在运行，通过nativePlayerPlay继续播放
            BFYLog.d(TAG,"playerStart,nativePlayerPlay()");

            nativePlayerPlay();
        }

        return 1;
    }

    public int playerPause()
    {
        return nativePlayerPause();
    }

    /**
     * Only logs and returns 0; EglManager.run calls it after playback ends, and native stopping is
     * done by playerRelease.
     */
    public int playerStop()
    {
        BFYLog.d(TAG,"playerStop");
        return 0;
    }


    public int playerSeekTo(int percent)
    {
        BFYLog.d(TAG,"playerSeekTo,percent=" + percent);

        // The duration is divided and truncated before the multiply: a duration of 120500 becomes
        // 120, and percent 50 gives 6000, passed as the msec argument of nativePlayerSeekTo; a
        // product above Integer.MAX_VALUE wraps around.
        int totalTime = nativePlayerGetDuration();
        int seekTime = (int)(totalTime/1000.0) * percent;
        return nativePlayerSeekTo(seekTime);
    }

    public void playerPrepare()
    {
        BFYLog.d(TAG,"playerPrepare,mGLThread.isAlive()=" + mEglThread.isAlive());

        // While an EglManager thread is alive, preparing again keeps the running thread and sends
        // no prepare callback.
        if (mEglThread.isAlive() == false)
        {
            playerInit();
            mStromCallBack.playerCallbackOnPrepare();
        }
    }

    public void playerSetVolume (float leftVolume,float rightVolume)
    {
        // Ignored before JNICALLBACK_initAudio creates the track and after JNICALLBACK_deinitAudio
        // releases it.
        if (mAudioTrack != null)
        {
            mAudioTrack.setStereoVolume(leftVolume,rightVolume);
        }
    }

    public boolean playerIsInit()
    {
        return mIsPlayerInited;
    }

    /**
     * VideoViewSW初始化
     *
     * 1. 加载FFMPEG,SDL,PLAYER动态链接库
     * 2. 线程未运行时重新创建EGLMANAGER
     * 3. 将EGLMANAGER.run放入mEglThread中
     */
    void playerInit()
    {

        if (mIsNativeLibLoaded == false)
        {
            try {
                System.loadLibrary("ffmpeg");
                System.loadLibrary("SDL");
                System.loadLibrary("player");
            }
            catch (UnsatisfiedLinkError err)
            {
                // Returns before the thread is replaced and leaves mIsNativeLibLoaded false, so
                // the next playerInit retries the loads.
                mStromCallBack.playerCallbackOnError(videoViewError.Error_LoadLibraryErr.getValue(),err.getMessage());
                return ;
            }

            mIsNativeLibLoaded = true;
        }

        // 重新创建EglManager及其线程
        BFYLog.d(TAG,"playerInit,!mGLThread.isAlive()=" + !mEglThread.isAlive());
        if (mEglThread.isAlive() == false)
        {
            // Constructing an EglManager resets the static mNeedStart to true, so the first
            // swapBuffers of the new thread builds a fresh EGL context.
            mEglManager = new EglManager(this);
            mEglThread = new Thread(mEglManager, "EglManagerThread");
        }
    }

    /**
     * GlRender线程
     *
     * 1. 启动OpenGL渲染，DrawMovie同时进入事件循环，循环结束则退出
     * 2. requestExitAndWait设置done为true停止swapBuffers
     */
    class EglManager implements Runnable {
        /**
         * Choose an EGL config
         * @param egl EGL10
         * @param display EGLDisplay
         * @return EGLConfig
         */
        private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Queries twice: first with a null array only to learn how many configs match, then
            // with an array of that size, and uses the first config returned. The
            // IllegalArgumentException for no match is caught by swapBuffers, which then returns
            // false.
            BFYLog.d(TAG,"EglManager,chooseConfig");

            // 4 is the EGL 1.4 value of EGL_OPENGL_ES2_BIT, which EGL10 does not declare.
            final int EGL_OPENGL_ES2_BIT = 4;

            final int[] mConfigSpec = { EGL10.EGL_RENDERABLE_TYPE,
                    EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

            int[] num_config = new int[1];
            egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config);

            return configs[0];
        }

        /**
         * Initialize the EGL display, config and context
         */
        private void start() {
            // Runs from swapBuffers on the EglManager thread whenever mNeedStart is set; clearing
            // mEglSurface at the end keeps the following createSurface from unbinding and
            // destroying a surface of an earlier context.
            BFYLog.d(TAG,"start");

            // 0x3098 is the EGL_CONTEXT_CLIENT_VERSION key, also missing from EGL10; paired with 2
            // below it requests an OpenGL ES 2 context.
            int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

            mEgl = (EGL10) EGLContext.getEGL();
            mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            mEgl.eglInitialize(mEglDisplay, version);
            mEglConfig = chooseConfig(mEgl, mEglDisplay);
            int[] attrs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
                    EGL10.EGL_NO_CONTEXT, attrs);
            mEglSurface = null;
        }

        /**
         * create a gl surface
         *
         * @param holder SurfaceHolder
         * @return GL
         */
        private GL createSurface(SurfaceHolder holder) {

            // Leaves EGL untouched and returns null while quitting or without a holder; otherwise
            // it replaces any existing window surface and makes the context current on the calling
            // thread, which is the thread that later swaps.
            BFYLog.d(TAG,"EglManager,createSurface,mWidth=" + mWidth + ",mHeight=" +mHeight);

            if (mOnDestorying || mQuitting)
            {
                BFYLog.d(TAG,"createSurface,mOnDestorying || mQuitting");
                return null;
            }

            if (null == holder) {
                BFYLog.d(TAG,"createSurface,null == holder");
                return null;
            }

            /**
             *  The window size has changed, so we need to create a new
             *  surface.
             */
            if (mEglSurface != null) {

                /**
                 * Unbind and destroy the old EGL surface, if there is one.
                 */
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            }

            /**
             * Create an EGL surface we can render into.
             */
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);

            /**
             * Before we can issue GL commands, we need to make sure
             * the context is current and bound to a surface.
             */
            mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

            // The wrapper is applied only when mGLWrapper is set; otherwise the plain GL of the
            // context is returned.
            GL gl = mEglContext.getGL();

            if (mGLWrapper != null) {
                gl = mGLWrapper.wrap(gl);
            }

            return gl;
        }

        /**
         * destroy the gl surface, context and display
         */
        private void finish() {
            // Releases surface, then context, then display, nulling each, so a second call or a
            // call before start does nothing. run and swapBuffers call it on the EglManager
            // thread; destoryPlayer calls it on whatever thread calls destoryPlayer.
            BFYLog.d(TAG,"EglManager,finish");

            if (mEglSurface != null) {
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
                mEglSurface = null;
            }
            if (mEglContext != null) {
                mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                mEglContext = null;
            }
            if (mEglDisplay != null) {
                mEgl.eglTerminate(mEglDisplay);
                mEglDisplay = null;
            }
        }

        /**
         * Check wether we need to wait
         * @return boolean
         */
        private boolean needToWait() {
            // Called from swapBuffers with the manager's monitor held. Once the static mDone is
            // set it overrides every other condition, so no later swapBuffers waits; otherwise it
            // waits while paused, without a surface, or with a zero or negative size, so a 1080x0
            // surface still blocks.
            if (mDone==true){
                return false;
            }
            return (mPaused || !mHasSurface || (mWidth <= 0) || (mHeight <= 0));
        }

        /**
         * mNeedStart is static, so creating any EglManager makes the next swapBuffers of every
         * manager rebuild its EGL state.
         */
        public EglManager(VideoViewSW surfaceView) {
            mNeedStart = true;
            mSizeChanged = true;
            mGlSurfaceView = surfaceView;
        }

        public void run() {

            try {
                BFYLog.d(TAG,"run,acquire");
                // Blocks while another EglManager thread holds the permit; an interrupt here
                // returns without releasing, since nothing was acquired.
                sThreadSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            /**
             * swapbuffers; an interrupt from destoryPlayer while it waits for a surface ends the
             * thread here, before native playback starts
             */
            if (!swapBuffers() && Thread.currentThread().isInterrupted()) {
                sThreadSemaphore.release();
                return;
            }

            // Also reached when swapBuffers returned false without an interrupt, such as after an
            // exception during EGL setup.
            mGlSurfaceView.DrawMovie();

            // EGL objects are destroyed on this thread, where the context was current, before the
            // permit passes to the next thread.
            finish();

            sThreadSemaphore.release();

            // Sets the static mDone, after which needToWait returns false for every manager.
            requestExitAndWait();

            playerStop();

            BFYLog.d(TAG,"run,end");
        }

        /**
         * Starts true and is set again by start and onWindowResize, so the first swapBuffers
         * creates a window surface and every resize replaces it.
         */
        boolean mSizeChanged = true;
        /**
         * Last size from surfaceChanged; the initial 0 keeps swapBuffers waiting until the first
         * callback arrives.
         */
        private int mWidth = 0;
        private int mHeight = 0;

        private EGL10 mEgl;
        private EGLDisplay mEglDisplay;
        private EGLSurface mEglSurface;
        private EGLConfig mEglConfig;
        private EGLContext mEglContext;
        private GLWrapper mGLWrapper;

        private VideoViewSW mGlSurfaceView;

        /**
         * Store the new surface size and wake up a waiting swapBuffers
         *
         * @param w int
         * @param h int
         */
        private void onWindowResize(int w, int h) {
            // Runs on the thread delivering surfaceChanged. The notify is the wake-up a waiting
            // swapBuffers depends on, because surfaceCreated sets mHasSurface without notifying;
            // the new size is applied on the next swap.
            BFYLog.d(TAG,"EglManager,onWindowResize,w=" + w + ",h=" + h);

            synchronized (this) {


                mWidth = w;
                mHeight = h;
                mSizeChanged = true;

                notify();
            }
        }

        /**
         * Signals that the surface has been created.
         */
        private void surfaceCreated() {
            // A waiting swapBuffers sees this only when onWindowResize or requestExitAndWait
            // notifies; the platform follows surfaceCreated with at least one surfaceChanged.
            mHasSurface = true;
        }

        /**
         * Signals that the surface has been destroyed.
         */
        private void surfaceDestroyed() {
            mHasSurface = false;
        }

        private boolean mNeedNotify;
        boolean mPaused;

        /**
         * Request the display to render a frame
         * @return false if the EGL context was lost or an error occurred
         */
        private boolean swapBuffers() {
            // Called once from run to wait for a surface and set up EGL, and again whenever native
            // code calls JNICAllBACK_swapBuffers. Later calls re-create the surface only after a
            // resize. Returns true unless eglGetError reports EGL_CONTEXT_LOST or an exception
            // occurs; an interrupt makes it return false with the flag restored.
            try {
                synchronized (this) {
                    if (mPaused) {
                        // A paused manager tears EGL down here and sets mNeedStart so the full
                        // setup runs again once it may continue.
                        finish();
                        mNeedStart = true;
                    }

                    // Check if we need to wait.  If so, set the variable
                    // that tells the rendering thread to notify when it's awake.
                    if (needToWait()) {
                        mNeedNotify = true;
                    }

                    while (needToWait()) {
                        // Woken by onWindowResize or requestExitAndWait; the interrupt from
                        // destoryPlayer ends the wait with InterruptedException.
                        wait();
                    }

                    // The rendering thread is being woken up, so reset the
                    // variable that tells the rendering thread to notify us.
                    mNeedNotify = false;
                }

                // We have a surface, and we have a size, so we're ready to run
                // the GL thread.

                boolean tellRendererSurfaceCreated = false;
                boolean tellRendererSurfaceChanged = false;

                /*
                 * Start drawing. If we need to start (or restart), first setup
                 * all the variables we'll need.
                 */
                if (mNeedStart) {


                    BFYLog.d(TAG,"SwapBuffers,mNeedStart");
                    this.start();

                    /*
                     * In our current implementation, we also need to tell the
                     * renderer that the surface has changed.
                     */
                    tellRendererSurfaceCreated = true;
                    // A new context always gets a new window surface, because mSizeChanged is
                    // forced before the check below.
                    mSizeChanged = true;
                    mNeedStart = false;
                }

                if (mSizeChanged) {
                    mSizeChanged = false;
                    // The GL returned is not kept; what matters is that the context is now current
                    // on this thread, unless createSurface declined and returned null.
                    this.createSurface(mGlSurfaceView.getHolder());
                    tellRendererSurfaceChanged = true;
                }

                if (tellRendererSurfaceCreated) {
                    tellRendererSurfaceCreated = false;
                }
                if (tellRendererSurfaceChanged) {
                    // Each new surface resizes the native player to mWidth by mHeight and notifies
                    // the callback receiver, on this thread.
                    mGlSurfaceView.onSurfaceChanged(mWidth, mHeight);
                    tellRendererSurfaceChanged = false;
                }

                if ((null != mEglDisplay) && (null != mEglSurface)) {

                    try {
                        /*
                         * Wait for native and GL rendering to complete before
                         * eglSwapBuffers
                         */
                        mEgl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);
                        // eglWaitNative then eglWaitGL let native and GL drawing finish before the
                        // swap; an exception here is only logged and the error check below still
                        // runs.
                        mEgl.eglWaitGL();

                        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);

                    } catch (Exception e) {
                        BFYLog.e(TAG, "SwapBuffers error: " + e);
                    }

                } else {
                    // Reached when setup failed or createSurface declined to build a surface; no
                    // frame is swapped, but the error check still runs.
                    BFYLog.d(TAG,"SwapBuffers,(null == mEglDisplay)=" + (null == mEglDisplay) + ",(null == mEglSurface)=" + (null == mEglSurface));
                }

                // eglGetError returns and clears the last error of this thread, so only a lost
                // context counts as failure here.
                if (mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST) {
                    return true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Kept, so that run sees that the player was destroyed meanwhile.
                Thread.currentThread().interrupt();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        private void requestExitAndWait() {
            // Returns right after setting mDone under the monitor and waking any waiting
            // swapBuffers, which then leaves its wait loop.
            synchronized (this) {
                mDone = true;
                notify();
            }
        }

    }

    /**
     * Static, so shared by every EglManager: one manager's exit, surface events or new
     * construction affect all of them. mDone is set only in requestExitAndWait.
     */
    private static boolean mDone = false;
    private static boolean mHasSurface;
    private static boolean mNeedStart = false;


    public void onScreenOn() {

    }

    public void onScreenOff() {

    }

    public void onUserPresent() {

    }

    protected void onDetachedFromWindow() {
        // An exception from GLSurfaceView's detach is printed rather than propagated to the
        // caller.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    protected void init() {
        BFYLog.d(TAG, "init");

        // This first thread is never started by playerPrepare, which replaces any thread that is
        // not alive; playerStart starts it only if called without playerPrepare.
        mEglManager = new EglManager(this);
        mEglThread = new Thread(mEglManager, "EglManagerThread");
    }

    protected void destoryPlayer()
    {
        BFYLog.d(TAG, "destoryPlayer");

        if (mEglManager != null)
        {
            // EGL objects are destroyed on the calling thread before the interrupt; a thread
            // waiting in swapBuffers then leaves run through its interrupt path and releases the
            // semaphore.
            mEglManager.finish();
            // With mEglManager null, the surface callbacks and JNICAllBACK_swapBuffers do nothing.
            mEglManager =null;
        }

        if (mEglThread != null)
        {
            mEglThread.interrupt();
            mEglThread = null;
        }

    }

    /**
     * Bound by the libraries loaded in playerInit, so calling any of these before a successful
     * load throws UnsatisfiedLinkError.
     */
    private  static native int nativePlayerInit();
    private  static native int nativePlayerSetSource(String FileName);
    private  static native int nativePlayerEventLoop();
    private  static native int nativePlayerPlay();
    private  static native int nativePlayerPause();
    private  static native int nativePlayerStop();
    private  static native int nativePlayerGetDuration();
    private  static native int nativePlayerGetCurrentPosition();
    private  static native int nativePlayerSeekTo(int msec);
    private  static native void nativePlayerResize(int w, int h, int fps);
    private static native void nativeRunAudioThread();
    private static VideoViewSW sInstance = null;

    /**
     * A static overload distinct from Object.notify(); the message is queued on mMsgHandler, so it
     * can be sent from any thread and is handled on the handler's Looper.
     */
    protected static void notify(int msg)
    {
        Log.d("VideoViewSW", "notify: " + msg);
        if( sInstance == null )
            return;
        sInstance.mMsgHandler.sendEmptyMessage(msg);
    }

    protected static void JNICALLBACK_fillBuffer()
    {
        if( sInstance == null )
            return;
        if( sInstance.mAudioTrack == null || sInstance.mAudioBuffer == null )
            return;

        // Writes the whole buffer each call; in stream mode AudioTrack.write can block the calling
        // thread until all bytes are queued. Does nothing after deinit clears the track or buffer.
        sInstance.mAudioTrack.write(sInstance.mAudioBuffer,0,sInstance.mAudioBuffer.length);
    }

    protected static int JNICALLBACK_initAudio(int sampleRate, int channels, int encoding, int bufSize)
    {
        if( sInstance == null )
            return 0;

        // Only the first call builds the track and starts the audio thread; later calls only
        // return the existing buffer length.
        if( sInstance.mAudioTrack == null ) {
            // A native channel count of 1 maps to mono and any other count to stereo; encoding 1
            // maps to 16-bit PCM and any other value to 8-bit.
            if( channels == 1 )
                channels = AudioFormat.CHANNEL_OUT_MONO;
            else
                channels = AudioFormat.CHANNEL_OUT_STEREO;

            if( encoding == 1 )
                encoding = AudioFormat.ENCODING_PCM_16BIT;
            else
                encoding = AudioFormat.ENCODING_PCM_8BIT;

            // The size is raised to at least the platform minimum: a request of 2048 with a
            // minimum of 3528 becomes 3528. A negative error code from getMinBufferSize never
            // exceeds bufSize, so the request then stands.
            int minBufsize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
            if( minBufsize > bufSize )
                bufSize = minBufsize;
            // The compound assignment converts through float and back to int, so the size is
            // unchanged: 3528 stays 3528.
            bufSize *= 1.0f;
            // One size serves the Java buffer and the AudioTrack, and its length is what native
            // code gets back as the amount to fill.
            sInstance.mAudioBuffer = new byte[ bufSize ];

            sInstance.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                                                    channels, encoding, bufSize,
                                                    AudioTrack.MODE_STREAM);

            sInstance.startAudioThread();
        }

        return sInstance.mAudioBuffer.length;   // must return buffer size for Java to play with
    }

    // Plays the audio track and runs the native audio loop on its own thread
    protected void startAudioThread()
    {
        // Puts the track into the playing state, then runs the native audio loop on this thread;
        // the thread ends when nativeRunAudioThread returns, which JNICALLBACK_deinitAudio waits
        // for.
        mAudioThread = new Thread(new Runnable() {
            public void run() {
                mAudioTrack.play();
                nativeRunAudioThread();
            }
        });
        mAudioThread.setPriority(Thread.MAX_PRIORITY);
        mAudioThread.start();
    }

    protected static Object JNICALLBACK_getBuffer()
    {
        // Returned as Object for the JNI side; null before initAudio or after deinit.
        if( sInstance == null )
            return null;
        return sInstance.mAudioBuffer;
    }

    protected static void JNICALLBACK_deinitAudio()
    {
        BFYLog.d(TAG,"JNICALLBACK_deinitAudio");
        if( sInstance == null )
            return;

        if( sInstance.mAudioThread != null )
        {
            try
            {
                // join waits for nativeRunAudioThread to return, so this must not run on the audio
                // thread itself, where join would never return.
                sInstance.mAudioThread.join();
            }
            catch(Exception e) {
                BFYLog.d(TAG,"Problem stopping audio thread: " + e);
            }
            sInstance.mAudioThread = null;
        }

        if( sInstance.mAudioTrack != null ) {

            // The track is stopped and released only after the audio thread has ended; clearing it
            // and the buffer makes fillBuffer and getBuffer no-ops and lets the next initAudio
            // build a new track.
            sInstance.mAudioTrack.stop();
            sInstance.mAudioTrack.release();
            sInstance.mAudioTrack = null;
        }
        sInstance.mAudioBuffer = null;
    }

    protected int JNICALLBACK_playerReadyToPlay()
    {
        // These forward to the receiver set by SetCallBackReciver and return 1; the receiver must
        // be set before native playback starts or they throw NullPointerException.
        mStromCallBack.playerReadytoPlay();
        return 1;
    }

    protected int JNICALLBACK_playerVideoCacheStart()
    {
        mStromCallBack.playerVideoCacheStart();
        return 1;
    }

    protected int JNICALLBACK_playerVideoCacheComplete()
    {
        mStromCallBack.playerVideoCacheComplete();
        return 1;
    }


    public void SetCallBackReciver(IStromVideoCallbackReciver stromcallback){
        mStromCallBack = stromcallback;
    }

    /**
     * Private with no Java callers; JNI ignores Java access modifiers, so native code can still
     * call it.
     */
    private void JNICALLBACK_onPlayerError(int errID,String Description)
    {
        mStromCallBack.playerCallbackOnError(errID,Description);
    }

    /**
     * Called from swapBuffers on the EglManager thread, so the size-change callback runs there
     * rather than on the UI thread.
     */
    public void onSurfaceChanged(int w, int h) {
        BFYLog.d(TAG,"onSurfaceChanged,w=" + w +",h=" + h);
        nativePlayerResize(w,h,0);
        mStromCallBack.playerCallbackOnVideoSizeChanged();
    }

    /**
     * GLSurfaceView registers itself as its holder's callback, so these overrides receive the
     * surface events; they skip the superclass handling and only forward to the current
     * EglManager.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        BFYLog.d(TAG,"surfaceCreated");
        if (mEglManager != null)
            mEglManager.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        BFYLog.d(TAG,"surfaceDestroyed");
        if (mEglManager != null)
            mEglManager.surfaceDestroyed();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w,
                               int h) {

        BFYLog.d(TAG,"surfaceChanged,format=" + format + ",w=" + w + ",h=" + h);

        if (mEglManager != null)
            mEglManager.onWindowResize(w, h);
    }

    protected static void JNICAllBACK_swapBuffers()
    {
        // The swap uses the context made current on the EglManager thread, so it must be called on
        // that thread; the boolean result of swapBuffers is dropped.
        if (sInstance != null && sInstance.mEglManager != null)
        {
            sInstance.mEglManager.swapBuffers();
        }
    }

    /**
     * The PlayerViewControl methods from here on are empty or return fixed defaults; native
     * playback is driven only by the player* methods above.
     */
    @Override
    public void prepare() {

    }

    @Override
    public int playPrepare(int videoIndex, int pos) {
        return 0;
    }

    @Override
    public void setVideoUri(Uri uri) {

    }

    @Override
    public void executePlay(int videoIndex, long pos) {

    }

    @Override
    public void setMediaController(MediaController controller) {

    }

    @Override
    public void setVideoPath(String path) {

    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {

    }

    @Override
    public void orientationChanged() {

    }

    @Override
    public void onStopWindow() {

    }

    @Override
    public void onRestartWindow() {

    }

    @Override
    public void onPauseWindow() {

    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void setVideoMetadata(VideoMetaData data) {

    }

    @Override
    public void stopPlaybackPrepare() {

    }

    @Override
    public float getBufferRate() {
        return 0;
    }

    @Override
    public boolean isLocalResource() {

        // isCurrentDownload returns 0 in this class, so this is false unless a subclass overrides
        // isCurrentDownload.
        if (this.isCurrentDownload() == 1)
        {
            return  true;
        }
        else
        {
            return  false;
        }
    }

    @Override
    public void keycodeHome() {

    }

    @Override
    public void setPlayProxy(PlayProxy playProxy) {

    }

    @Override
    public void onDestroyWindow() {

    }

    @Override
    public void onDecodeDestroy(PlayerController.DecodeDestoryLisnter lisnter) {

    }

    @Override
    public void onResumeWindow() {

    }

    @Override
    public void onCreateWindow() {

    }

    @Override
    public void fastForward() {

    }

    @Override
    public void fastBackward() {

    }

    @Override
    public void setCurrentIndex(int index) {

    }

    @Override
    public void setVideoTitle(String title, boolean hasSubTitle) {

    }

    @Override
    public Reporter getReporter() {
        // Returns null, so callers of getReporter get no reporter from this view.
        return null;
    }

    @Override
    public void setStatusController(StatusController controller) {

    }

    @Override
    public void setPlayerController(PlayerController playerController) {

    }

    @Override
    public void setPlaceHolder(PlaceHolder placeHolder) {

    }

    @Override
    public int getRealCurrentPosition() {
        return 0;
    }

    @Override
    public boolean isPlayCompete() {
        // setCurrentState ignores its argument, so mCurrentState changes only if a subclass
        // assigns it.
        if (mCurrentState == STATE_PLAYBACK_COMPLETED)
        {
            return true;
        }
        return false;
    }

    @Override
    public int isCurrentDownload() {
        return 0;
    }

    @Override
    public Context getControlContext() {
        return null;
    }

    @Override
    public void setQuit(boolean isQuit) {

    }

    @Override
    public void hideStatus() {

    }

    @Override
    public void showPlaceHolder() {

    }

    @Override
    public boolean isSurfaceValid() {
        // Returns false regardless of the surface state tracked by EglManager.
        return false;
    }

    @Override
    public int getSeekPosition() {
        return 0;
    }

    @Override
    public void setSeekPosition(int position) {

    }

    @Override
    public void setSubTitle(String subTitle) {
    }

    @Override
    public void setCurrentState(int currentState) {

    }

    @Override
    public void setTargetState(int targetState) {

    }

    @Override
    public void setLastIndex(int index) {

    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public void setIsSeeking(boolean isSeeking) {

    }

    @Override
    public void setFirstVideo(boolean isFirst) {

    }

    @Override
    public void setReceiveCompletion(boolean receiveCompletion) {

    }

    /**
     * Ignores what; this view's messages go through the static notify(int) and mMsgHandler
     * instead.
     */
    @Override
    public void sendEmptyMessage(int what) {

    }

}
