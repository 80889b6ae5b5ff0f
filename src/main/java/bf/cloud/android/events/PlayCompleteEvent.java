package bf.cloud.android.events;

/**
 * The last segment of the list has played to its end.
 */
public class PlayCompleteEvent implements ICustomEvent {

	private final int mDuration;
	private final int mPosition;

	public PlayCompleteEvent(int duration, int position) {
		mDuration = duration;
		mPosition = position;
	}

	/**
	 * The position at the end, in ms.
	 */
	@Override
	public Object getData() {
		// Boxed as an Integer; the duration appears only in toString.
		return mPosition;
	}

	@Override
	public String toString() {
		return "PlayCompleteEvent{duration=" + mDuration + ", position=" + mPosition + '}';
	}
}
