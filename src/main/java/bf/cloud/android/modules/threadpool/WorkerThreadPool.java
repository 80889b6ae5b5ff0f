/*
 * Thread pool that logs its work: the executor keeps one core thread, takes max_work_size as its
 * maximum and lifeTime seconds as its keep-alive, and gets its threads from DefaultThreadFactory.
 * Each override writes to the Android log and then hands off to the standard ThreadPoolExecutor
 * behaviour, covering submission, task start, task end and termination.
 */
package bf.cloud.android.modules.threadpool;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerThreadPool extends ThreadPoolExecutor {

	public final static String TAG = WorkerThreadPool.class.getSimpleName();

	public WorkerThreadPool(int max_work_size, long lifeTime) {
		super(1, max_work_size, lifeTime, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
				new DefaultThreadFactory());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		Log.v(TAG, "afterExecute");
		super.afterExecute(r, t);
	}

	@Override
	public void execute(Runnable command) {
		// The counts are taken before the task is handed to the pool, so the new task is not yet
		// included in them.
		Log.v(TAG, "execute" + ",ActiveCount=" + getActiveCount() + ",TaskCount=" + getTaskCount() + ",Queue size="
				+ getQueue().size());
		super.execute(command);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		Log.v(TAG, "beforeExecute");
		super.beforeExecute(t, r);
	}

	@Override
	protected void terminated() {
		Log.d(TAG, "terminated");
		super.terminated();
	}

}
