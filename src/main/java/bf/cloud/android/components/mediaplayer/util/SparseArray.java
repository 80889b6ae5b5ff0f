package bf.cloud.android.components.mediaplayer.util;

/**
 * android.util.SparseArray that can also tell whether a key is taken.
 */
public class SparseArray<E> extends android.util.SparseArray<E> {

	public boolean existKey(int key) {
		// indexOfKey is negative for a missing key.
		return indexOfKey(key) >= 0;
	}
}
