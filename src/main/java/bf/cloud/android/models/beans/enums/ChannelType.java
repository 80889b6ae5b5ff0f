/*
 * A single channel type, VIDEO, the only constant here.
 */
package bf.cloud.android.models.beans.enums;

public enum ChannelType {
	VIDEO
}
