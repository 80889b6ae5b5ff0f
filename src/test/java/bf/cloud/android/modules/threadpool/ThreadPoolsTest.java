/*
 * Checks the worker and single-thread pools and the shared single pool from ThreadPools. The
 * worker pool must run tasks on threads whose names follow its factory's pattern. The single pool
 * must run 20 submitted tasks strictly in submission order and never two at once. Each pool is
 * shut down in finally so that its threads do not outlive the test.
 */
package bf.cloud.android.modules.threadpool;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric only because WorkerThreadPool logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolsTest {

	@Test
	public void workerThreadPoolRunsTasksOnFactoryThreads() throws Exception {
		WorkerThreadPool pool = new WorkerThreadPool(4, 10);
		try {
			Thread thread = pool.submit(Thread::currentThread).get(5, TimeUnit.SECONDS);
			// The first task runs on the pool's first thread, so its name ends in thread-1; the
			// middle number may vary.
			assertTrue(thread.getName(), thread.getName().matches("worker-\\d+-thread-1"));
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void singleThreadPoolRunsTasksOneAtATimeInOrder() throws Exception {
		SingleThreadPool pool = new SingleThreadPool();
		List<Integer> order = Collections.synchronizedList(new ArrayList<>());
		AtomicInteger running = new AtomicInteger();
		AtomicInteger maxRunning = new AtomicInteger();
		Future<?> last = null;
		try {
			for (int i = 0; i < 20; i++) {
				int n = i;
				last = pool.submit(() -> {
					// Each task raises the running count and keeps the highest value seen, so any
					// overlap would push maxRunning above 1.
					maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
					// The short sleep widens the window in which a second thread could overlap.
					Thread.sleep(1);
					order.add(n);
					running.decrementAndGet();
					return null;
				});
			}
			// Waiting on the last future covers all tasks only if they run in order, which the
			// assertions below then check.
			last.get(5, TimeUnit.SECONDS);
		} finally {
			pool.shutdownNow();
		}
		List<Integer> expected = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			expected.add(i);
		}
		assertEquals(expected, order);
		assertEquals(1, maxRunning.get());
	}

	@Test
	public void getSingleThreadPoolSharesOnePool() {
		// Both calls must return the same instance.
		assertSame(ThreadPools.getSingleThreadPool(), ThreadPools.getSingleThreadPool());
	}
}
