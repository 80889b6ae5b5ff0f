/*
 * Holds the SDK's shared constants: a URL prefix, identifiers, config file names, a preference
 * key, thread-pool limits, sync flags, stream-mode codes and an enum of relative path pieces.
 */
package bf.cloud.android.base;

public class Const {
	
	public static final String HTTP = "http://";
	
	public static final String FROM = "bfyun_android";
	
	public static final String PACKAGE_NAME = "bf.cloud.android";
	
	public static final String CONFIG_FILENAME = "bfyun.ini";
	
	public static final String CONFIG_FILENAME_APP = "app.ini";
	
	public static final String PREFERENCE_SYNC_TIME = "preference_sync_time";
	
	public static final int SMALL_MAX_THREAD_SIZE = 100;//最大线程数
	
	public static final Long THREAD_LIFETIME = 10l;//线程生命周期
	
	public static final int RATIO_TIME = 1000;

	public static final int SYNC_FALSE = 0;

	public static final int SYNC_TRUE = 1;
	
	public static final int RESOURCE_TYPE_APP = 3;

	/**
	 * The three stream modes take the codes 0, 1 and 2, so each is distinct.
	 */
	public static final int STREAM_MP4_MODE = 0;
	
	public static final int STREAM_FLV_MODE = 1;
	
	public static final int STREAM_HLS_MODE = 2;

	public enum Path {

		/**
		 * SD_ROOT and SD_ROOT_FILE differ only in the trailing slash; the other values are
		 * dot-prefixed names or slash-bounded subpaths.
		 */
		LIB(".lib"), NEWS(".news"), IMAGES(".images"), MP4(".mp4"), APP(
				".app"), P2P(".p2p"), SD_ROOT("/BFYun/"), SD_ROOT_FILE(
				"/BFYun"), CACHE(".cache"), DEFAULT_POSTER("/ext/images/"), EDITOR_AVATAR(
				"/ext/editor_avatar/");

		private String mPath;

		private Path(String value) {
			this.mPath = value;
		}

		public String getPath() {
			return mPath;
		}
	}
}
