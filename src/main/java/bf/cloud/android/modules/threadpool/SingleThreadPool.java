/*
 * Single-worker executor: one thread runs the submitted tasks one at a time, in submission order,
 * and the queue holding the rest has no bound.
 */
package bf.cloud.android.modules.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadPool extends ThreadPoolExecutor {

	public SingleThreadPool() {
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

}
