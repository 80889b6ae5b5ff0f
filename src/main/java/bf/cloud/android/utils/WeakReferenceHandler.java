/*
 * Handler base that holds its target object only through a WeakReference, so pending messages do
 * not keep that object reachable. Subclasses implement the two-argument handleMessage, which
 * receives the live target.
 */
package bf.cloud.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {

    private static final String TAG = WeakReferenceHandler.class
            .getSimpleName();
    
    private WeakReference<T> mReference;

    public WeakReferenceHandler(T reference) {
        mReference = new WeakReference<T>(reference);
    }
    
    public WeakReferenceHandler(T reference, Looper looper) {
    	super(looper);
        mReference = new WeakReference<T>(reference);
    }

    /**
     * Marked final so each subclass handles messages through the two-argument version. Messages
     * are silently dropped once the target has been garbage-collected, or when msg is null.
     */
    @Override
    public final void handleMessage(Message msg) {
        T t = mReference.get();
        if(t == null || msg == null) {
            return;
        }
        handleMessage(t, msg);
    }

    protected abstract void handleMessage(T reference, Message msg);

}
