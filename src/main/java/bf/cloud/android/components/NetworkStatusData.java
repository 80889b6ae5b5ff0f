package bf.cloud.android.components;

/**
 * The payload of NetworkStatusReportEvent: the app's network status code (4 disconnected, 5 and
 * 6 connected to a device's AP).
 */
public class NetworkStatusData {

	/**
	 * Kept as given, with no check against the known codes.
	 */
	private final int mStatusCode;

	public NetworkStatusData(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
