/*
 * Payload-free event for SD card removal; getData always returns null.
 */
package bf.cloud.android.events;

public class SdcardRemovedEvent implements ICustomEvent {

	@Override
	public Object getData() {
		return null;
	}
	
}
