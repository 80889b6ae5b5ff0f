/*
 * Holds one video's identifiers, sizes, local file path and a "stormbox" descriptor string, filled
 * from constructor arguments, a JSONObject or the update method. getStormBox turns the descriptor
 * into the inner StormBox on first use and caches it. A descriptor starting with "tasktype" is
 * parsed field by field, and that parse also writes aid, wid and resourceID back into the outer
 * Video. isFromP2p decides between the local file and the descriptor: an empty or "null" localFile
 * marks the video as a P2P resource. Many other members return fixed values or ignore their
 * arguments.
 */
package bf.cloud.android.models.beans;

import android.content.Context;
import android.text.TextUtils;

import bf.cloud.android.base.IStaticFactory;
import bf.cloud.android.models.beans.enums.ChannelType;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    private static final long serialVersionUID = 2749577086324057312L;

    private String vid;

    private String aid;

    private int episode;

    private String cid;

    private int idx;

    private int wid;

    /**
     * Path or URL of a downloaded copy, read and written by getDownloadUrl and setDownloadUrl.
     * isFromP2p treats null, empty or "null" as no local copy.
     */
    private String localFile;

    private long size;

    /**
     * Stored as an int flag: isDownload reports true only for 1, and setLocation writes 1 or 0.
     */
    private int isDownload;

    /**
     * Written by both setID and setResourceID, and written again by StormBox.parse with the id it
     * was given.
     */
    private String	 resourceID;

    /**
     * Raw descriptor read by getStormBox. A null or empty value makes getStormBox return null even
     * when a StormBox was set directly.
     */
    private  String stormbox;

    private  String mTitle;

    /**
     * Also becomes the duration of a StormBox built from a descriptor that does not start with
     * "tasktype".
     */
    private long mp4Time;

    /**
     * Cache filled by getStormBox; updateP2PResource clears it and setStormbox(StormBox) replaces
     * it.
     */
    private StormBox stormboxObj;

    private String mDefinition;

    private String mShowText;

    public Video() {
    }

    public String getDownloadUrl() {
        return localFile;
    }

    public void setDownloadUrl(String url) {
        localFile = url;
    }

    public String getHotSpotUri() {
        return null;
    }

    /**
     * True when no usable local file is recorded; see isFromP2p for the exact cases.
     */
    public boolean isP2PResource() {
        return isFromP2p();
    }

    public List<String> getP2PResources() {
        return null;
    }


    public String getCID() {
        return getCid();
    }

    /**
     * Copies only the first entry's stormbox string; an empty list throws
     * IndexOutOfBoundsException. The cached StormBox is dropped, so getStormBox builds it from
     * the new string.
     */
    public void updateP2PResource(List<Video> p2pResList) {
        Video item = p2pResList.get(0);
        setStormBoxString(item.getStormBoxString());
        stormboxObj = null;
    }

    /**
     * Builds the StormBox lazily once and caches it; a later setStormBoxString alone does not
     * rebuild a cached object, updateP2PResource does.
     */
    public StormBox getStormBox() {
        if (TextUtils.isEmpty(stormbox)) {
            return null;
        } else {
            if (stormboxObj == null) {
                // Only a descriptor that begins with lowercase "tasktype" is split into name=value
                // pairs. Any other text is taken whole as the qstp value.
                if (stormbox.startsWith("tasktype")) {
                    // Parsing here also overwrites this Video's aid, wid and resourceID, so the
                    // first getStormBox call changes those fields as a side effect.
                    stormboxObj = new StormBox(stormbox, resourceID);
                } else {
                    stormboxObj = new StormBox();
                    stormboxObj.setQstp(stormbox);
                    // Concatenation gives a decimal string that setDuration parses as an int. For
                    // example, mp4Time 120 gives duration 120, while a value beyond the int range
                    // makes Integer.parseInt throw NumberFormatException.
                    stormboxObj.setDuration(mp4Time + "");
                }
            }
            return stormboxObj;
        }
    }

    public String getStormBoxString() {
        return stormbox;
    }

    public void setStormBoxString(String path) {
        this.stormbox = path;
    }

    /**
     * Writes the same field as setStormBoxString and, like it, leaves a cached StormBox in place.
     */
    public void setStormbox(String stormbox) {
        this.stormbox = stormbox;
    }


    /**
     * Replaces the cache without touching the descriptor string, so getStormBox returns this
     * object only while stormbox is non-empty.
     */
    public void setStormbox(StormBox stormobj) {
        stormboxObj = stormobj;
    }


    public String getVid() {
        return vid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getVideosSize() {
        return getSize();
    }

    public boolean isDownload() {
        // Only the value 1 counts as downloaded; 0, 2 or -1 all give false.
        return isDownload == 1 ? true : false;
    }

    public String getShowText() {
        return mShowText;
    }

    public void setShowText(String showText) {
        this.mShowText = showText;
    }

    public void setLocation(boolean isDownload) {
        this.isDownload = isDownload ? 1 : 0;
    }

    /**
     * Builds a new single-element list on each call, so adding to or clearing it does not affect
     * this Video.
     */
    public List<Video> getVideos() {
        List<Video> videos = new ArrayList<Video>();
        videos.add(this);
        return videos;
    }

    @Override
    public String toString() {
        return "Video{" +
                "vid='" + vid + '\'' +
                ", aid='" + aid + '\'' +
                ", episode=" + episode +
                ", cid='" + cid + '\'' +
                ", idx=" + idx +
                ", wid=" + wid +
                ", localFile='" + localFile + '\'' +
                ", size=" + size +
                ", isDownload=" + isDownload +
                ", resourceID='" + resourceID + '\'' +
                ", stormbox='" + stormbox + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mp4Time=" + mp4Time +
                ", stormboxObj=" + stormboxObj +
                ", mShowText='" + mShowText + '\'' +
                '}';
    }
    /**
     * The int size widens into the long field; resourceID, cid, localFile and stormbox stay null.
     */
    public Video(String vid, String aid, int episode, int idx, int size, int isDownload) {
        this.vid = vid;
        this.aid = aid;
        this.episode = episode;
        this.idx = idx;
        this.size = size;
        this.isDownload = isDownload;
    }

	/**
	 * org.json's optInt and optLong give 0 for missing keys, and optString gives an empty string.
	 * So a JSON without "local_file" leaves localFile empty, and isFromP2p then returns true. vid
	 * and aid stay null.
	 */
	public Video(JSONObject json) {
		setEpisode(json.optInt("episode"));
		setIdx(json.optInt("idx"));
		setDownloadUrl(json.optString("local_file"));
		setSize(json.optLong("size"));
	}


    public Video(String vid, int wid, int isDownload) {
        this.vid = vid;
        this.wid = wid;
        this.isDownload = isDownload;
    }

    public Video(String vid, String aid, int episode, int idx, String ID, int wid, int size, int isDownload) {
        this.vid = vid;
        this.aid = aid;
        this.episode = episode;
        this.idx = idx;
        this.resourceID = ID;
        this.wid = wid;
        this.size = size;
        this.isDownload = isDownload;
    }

    public String getID() {
        return vid;
    }


    /**
     * Stores the id as resourceID; the vid field is left as it was.
     */
    public void setID(String id) {
        setResourceID(id);
    }


    public String getResourceID() {
        return resourceID;
    }


    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }


    /**
     * String concatenation turns a null vid into the text "null" rather than returning null.
     */
    public String getResourceId() {
        return "" + vid;
    }

    /**
     * A null argument leaves every field unchanged; any other argument is cast to JSONObject, so a
     * different type throws ClassCastException. The vid value gets a "MOV-" prefix and goes into
     * resourceID through setID: "vid":"42" gives resourceID "MOV-42" and leaves the vid field
     * untouched. Missing numeric keys set 0, and a missing "aid" sets an empty string.
     */
    public void update(Object data) {
        if (data == null) {
            return;
        } else {
            JSONObject item = (JSONObject) data;
            setID("MOV-" + item.optString("vid"));
            setAid(item.optString("aid"));
            setEpisode(item.optInt("episode"));
            setIdx(item.optInt("idx"));
            setWid(item.optInt("wid"));
            setSize(item.optLong("size"));
            // "video_time" becomes mp4Time, which later serves as the StormBox duration for a
            // descriptor without "tasktype".
            setMp4Time(item.optLong("video_time"));
            item.optString("code");
        }
    }

    public void updateOilInfo(Object infoobject) {

    }

    public String getCid() {
        return cid;
    }

    /**
     * Logs every call at verbose level through BFYLog with the new value.
     */
    public void setCid(String cid) {
        this.cid = cid;
        BFYLog.v(Video.class.getSimpleName(), "setCid,cid=" + cid);
    }

    public boolean isComplete() {
        return true;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    /**
     * True when the descriptor string is null. An empty string counts as having detail here,
     * whereas getStormBox treats empty as absent.
     */
    public boolean hasDetail() {
        if (getStormBoxString() == null) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title){
        mTitle = title;
    }


    public String getDefinition() {
        return mDefinition;
    }


    public void setDefinition(String definition) {
        this.mDefinition = definition;
    }

    public String getOilNotifyContent(Context context, Video video) {

        return "";
    }


    public boolean shareable() {
        return false;
    }

    /**
     * 判断是否下载
     */
    public boolean isOilItemDownload(IStaticFactory fetcher) {
        // Ignores the fetcher and gives the same answer as hasDetail.
        return hasDetail();
    }

    /**
     * Returns the whole size as is, with no account of anything already stored locally.
     */
    public long getNeedDownloadOilSize() {
        return size;
    }


    public String getLableName() {
        return "视频";
    }


    public ChannelType getType() {
        return ChannelType.VIDEO;
    }


    public int getLikeCount() {
        return 0;
    }

    public void setLikeCount(int count) {

    }


    public float getScore() {
        return 0f;
    }


    public int getSharedCount() {
        return 0;
    }

    public void setSharedCount(int count) {

    }


    public int getCommentCount() {
        return 0;
    }

    public void setCommentCount(int count) {

    }


    public int getTpl() {
        return 0;
    }


    public int getZTID() {
        return 0;
    }


    public String getOneImageURL() {
        return null;
    }


    public String getDefaultEditorName() {
        return null;
    }

    /**
     * Keeps only the file name without its directory. Example: "/a/b/clip.mp4" gives "clip.mp4"; a
     * path with no extension keeps its bare name, as in "clip". A null localFile gives
     * "null.null".
     */
    public void storageLocalFilePath() {
        String name = FilenameUtils.getBaseName(localFile);
        String suffix = FilenameUtils.getExtension(localFile);
        FilenameUtils.getName(localFile);
        localFile = "".equals(suffix) ? name : name + "." + suffix;
    }

    public String getVideoPath() {
        return "";
    }

    /**
     * Non-static inner class, so each instance is tied to a Video and its parse step writes into
     * that Video through Video.this. Fields left at -1 or "" mean the descriptor did not supply
     * them. taskType is never set by parse, even though the descriptor starts with that key.
     */
    public class StormBox {
        private String stormBox = "";
        private String taskType = "";
        private int lid = -1;
        private int aid = -1;
        private int vid = -1;
        private int wid = -1;
        private String clarity = "";
        private String wurl = "";
        private int caption = -1;
        private int charge = -1;
        private String vtype = "";
        private String vname = "";
        private String wname = "";
        private String pid = "";
        private String channel = "";
        private String cid = "";
        private String swf = "";
        private String mark = "";
        private int ctp = 0;
        private String token = "";
        private String qstp = "";
        private int duration;


        public StormBox() {
        }


        /**
         * Parses at once, so a non-numeric value for an integer key or for duration throws
         * NumberFormatException out of this constructor.
         */
        public StormBox(String stormBox, String id) {
            this.stormBox = stormBox;
            parse(this.stormBox, id);
        }

        // Reads "name=value|" pairs from the storm box string
        private void parse(String stormBox, String id) {
            int posEquals = 0;
            int posVertical = 0;
            int posEquals2 = posEquals;
            int posVertical2 = posVertical;
            String name = "";
            String value = "";
            if (stormBox != null
                    && stormBox.length() > 0) {
                // Only segments ended by '|' are read, so in "aid=12|wid=3" the trailing "wid=3"
                // is ignored. Worked example "tasktype=p2p|aid=12|": the first pass finds '|' at
                // 12 and '=' at 8 and names "tasktype", which no branch matches. The second pass
                // starts at 13 and sets aid to 12.
                while ((posVertical2 = stormBox.indexOf("|", posVertical2))
                        != -1) {
                    // posEquals2 is the segment start, so a segment with no '=' makes this find an
                    // '=' in a later segment, and the segment is skipped; if none is left in the
                    // string, parsing stops at the break below.
                    posEquals = stormBox.indexOf("=", posEquals2);
                    if (posEquals != -1) {
                        // A name is taken only when it has at least two characters and the value
                        // at least one; otherwise the segment has no name and sets nothing, so
                        // "clarity=hd|x=9|" or "clarity=hd|mark=|" leave clarity as "hd".
                        name = "";
                        if (posEquals - 1 > posEquals2) {
                            if (posVertical2 - 1 > posEquals) {
                                name = stormBox.substring(posEquals2, posEquals);
                            }
                        }
                    } else {
                        break;
                    }

                    // An '=' found after posVertical2 belongs to a later segment, so this one has no
                    // value.
                    value = posEquals < posVertical2
                            ? stormBox.substring(posEquals + 1, posVertical2) : "";
                    if (name.equals("lid")) {
                        if (!value.equals("")) {
                            setLid(Integer.valueOf(value));

                        }
                    } else if (name.equals("wid")) {
                        if (!value.equals("")) {
                            setWid(Integer.valueOf(value));
                        }
                    } else if (name.equals("aid")) {
                        if (!value.equals("")) {
                            setAid(Integer.valueOf(value));
                        }
                    } else if (name.equals("vid")) {
                        if (!value.equals("")) {
                            setVid(Integer.valueOf(value));
                        }
                    } else if (name.equals("clarity")) {
                        setClarity(value);
                    } else if (name.equals("wurl")) {
                        setWurl(value);
                    } else if (name.equals("caption")) {
                        if (!value.equals("")) {
                            setCaption(Integer.valueOf(value));
                        }
                    } else if (name.equals("charge")) {
                        if (!value.equals("")) {
                            setCharge(Integer.valueOf(value));
                        }
                    } else if (name.equals("vtype")) {
                        setVtype(value);
                    } else if (name.equals("vname")) {
                        setVname(value);
                    } else if (name.equals("wname")) {
                        setWname(value);
                    } else if (name.equals("pid")) {
                        setPid(value);
                    } else if (name.equals("channel")) {
                        setChanel(value);
                    } else if (name.equals("cid")) {
                        setCid(value);
                    } else if (name.equals("swf")) {
                        setSwf(value);
                    } else if (name.equals("mark")) {
                        setMark(value);
                    } else if (name.equals("ctp")) {
                        if (!value.equals("")) {
                            setCtp(Integer.valueOf(value));
                        }
                    } else if (name.equals("token")) {
                        setToken(value);
                    } else if (name.equals("duration")) {
                        // Unlike the numeric branches above, an empty value is not checked here;
                        // "duration=|" has no name, so it never gets here.
                        setDuration(value);
                    }
                    // Moves both cursors past the '|' so the next search starts at the following
                    // segment.
                    posVertical2 = posVertical2 + 1;
                    posEquals2 = posVertical2;
                }
            }

			// Runs even when the string was null or empty. The StormBox's aid and wid (still -1 if
			// absent) replace the outer Video's values: aid passes through SysUtils.buildStorm
			// first, and wid is copied directly.
			Video.this.setAid(SysUtils.buildStorm(getAid(), getWid(), true));
			Video.this.setWid(getWid());
			// When called from getStormBox, the id is the Video's own resourceID, so this writes
			// back the same value.
			Video.this.setID(id);
			// swf defaults to "", which is not valid JSON. Without a "swf=" entry, praseQstp
			// prints the JSONException and qstp stays "".
			praseQstp(getSwf());

        }

        public int getLid() {
            return lid;
        }

        public void setLid(int lid) {
            this.lid = lid;
        }

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public int getVid() {
            return vid;
        }

        public void setVid(int vid) {
            this.vid = vid;
        }

        public int getWid() {
            return wid;
        }

        public void setWid(int wid) {
            this.wid = wid;
        }

        public int getCaption() {
            return caption;
        }

        public void setCaption(int caption) {
            this.caption = caption;
        }

        public int getCharge() {
            return charge;
        }

        public void setCharge(int charge) {
            this.charge = charge;
        }

        public int getCtp() {
            return ctp;
        }

        public void setCtp(int ctp) {
            this.ctp = ctp;
        }

        public String getClarity() {
            return clarity;
        }

        public void setClarity(String clarity) {
            this.clarity = clarity;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public String getWurl() {
            return wurl;
        }

        public void setWurl(String wurl) {
            this.wurl = wurl;
        }

        public String getVtype() {
            return vtype;
        }

        public void setVtype(String vtype) {
            this.vtype = vtype;
        }

        public String getVname() {
            return vname;
        }

        public void setVname(String vname) {
            this.vname = vname;
        }

        public String getWname() {
            return wname;
        }

        public void setWname(String wname) {
            this.wname = wname;
        }

        public void setChanel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSwf() {
            return swf;
        }

        public void setSwf(String swf) {
            this.swf = swf;
        }


        /**
         * Sets qstp from the string value of the "iid" key. Text that is not a JSON object, or
         * lacks "iid", throws JSONException, which is printed and leaves qstp unchanged.
         */
        public void praseQstp(String qstp) {
            try {
                JSONObject qstpObject = new JSONObject(qstp);
                setQstp(qstpObject.getString("iid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getQstp() {
            return qstp;
        }

        public void setQstp(String qstp) {
            this.qstp = qstp;
        }

        public int getDuration() {
            return duration;
        }

        /**
         * Integer.parseInt throws NumberFormatException for empty, non-numeric or out-of-range
         * text, and the exception is not caught here.
         */
        public void setDuration(String duration) {
            this.duration = Integer.parseInt(duration);
        }
    }

    /**
     * Example: null, "", "null" and " NULL " all give true. "   " gives false, because
     * StringUtils.isEmpty does not trim and the trimmed text is not "null".
     */
    public boolean isFromP2p() {
		if (localFile == null || StringUtils.isEmpty(localFile)
				|| "null".equalsIgnoreCase(localFile.trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both arguments are ignored and hasLocalFiles always returns false, so this method always
     * returns false.
     */
    public boolean hasLocalRes(IStaticFactory manager, boolean conectPlay) {
        return hasLocalFiles();
    }

    public long getMp4Time(){
        return mp4Time;
    }

    public void setMp4Time(long time){
        mp4Time = time;
    }

    public boolean hasLocalFiles() {
        return false;
    }
}
