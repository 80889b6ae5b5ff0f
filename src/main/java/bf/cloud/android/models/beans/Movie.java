/*
 * Movie resource that fills itself from a JSON object in update, keeping the raw object alongside
 * the parsed id, title, wid, sid, English title and length. Both its id and its resource id are
 * the numeric movieid as a string, so an unset movie gives "0". Format names stream qualities with
 * a display name and an index, and the formats and videos lists are filled by callers through the
 * live getter or setVideos.
 */
package bf.cloud.android.models.beans;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源信息表
 */
public class Movie extends IResource {
	/**
	 * 打印信息输出标签
	 */
	public static final String TAG = "Movie";
	
	private static final long serialVersionUID = -216059369254445509L;
	
	/**
	 * Each constant pairs a display name with an index from 1 to 6, and valueByOf maps those same
	 * display names back to constants.
	 */
	public static enum Format {
		
		
		P1080("1080P",1),
		
		P720("720P",2),
		A720("a720",3),
		P480("480P",4),
		P240("240P",5),
		PNEW("抢先版",6);
		protected String mName;
		
		private int mValue;
		
		private String mAid;

		private Format(String name, int value) {
			mName = name;
			mValue = value;
		}
		
		public int getIndex(){
			return mValue;
		}
		/**
		 * Enum constants are single shared instances, so an aid set here is seen by every Movie
		 * and every caller that uses this constant.
		 */
		public void setAid(String aid){
			mAid = aid;
		}
		
		public String getAid() {
			return mAid;
		}

		public String getName() {
			return mName;
		}
		
		/**
		 * This needs an exact, case-sensitive name match and returns null for unknown names. A
		 * null name throws NullPointerException.
		 */
		public static Format valueByOf(String name){
			if(name.equals("1080P")){
				return Format.P1080;
			}else if(name.equals("720P")){
				return Format.P720;
			}else if(name.equals("a720")){
				return Format.A720;
			}else if(name.equals("480P")){
				return Format.P480;
			}else if(name.equals("240P")){
				return Format.P240;
			}else if(name.equals("抢先版")){
				return Format.PNEW;
			}
			return null;
		}
	};
	
	protected int movieid;
	protected String title;
    protected int wid;
    protected String sid;
    protected String en_title;
    protected String length;
    
	/**
	 * 下载的过程中出现问题报错history记录
	 */
	public String history;
	
	/**
	 * 需要下载的尺寸
	 */
	protected long needDownloadSize;
	
	/**
	 * 格式列表
	 */
	protected LinkedList<Format> mFormats = new LinkedList<Format>();
	
	/**
	 * 保存原始json数据
	 */
	private JSONObject mJSONObject;
	
	/**
	 * 码流集
	 */
	private List<Video> mVideos;
	
	public Movie () {
		
	}

	/**
	 * Chains to IResource(String), so cTime stays 0 here; the no-argument constructor goes through
	 * IResource() instead and records the current time.
	 */
	public Movie (String ID) {
		super (ID);
	}

	public String getId () {
		return this.getMovieid()+"";
	}

	/**
	 * 根据流的质量进行排序
	 * @param  formats 当前传入的集合
	 * @return 当前传入排序好的集合
	 */
	private LinkedList<Format> sortFormat(LinkedList<Format> formats){
		// Bubble sort in place by descending index, returning the same list. For example,
		// [P1080(1), P240(5), P720(2)] becomes [P240, P1080, P720] after the first swap and ends
		// as [P240, P720, P1080].
		int length = formats.size();
		if(length > 0){
			for (int i = 0; i < length; i++) {
				for (int j = 1; j < length-i; j++) {
					Format former = formats.get(j-1);
					Format latter = formats.get(j);
					if(former.getIndex() < latter.getIndex()){
						formats.set(j, former);
						formats.set(j-1, latter);
					}
				}
			}
		}
		return formats;
	}
	
	public LinkedList<Format> getFormats() {
		// Returns the live list, so callers add or reorder formats on this movie directly.
		return mFormats;
	}

	@Override
	public String getResourceId() {
		return getMovieid()+"";
	}

	public int getMovieid() {
		return movieid;
	}

	public void setMovieid(int movieid) {
		this.movieid = movieid;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	
	
	@Override
	public void update(Object data) {
		if(data == null){
			return;
		}
		// data must be a JSONObject, or the cast throws ClassCastException. Missing keys read as 0
		// from optInt and "" from optString, so absent fields overwrite earlier values instead of
		// keeping them. Formats and videos are left untouched.
		JSONObject obj = (JSONObject)data;
		mJSONObject = obj;
		
		setTpl(obj.optInt("tpl"));
		setID(obj.optString("ID"));
		setMovieid(obj.optInt("movieid"));
		setTitle(obj.optString("title"));
		setWid(obj.optInt("wid"));
		setSid(obj.optString("sid"));
		setTpl(obj.optInt("tpl"));
		setEnTitle(obj.optString("en_title"));
		setLength(obj.optString("length"));

	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public void setJSONObject(JSONObject mJSONObject) {
		this.mJSONObject = mJSONObject;
	}
	public long getNeedDownloadSize() {
		return needDownloadSize;
	}

	public void setNeedDownloadSize(long needDownloadSize) {
		this.needDownloadSize = needDownloadSize;
	}

	public String getEnTitle() {
		return en_title;
	}

	public void setEnTitle(String en_title) {
		this.en_title = en_title;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public int getZTID(){
		// Fixed value 1 for every Movie.
		return 1;
	}

	@Override
	public void setSize(long aiSize) {
		
	}

	@Override
	public String toString() {
		// The output includes the whole raw JSON object and both lists, so it can be long.
		return "Movie{" +
				",mJSONObject=" + mJSONObject +
				", movieid=" + movieid +
				", title='" + title + '\'' +
				", wid=" + wid +
				", sid='" + sid + '\'' +
				", en_title='" + en_title + '\'' +
				", length='" + length + '\'' +
				", needDownloadSize=" + needDownloadSize +
				", mFormats=" + mFormats +
				", mVideos=" + mVideos +
				'}';
	}

	public List<Video> getVideos() {
		return mVideos;
	}

	public void setVideos(List<Video> mVideos) {
		this.mVideos = mVideos;
	}
}
