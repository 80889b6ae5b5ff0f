/*
 * Hands out one lazily made SingleThreadPool; the lock makes concurrent first calls get the same
 * instance.
 */
package bf.cloud.android.modules.threadpool;

/**
 * The SDK's shared pools.
 */
public class ThreadPools {

	private static SingleThreadPool sSingleThreadPool;

	public static synchronized SingleThreadPool getSingleThreadPool() {
		if (sSingleThreadPool == null) {
			sSingleThreadPool = new SingleThreadPool();
		}
		return sSingleThreadPool;
	}
}
