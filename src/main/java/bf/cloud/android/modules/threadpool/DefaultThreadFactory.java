/*
 * Makes the pool's threads and names them worker-P-thread-N, where P counts the factories made and
 * N counts this factory's threads, both from 1.
 */
package bf.cloud.android.modules.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads in the order they are made.
 */
public class DefaultThreadFactory implements ThreadFactory {

	private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
	private final AtomicInteger mThreadNumber = new AtomicInteger(1);
	private final String mPrefix = "worker-" + POOL_NUMBER.getAndIncrement() + "-thread-";

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, mPrefix + mThreadNumber.getAndIncrement());
		// Set explicitly because a new Thread otherwise takes the creating thread's daemon flag
		// and priority.
		thread.setDaemon(false);
		thread.setPriority(Thread.NORM_PRIORITY);
		return thread;
	}
}
