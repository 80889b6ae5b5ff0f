/*
 * Answers network questions from ConnectivityManager's active network: whether any network is
 * connected, and whether the connected one is mobile data or Wi-Fi. Each check counts a missing
 * service or no active network as not connected.
 */
package bf.cloud.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bf.cloud.android.base.BFYunApplication;

public class NetworkUtil {

	/**
	 * Whether any network is connected, asked of the SDK's own context (BFYunApplication).
	 */
	public static boolean hasNetwork() {
		NetworkInfo info = activeNetwork(BFYunApplication.getInstance().getContext());
		return info != null && info.isConnected();
	}

	/**
	 * True for any connected TYPE_MOBILE network, whatever its generation, since the type is the
	 * only thing checked.
	 */
	public static boolean is2G3GEnabled(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiEnabled(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
