/*
 * Callbacks through which a player reports errors, completion, preparation, size changes and
 * caching; an implementation is registered with IStromVideoControl.SetCallBackReciver.
 */
package bf.cloud.android.modules.player.videoviewsd;

/** 播放器消息分发接口
 *
 */
public interface IStromVideoCallbackReciver {
	//出错信息回调
	void playerCallbackOnError(int what, String erromsg);
	
	//播放完成回调
	void playerCallbackOnCompletion();
	
	//播放准备回调
	void playerCallbackOnPrepare();
	
	//播放信息回调
	void playerCallbackOnInfo();
	
	//视频改变回调
	void playerCallbackOnVideoSizeChanged();
	
	//视频预播放完成回调
	void playerReadytoPlay();
	
	/**
	 * Carries no arguments, so receivers learn only that caching began, not how much.
	 */
	void playerVideoCacheStart();
	
	/**
	 * Paired with the cache-start callback above.
	 */
	void playerVideoCacheComplete();
	
}
