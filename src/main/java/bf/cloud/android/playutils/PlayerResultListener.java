package bf.cloud.android.playutils;

/**
 * The caller's listener, handed to VideoPlayerActivity.startVideoPlayerActivity.
 */
public interface PlayerResultListener {
	/**
	 * @param what the player's error code
	 * @param type the player's extra code
	 */
	public void onError(int what, int type);
}
