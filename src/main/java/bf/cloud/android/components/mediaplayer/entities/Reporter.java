/*
 * Holds a playback report: a duration, a current position, a validity flag and a video index. It
 * can be written to and rebuilt from an Android Parcel. Validity is stored as an int and read back
 * as a boolean through isValid, which compares it with STATE_VALID.
 */
package bf.cloud.android.components.mediaplayer.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Reporter implements Parcelable {
    private long mDuration;
    private long mCurrentPosition;
    /**
     * Starts at STATE_VALID (1), so a new Reporter is valid until setValid is called. Any other
     * stored value reads as invalid; for example, setValid(2) makes isValid return false.
     */
    private int mValid = 1;
    private int mVideoIndex;

    public Reporter(long duration, long currentPosition, int vIndex) {
        // The no-argument constructor has an empty body, so this call only keeps mValid at its
        // default before the three given values are assigned.
        this();
        mDuration = duration;
        mCurrentPosition = currentPosition;
        mVideoIndex = vIndex;
    }

    public Reporter() {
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

    public void setValid(int valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid == STATE_VALID;
    }

    public void setVideoIndex(int vIndex) {
        mVideoIndex = vIndex;
    }

    public int getVideoIndex() {
        return mVideoIndex;
    }

    public static final int STATE_INVALID = 0;
    public static final int STATE_VALID = 1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go into the parcel in this order: duration, position, valid, index.
        // createFromParcel reads them back in the same order, so a change to one method must be
        // made to the other as well.
        dest.writeLong(this.mDuration);
        dest.writeLong(this.mCurrentPosition);
        dest.writeInt(this.mValid);
        dest.writeInt(this.mVideoIndex);
    }

    public static final Parcelable.Creator<Reporter> CREATOR = new Parcelable.Creator<Reporter>() {
        @Override
        public Reporter createFromParcel(Parcel source) {
            // The no-argument constructor first sets mValid to 1, and then the value read from the
            // parcel replaces it.
            Reporter reporter = new Reporter();
            reporter.mDuration = source.readLong();
            reporter.mCurrentPosition = source.readLong();
            reporter.mValid = source.readInt();
            reporter.mVideoIndex = source.readInt();
            return reporter;
        }

        @Override
        public Reporter[] newArray(int size) {
            return new Reporter[size];
        }
    };

    @Override
    public String toString() {
        return "Reporter{" +
                "mDuration=" + mDuration +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mValid=" + mValid +
                ", mVideoIndex=" + mVideoIndex +
                '}';
    }
}
