/*
 * Guards a SparseArray of VideoPlay entries with a single-permit Semaphore. get() takes the permit
 * and returns the array, so the caller must call release() once it is finished with it.
 * getDuration() takes the permit and gives it back itself, so calling it while the same thread
 * still holds the permit from get() blocks, because a Semaphore is not reentrant.
 * getDuration(index), size() and getQstp() read the array without using the semaphore.
 */
package bf.cloud.android.components.mediaplayer.entities;

import bf.cloud.android.components.mediaplayer.util.SparseArray;
import bf.cloud.android.modules.log.BFYLog;

import java.util.concurrent.Semaphore;

/**
 * 视频MetaData数据
 */
public class VideoMetaData {
    private final String TAG = VideoMetaData.class.getSimpleName();
    private SparseArray<VideoPlay> mVideos;
    private Semaphore semaphore;

    public VideoMetaData() {
        semaphore = new Semaphore(1);
        mVideos = new SparseArray<>();
    }

    public void release() {
        BFYLog.d(TAG, "release");
        semaphore.release();
    }

    public void acquire() {
        BFYLog.d(TAG, "acquire");
        try {
            // Blocks until the one permit is free. A second acquire() without a release() in
            // between waits forever, even on the same thread.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The permit is still taken, so that the caller's release stays balanced; the
            // interrupt is kept for the caller.
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public SparseArray<VideoPlay> get() {
        BFYLog.d(TAG, "get");
        acquire();
        return mVideos;
    }

    public int getDuration() {
        acquire();
        int duration = 0;
        // Adds up getDuration over get(i) for i from size()-1 down to 0, and returns 0 when the
        // array is empty. The compound += narrows each long duration into the int total.
        for (int i = mVideos.size() - 1; i >= 0; i--) {
            duration += mVideos.get(i).getDuration();
        }
        release();
        return duration;
    }

    public int getDuration(int index) {
        // An out-of-range index, including any index on an empty array, gives 0 instead of
        // throwing.
        if (index < 0 || index >= mVideos.size()) {
            return 0;
        }
        return (int) mVideos.get(index).getDuration();
    }

    public int size() {
        return mVideos.size();
    }

    public String getQstp(int index) {
        // An out-of-range index gives an empty string instead of throwing.
        if (index < 0 || index >= mVideos.size()) {
            return "";
        }
        return mVideos.get(index).getQSTP();
    }
}
