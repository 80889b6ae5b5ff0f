/*
 * Describes one video for playback: its QSTP string, duration, position, index, local path and
 * three flags. The playing, download and P2P flags are stored as ints and exposed as booleans by
 * comparing them with STATE_PLAYING (1). The object can be written to a Parcel and rebuilt from
 * one through CREATOR.
 */
package bf.cloud.android.components.mediaplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放的视频视频相关信息
 */

public class VideoPlay implements Parcelable {
    private String mQSTP;
    /**
     * Starts at STATE_IDLE (-1), so isPlaying() is false until setIsPlaying(true) is called.
     */
    private int mIsPlaying = STATE_IDLE;
    private long mDuration;
    private long mCurrentPosition;
    private int mIndex;
    /**
     * Defaults to 0. setIsDowload stores the raw int, and isDownload() is true only for 1; a value
     * such as 2 reads as false.
     */
    private int mIsDownload;
    private String mVideoPath;
    /**
     * Defaults to 1, so isFromP2p() is true for a newly created object until setFromP2p(false)
     * stores 0.
     */
    private int fromP2p = 1;


    public String getQSTP() {
        return mQSTP;
    }

    public void setQSTP(String QSTP) {
        mQSTP = QSTP;
    }

    public boolean isPlaying() {
        return mIsPlaying == STATE_PLAYING;
    }

    public void setIsPlaying(boolean isPlaying) {
        // false stores -1 rather than 0. That differs from setFromP2p, but both values make the
        // getter return false.
        mIsPlaying = isPlaying ? STATE_PLAYING : STATE_IDLE;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setIsDowload(int isDowload) {
        mIsDownload = isDowload;
    }

    public boolean isDownload() {
        return mIsDownload == STATE_PLAYING;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    /**
     * The value 1 marks "true" for all three flags: playing, download and P2P.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_IDLE = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mQSTP);
        dest.writeInt(this.mIsPlaying);
        dest.writeLong(this.mDuration);
        dest.writeLong(this.mCurrentPosition);
        dest.writeInt(this.mIndex);
        dest.writeInt(this.mIsDownload);
        dest.writeString(this.mVideoPath);
        dest.writeInt(this.fromP2p);
    }

    public static final Parcelable.Creator<VideoPlay> CREATOR = new Parcelable.Creator<VideoPlay>() {
        @Override
        public VideoPlay createFromParcel(Parcel source) {
            // Built with the implicit default constructor, so any field not assigned below would
            // keep its declared default.
            VideoPlay video = new VideoPlay();
            video.mQSTP = source.readString();
            video.mIsPlaying = source.readByte();
            video.mDuration = source.readLong();
            video.mCurrentPosition = source.readLong();
            video.mIndex = source.readInt();
            video.mIsDownload = source.readInt();
            video.mVideoPath = source.readString();
            video.fromP2p = source.readInt();
            return video;
        }

        @Override
        public VideoPlay[] newArray(int size) {
            return new VideoPlay[size];
        }
    };

    public boolean isFromP2p() {
        return fromP2p == STATE_PLAYING;
    }

    public void setFromP2p(boolean fromP2p) {
        this.fromP2p = fromP2p ? STATE_PLAYING : 0;
    }

    @Override
    public String toString() {
        return "VideoPlay{" +
                "mQSTP='" + mQSTP + '\'' +
                ", mIsPlaying=" + mIsPlaying +
                ", mDuration=" + mDuration +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mIndex=" + mIndex +
                ", mIsDownload=" + mIsDownload +
                ", mVideoPath='" + mVideoPath + '\'' +
                ", fromP2p=" + fromP2p +
                '}';
    }
}
