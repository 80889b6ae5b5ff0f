package bf.cloud.android.modules.player.videoviewsd;

/** 播放器控制、消息分发接口
 *
 */
public interface IStromVideoControl {

	//设置视频路径
 	void playerSetDataSource(String url);

	//设置播放界面尺寸
 	void playerSetScreenSize(int width, int height);
	
 	//获取播放总长度
 	int playerGetTotalLength();

 	//获取播放当前位置
 	int playerGetPosition();
	
	//开始播放视频
	int playerStart();
	
	//暂停播放视频
	int playerPause();
	
	//停止视频播放
	int playerStop();

	//播放跳转
	int playerSeekTo(int pos);

	//设置播放音量
	void playerSetVolume(float leftVolume, float rightVolume);

	//播放器释放函数
	void playerRelease();
	
	//播放器播放准备函数
	void playerPrepare();
	
	//设置播放器消息回调
	void SetCallBackReciver(IStromVideoCallbackReciver playercallBack);
}
