/*
 * Plays a video through a local stream engine, whose port reports drive the player through a
 * static handler. startVideoPlayerActivity launches the activity with URL, token, name, decode
 * mode and autoplay extras, and a background task queued from initParam initializes a BFStream and
 * asks it to play. When the engine reports a port (message type 1), the listener posts 10041 to
 * VideoPlayerHandler. On the first pass that handler lists the streams as definitions, picks the
 * default one and posts a START PlayerCommand on the EventBus. Definition and decode changes
 * restart the engine on the current stream id, and the next port message only replays that stream
 * from mHistory.
 */
package bf.cloud.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import bf.cloud.android.base.BaseActivity;
import bf.cloud.android.base.Const;
import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.components.mediaplayer.definition.DefinitionController;
import bf.cloud.android.components.operate.BackOperateView;
import bf.cloud.android.components.player.PlayerCommand;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.base.IStaticFactory;
import bf.cloud.android.models.beans.IResource;
import bf.cloud.android.models.beans.Movie;
import bf.cloud.android.models.beans.Video;
import bf.cloud.android.models.beans.enums.ChannelType;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.MediaCenter;
import bf.cloud.android.modules.threadpool.ThreadPools;
import bf.cloud.android.playutils.PlayerResultListener;
import bf.cloud.android.utils.NetworkUtil;
import bf.cloud.android.utils.ResUtil;
import bf.cloud.android.utils.SysUtils;
import bf.cloud.android.utils.WeakReferenceHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity implements DefinitionController.OnDefinitionChangedListener, PlayerController.OnPlayerResultListener
{
	public static final String TAG = "VideoPlayerActivity";
	public static final String URL = "url";
	public static final String TOKEN = "token";
	public static final String DECODE = "decode";
	public static final String AUTO_PLAY = "autoplay";
	public static final String VIDEO_NAME = "video_name";
	public static final String FULL_SCREEN = "fullscreen";
	private String mPlayUrl;
	private String mToken;
	/**
	 * Its switch has no cases, so every message it receives is only logged; initHandler creates it
	 * and returns it to the base class.
	 */
	private static class FreshHandler extends WeakReferenceHandler<VideoPlayerActivity> {
		
		private final String TAG = FreshHandler.class.getSimpleName();
		
		public FreshHandler(VideoPlayerActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(VideoPlayerActivity reference, Message msg) {
			int messageType = msg.what;
			BFYLog.d(TAG,"NetworklHandler==handleMessage==" + messageType);
			switch (messageType) {
			
			}
		}
	}
	/**
	 * Comes from the AUTO_PLAY extra, default true; when false, the first port message hands the
	 * resource to the player but never builds the stream list or posts START.
	 */
	private boolean mAutoPlay = true;
	
	private String mVideoName;
	
	/**
	 * Builds the launch intent and stores listener in a static field, so the last caller's
	 * listener receives onError for whichever instance is running. FULL_SCREEN is always false
	 * here.
	 */
	public static void startVideoPlayerActivity(Context context, String url, 
			String userToken, String videoName,int decodeType,boolean autoPlay,PlayerResultListener listener)
	{
		BFYLog.d(TAG, "startVideoPlayerActivity, user url=" + url + ",video_name=" +videoName 
				+ "decode=" + decodeType);
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(URL,url);
		intent.putExtra(TOKEN, userToken);
		intent.putExtra(DECODE,decodeType);
		intent.putExtra(VIDEO_NAME, videoName);
		intent.putExtra(FULL_SCREEN, false);
		intent.putExtra(AUTO_PLAY, autoPlay);
		mResultListener = listener;
		context.startActivity(intent);
	}
	
	private static final int NO_NETWORK = 8000;
	private static final int NETWORK_2G3G = 8001;
    
	private IResource mResource = null;
	private PlayerController mPlayer = null;

	private IStaticFactory mApp = null;
	
	private RelativeLayout mFrame = null;
	private BackOperateView mOperateView = null;
	
	private IStaticFactory mStaticFactory = null;
	
	/**
	 * Static and replaced by each onCreate, so changeDecode always reaches the most recently
	 * created activity.
	 */
	private static VideoPlayerHandler mVideoPlayerHandler;
    private ChannelType mType;
    private boolean hasReceiveEvent = false;
    private boolean mExit = false;
    private int mCurPos = 0;
	
    private BFStream mBfStream;
    /**
     * Port from the engine's type 1 message, passed to the player before the first play.
     */
    private int mStreamPort = 0;
    /**
     * Filled from GetStreamInfoList on the first autoplay port message; changePlay and
     * onDefinitionChanged search it by stream name, ignoring case.
     */
    private ArrayList<MediaCenter.StreamInfo> mStreams;
    private ArrayList<String> mDefinitions = new ArrayList<>();
    private boolean mChangeDef = false;
    private String mCurDef;
    /**
     * Start position for the next play, refreshed from the player on definition change and on
     * error, and reset to 0 when it is -1 or not below the relevant duration.
     */
    private int mHistory = 0;
    private int mDuration = 0;// mp4 duration
    private int mDecodeMode = 1; //1 hard,2 soft
    
    private static PlayerResultListener mResultListener = null;
    
    private boolean mChangeDecode = false;//change decode flag
    /**
     * Stays -1 until the default stream is found; the first Play call also passes -1, and a decode
     * change restarts whatever id is stored here.
     */
    private int mCurStreamId = -1;
    
	/**
	 * 解码模式切换
	 * @param decodeMode
	 */

	public static void changeDecode(int decodeMode)
	{
		BFYLog.d(TAG,"changeDecode, (null==mVideoPlayerHandler)=" +(null==mVideoPlayerHandler) + "mode=" + decodeMode);
		// Before any activity has created the handler this does nothing; arg1 carries the mode,
		// which 10051 compares with mDecodeMode so that choosing the current mode is ignored.
		if(null != mVideoPlayerHandler){
			// 10051: user changed decode mode
			mVideoPlayerHandler.obtainMessage(10051, decodeMode, 0).sendToTarget();
		}
	}
	private FreshHandler mFreshHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BFYLog.d(TAG,"onCreateWindow");
		optBundle(this.getIntent());

		mVideoPlayerHandler = new VideoPlayerHandler(VideoPlayerActivity.this);
		getWindowHandler();
		// mPlayer is assigned only in initView(), reached through initView(Context) and preinit,
		// so that path must already have run or this call throws NullPointerException.
		mPlayer.onCreate();

	}
	

	@Override
	protected void onPause()
	{
		BFYLog.d(TAG,"onPauseWindow");
		// The null checks in the lifecycle callbacks matter after onDestroy, which sets mPlayer to
		// null.
		if(mPlayer !=null){
			mPlayer.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		BFYLog.d(TAG,"onRestartWindow");
		super.onRestart();
		if(mPlayer !=null) {
			mPlayer.onRestart();
		}
	}

	@Override
	protected void onResume()
	{

		BFYLog.d(TAG,"onResumeWindow");
		super.onResume();
		if(mPlayer !=null) {
			mPlayer.onResume();
		}
	}

	@Override
	protected void onStop()
	{
		BFYLog.d(TAG,"onStopWindow");
		if(mPlayer !=null) {
			mPlayer.onStop();
		}
		super.onStop();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		BFYLog.d(TAG, "VideoDetailActivity onNewIntent");
		// Only the stored fields change; nothing here restarts the stream or the player.
		optBundle(intent);
	}
	
	
	private void preinit(Intent intent)
	{
		// initView must come first because it assigns mPlayer, which makeResource then gives the
		// resource to.
		initView();
		makeResource();
		initFootBar();
	}
	
	private void optBundle(Intent intent)
	{
		Bundle bundle = intent.getExtras();
	
		// Without extras the previous values are kept.
		if (null != bundle)
		{		
			mPlayUrl = bundle.getString(URL);
			mToken = bundle.getString(TOKEN);
			mVideoName = bundle.getString(VIDEO_NAME);
			mAutoPlay = bundle.getBoolean(AUTO_PLAY, true);
		}
	}
	
	public void initView()
	{
		BFYLog.d(TAG,"initView,init "+0);
		mFrame = findViewById(ResUtil.getId(this,"mainFrame"));
		mPlayer = findViewById(ResUtil.getId(this, "VideoPlayer"));
		mPlayer.setFocusable(true);
		mPlayer.setFocusableInTouchMode(true);
		mPlayer.requestFocus();
		mPlayer.setPlayerResultListener(this);
		Intent intent = this.getIntent();
		if(null != intent)
		{
			mPlayer.setFullScreen(intent.getBooleanExtra(FULL_SCREEN, false));
			BFYLog.d(TAG,"initView,fullScreen=" + mPlayer.isFullScreen());
			// A decode value other than 1 or 2 leaves the player's decode untouched while
			// mDecodeMode keeps it, and decodeModeToStreamMode then treats it as MP4.
			mDecodeMode = intent.getIntExtra(DECODE, 1);
			if(1 == mDecodeMode){
				mPlayer.setDecode(PlayerController.DecodeMode.HARD);
			}else if(2 == mDecodeMode){
				mPlayer.setDecode(PlayerController.DecodeMode.SOFT);
			}
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void makeResource()
	{
		BFYLog.d(TAG,"user set movie info");
		mResource = new Movie(URL);
		if(null != mVideoName && !mVideoName.isEmpty())
		{
			mResource.setTitle(mVideoName);
		}
		if (null != mPlayer )
		{
			mPlayer.setPlayResource(mResource);
		}
	
	}
	
	public IResource getResource()
	{
		return mResource;
	}
	
	
	
	private void initFootBar()
	{
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		BFYLog.d(TAG,"onKeyDown,keyCode=" + keyCode);
		// Only the first back event is handled; repeats from holding the key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			BFYLog.d(TAG,"onKeyDown,keyCode == KeyEvent.KEYCODE_BACK");
			if(mPlayer == null)
			{
				mExit = true;
				finish();
				return true;
			}
			// mExit is set in full screen, or when not full screen with the display at rotation 0
			// or 180; at 90 or 270 without full screen it stays false. In every case the player
			// receives backPressed(false) and the key is consumed.
			if(mPlayer.isFullScreen())
			{
				mExit = true;
				
			}
			else
			{
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int rotation = windowManager.getDefaultDisplay().getRotation();
				if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				{
					mExit = true;
				}
			}
			mPlayer.backPressed(false);
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onAttachedToWindow()
	{

		super.onAttachedToWindow();
		BFYLog.d(TAG, "onAttachedToWindow");
	}

	
	@Override
	public void finish()
	{
		BFYLog.d(TAG,"finish");
		// Unlike the back key, finish passes true to backPressed; the null check skips this once
		// onDestroy has cleared mPlayer.
		if(mPlayer != null) {
			mExit = true;
			mPlayer.backPressed(true);
		}
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		if(mPlayer != null) {
			mPlayer.onDestroy();
		}
		// The stream engine stops serving and lets go of mStreamListener, which holds this activity.
		if (null != mBfStream) {
			mBfStream.Stop();
		}
		// Clearing these makes later lifecycle callbacks skip the player.
		mPlayer = null;
		mResource = null;
		super.onDestroy();
	}

	

	@Override
	protected void handleIntent() {
		
	}
	@Override
	protected int setLayoutId()
	{
		return ResUtil.getLayoutId(this,"activity_video_player");
	}

	@Override
	protected void initView(Context context)
	{
		Intent intent = this.getIntent();
		if(null != intent)
		{
			preinit(intent);
		}
	}

	@Override
	protected void initParam(Context context)
	{
		// Stream setup runs on the single-thread pool; its result comes back later through
		// mStreamListener and message 10041.
		ThreadPools.getSingleThreadPool().execute(new InitDataThread());
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 1;
		window.setAttributes(wl);
		// mResource is null only if initView(Context) found no intent, since preinit otherwise
		// calls makeResource.
		if (mResource == null)
		{
			return;
		}
		if (mResource.getTitle() != null)
		{
			mPlayer.setVideoTitle(mResource.getTitle(), false);
		}
	}

	@Override
	protected Handler initHandler()
	{
		mFreshHandler = new FreshHandler(this);
		return mFreshHandler;
	}

	@Override
	protected void initListener(Context context)
	{

	}
	
	

	public void onEvent(PlayerEvent event) {
		BFYLog.d(TAG, "onEvent,PlayerEvent");
		if (event == null) {
			return;
		}
		
		// getData() must hold a PlayerCommand, or this cast throws ClassCastException.
		PlayerCommand command = (PlayerCommand)event.getData();
		if (command == null) {
			return;
		}
		
		// ALLCOMPLETE is only logged; play sends START.
		if (command.getCommand() == PlayerCommand.ALLCOMPLETE) {
			BFYLog.d(TAG, "PlayerCommand.ALLCOMPLETE");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		BFYLog.d(TAG,"onConfigurationChanged==" + newConfig.orientation);
		if (mPlayer != null)
		{
			mPlayer.configurationChanged(newConfig);
		}
	}

	@Override
	public View getRootView()
	{
		return mFrame;
	}
	
	static class VideoPlayerHandler extends Handler {

		private final String TAG = VideoPlayerHandler.class.getSimpleName();
		private WeakReference<Activity> mWeakReferenceActivity;

		public VideoPlayerHandler(Activity activity) {
			mWeakReferenceActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is taken from a weak reference, so the handler does not keep it alive.
			VideoPlayerActivity activity = (VideoPlayerActivity) mWeakReferenceActivity.get();
			BFYLog.d(TAG, "handleMessage");
			switch (msg.what) {
			case 10041: // stream server port is ready
				// Either flag set means the stream list and media info were loaded by an earlier
				// 10041 and a definition or decode switch restarted the stream, so only the stream
				// for mCurDef is replayed instead of rebuilding definitions. Neither flag is reset,
				// so every later 10041 also takes this branch.
				if(activity.mChangeDef || activity.mChangeDecode)
				{
					//清晰度或解码已切换,媒体信息已加载
					//只需重新播放当前清晰度的流
					activity.changePlay();
					break;
				}
				if(null != activity.mPlayer) {
					activity.mPlayer.setPlayResource(activity.mResource);
					activity.mPlayer.setVideoTitle(activity.mResource.getTitle(),false);
					
					//minfo button
					activity.mPlayer.setMinfoButtonEnable(false);
					
					activity.mPlayer.setDefChangedListener(activity);
					// With autoplay off nothing below runs, so mStreams, mDefinitions and mCurDef
					// stay unset.
					if (activity.mAutoPlay && activity.mPlayer != null) {

						BFYLog.d(TAG, "PlayerController set p2p stream server port:" + activity.mStreamPort);
						activity.mPlayer.setP2pStreamServerPort(activity.mStreamPort);
						
						// The engine's media name is used only when the caller gave no video name.
						if(null == activity.mVideoName){
							activity.mVideoName = activity.mBfStream.GetMediaInfo().mediaName;
						}
						activity.mStreams = activity.mBfStream.GetStreamInfoList();
						int count = activity.mStreams.size();
						List<Video> videos = new ArrayList<Video>();
						MediaCenter.StreamInfo stream = null;
						// Every stream name goes into mDefinitions in list order, but only a
						// stream flagged defaultStream becomes a Video, whose index is the list
						// position i rather than the stream id. E.g. streams [low, high (default)]
						// give definitions [low, high], one Video with index 1, and mCurDef high.
						for(int i = 0;i < count;i++){
							stream = activity.mStreams.get(i);
							if(stream.defaultStream){//use default playback stream
								BFYLog.d(TAG, "current stream id:" + stream.streamId);
								Video item = new Video(activity.mPlayUrl, "", 1, i, "", 1, stream.fileSize,0);
								item.setTitle(activity.mVideoName);
								item.setMp4Time(stream.duration);
								videos.add(item);
								activity.mCurDef = stream.streamName;
								activity.mDuration = stream.duration;
								activity.mCurStreamId = stream.streamId;
							}
							activity.mDefinitions.add(stream.streamName);
						}
						
						activity.mPlayer.setDefinitions(activity.mDefinitions);
						activity.play(videos,activity.mHistory,activity.mVideoName);
					}
				}
				break;
			case 10051: // user changed decode mode
				// mChangeDecode is set before the restart so that the port message it brings is
				// routed to changePlay.
				if(null != activity.mPlayer && activity.mDecodeMode != msg.arg1){
					activity.mChangeDecode = true;
					if(1 == msg.arg1){//hard 
						activity.mPlayer.changeDecode(PlayerController.DecodeMode.HARD);
					}else if(2 == msg.arg1){
						activity.mPlayer.changeDecode(PlayerController.DecodeMode.SOFT);
					}
					activity.mDecodeMode = msg.arg1;
					// Restarts the current stream (mCurStreamId) with the new mode mapped by
					// decodeModeToStreamMode, e.g. soft 2 maps to STREAM_HLS_MODE. This brings
					// another port message through 10041.
					activity.mBfStream.Play(activity.mPlayUrl,activity.mToken,activity.mCurStreamId,
							activity.decodeModeToStreamMode(activity.mDecodeMode));
				}
				break;
			}
		}
	}
	
	/**
	 * 更新播放资源到播放器
	 * @param videos
	 * @param history
	 * @param subTitle
	 */
	private void play(List<Video> videos, long history, String subTitle) {
		// The player is not called directly: the START command with the video list, start position
		// and subtitle is posted on the default EventBus.
		PlayerCommand playerCommand = new PlayerCommand(videos,history, subTitle);
		playerCommand.setCommand(PlayerCommand.START);
		PlayerEvent event = new PlayerEvent(playerCommand);
		EventBus.getDefault().post(event);
	}
	/**
	 * 清晰度切换播放
	 */
	private void changePlay()
	{
		// Needs mStreams and mCurDef from an earlier autoplay port message.
		int count = mStreams.size();
		MediaCenter.StreamInfo stream = null;
		int i = 0;
		List<Video> videos = new ArrayList<Video>();
		// Only the first stream whose name matches mCurDef, ignoring case, is played from
		// mHistory. mDuration is updated so that onError compares positions against this stream.
		// If nothing matches, an empty list is posted.
		for(i = 0; i < count; i++){
			stream = mStreams.get(i);
			
			if (mCurDef.equalsIgnoreCase(stream.streamName)) {
				BFYLog.d(TAG,"current stream id:" + stream.streamId);
				Video item = new Video(mPlayUrl, "", 1, i, "", 1, stream.fileSize,0);
				item.setTitle(mVideoName);
				item.setMp4Time(stream.duration);
				videos.add(item);
				
				mDuration = stream.duration;
				break;
			}
			
		}
		
		play(videos, mHistory, mVideoName);
	}
	
	
	/**
	 * Engine callback: type 1 carries the stream server port, stored before 10041 is posted so the
	 * handler reads the new value; other types are ignored.
	 */
	BFStream.BFStreamMessageListener mStreamListener = new BFStream.BFStreamMessageListener(){

		@Override
		public void OnMessage(int type, int data) {
			BFYLog.d(TAG, "BFStreamMessageListener");
            switch (type) {

	            case 1:
	            mStreamPort = data;
	            mVideoPlayerHandler.sendEmptyMessage(10041);
	            break;
            }
		}
		
	};
	
	class InitDataThread implements Runnable {
		private final String TAG = InitDataThread.class.getSimpleName();
		WeakReference<VideoPlayerActivity> weakReference;

		InitDataThread() {
			weakReference = new WeakReference<VideoPlayerActivity>(
					VideoPlayerActivity.this);

		}

		@Override
		public void run() {
			BFYLog.d(TAG, "run,(null == mStaticFactory)=" + (null == mStaticFactory) + ",(null == mResource)="+(null == mResource));
			// Without a resource no stream is started, so no port message arrives.
			if (mResource == null)
			{
				return;
			}
			if (mResource != null)
			{
				String path = SysUtils.getStorageStationPath() + File.separator;
			    BFYLog.d(TAG, "startDownloadQueue,p2p init path=" + path); 
	  	        VideoPlayerActivity context = weakReference.get();
		        // Network state for the engine: 2G/3G is checked first and gives 1, Wi-Fi gives 2,
		        // and neither gives 0.
		        int netStatus = 0;
		        if (NetworkUtil.is2G3GEnabled(context))
		          netStatus = 1;
		        else if (NetworkUtil.isWifiEnabled(context))
		          netStatus = 2;
		        mBfStream = new BFStream();
		           // Init returning 0 is treated as success; only then is the listener registered,
		           // before Play, so the port report from Play reaches mStreamListener. Stream id
		           // -1 is passed because no stream list exists yet.
		           if (mBfStream.Init(path, netStatus) == 0)
		           {
		             mBfStream.RegisterListener(mStreamListener);
		             mBfStream.Play(mPlayUrl, mToken, -1 , decodeModeToStreamMode(mDecodeMode));
		   	         }
			
			}
		}
	}
	
	
	
	/**
	 * Maps the activity's decode mode to the stream's mode: 1 (hard) gives STREAM_MP4_MODE,
	 * 2 (soft) gives STREAM_HLS_MODE, and any other value gives STREAM_MP4_MODE.
	 */
	int decodeModeToStreamMode(int mode)
	{
		int result = Const.STREAM_MP4_MODE;
		switch(mode)
		{
		case 1:
			result = Const.STREAM_MP4_MODE;
			break;
		case 2:
			result = Const.STREAM_HLS_MODE;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * listener for definition selected changed.
	 */
	@Override
	public void onDefinitionChanged(String name) {
		// Choosing the definition already playing does nothing. A name not in mDefinitions leaves
		// mCurDef unchanged, and the loop below then restarts the current stream.
		if(mCurDef.equalsIgnoreCase(name)){
			return;
		}
		mChangeDef = true;
		for(int i = 0;i < mDefinitions.size();i++){
			if(name.equalsIgnoreCase(mDefinitions.get(i))){
				mCurDef = name;
				break;
			}
		}
		
		//get current play position
		if(null != mPlayer){
			// The current position is saved before the restart, with -1 read as 0. E.g. a position
			// of 120 carries over to a stream of duration 300 but is reset to 0 for a stream of
			// duration 100.
			mHistory = mPlayer.getCurPosition();
			if(-1 == mHistory){
				mHistory = 0;
			}
		}
		 int count = mStreams.size();
		
		 for(int i = 0;i < count;i++){
			  if(mCurDef.equalsIgnoreCase(mStreams.get(i).streamName)){
				  if(mHistory >= mStreams.get(i).duration)//history
				  {
					  mHistory = 0;
				  }
				  // mCurStreamId is kept so that a later decode change restarts this stream; the
				  // engine's next port message goes to changePlay because mChangeDef is now set.
				  mCurStreamId = mStreams.get(i).streamId;
				  mBfStream.Play(mPlayUrl,
		                  mToken,mStreams.get(i).streamId, decodeModeToStreamMode(mDecodeMode));
				  
				  break;
			  }
		 }
		
	}
	
	/**
	 * get default definition.
	 */
	@Override
	public String getShowDefinition() {
		// Null until the first autoplay port message picks the default stream.
		return mCurDef;
	}
	@Override
	public void onError(int what, int type) {
		//get current play position
		if(null != mPlayer){
			// Saved so that a later replay resumes here; -1 or a position at or past mDuration
			// becomes 0, e.g. 3600 with mDuration 3600 gives 0.
			mHistory = mPlayer.getCurPosition();
			if(-1 == mHistory || mHistory >= mDuration){
				mHistory = 0;
			}
		}
		if(null != mResultListener){
			mResultListener.onError(what, type);
		}
	}
	
}
