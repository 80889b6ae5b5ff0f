/*
 * Event contract whose single method returns the event's payload.
 */
package bf.cloud.android.events;

public interface ICustomEvent {
	public Object getData();
}
