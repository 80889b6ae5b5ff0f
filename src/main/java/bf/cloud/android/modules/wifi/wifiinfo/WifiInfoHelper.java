package bf.cloud.android.modules.wifi.wifiinfo;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import bf.cloud.android.wifi.BFYWifiUtils;

/**
 * Makes AbsWifiInfo from what WifiManager reports.
 */
public class WifiInfoHelper {

	private static final String UNKNOWN_SSID = "<unknown ssid>";

	public static AbsWifiInfo getWifiInfoInstance(ScanResult result) {
		// Hidden networks report an empty SSID and are left out.
		if (result == null || TextUtils.isEmpty(result.SSID)) {
			return null;
		}
		// A scan result carries no saved network id, hence -1.
		return new WifiInfoItem(result.SSID, result.BSSID, result.level, -1);
	}

	/**
	 * Null where the phone is on no network.
	 */
	public static AbsWifiInfo getWifiInfoInstance(WifiInfo info) {
		// getNetworkId() is -1 while the phone is on no network.
		if (info == null || info.getNetworkId() == -1) {
			return null;
		}
		String ssid = BFYWifiUtils.formatSSID(info.getSSID());
		// The platform gives <unknown ssid> when it cannot read the SSID; that counts as no
		// network.
		if (TextUtils.isEmpty(ssid) || UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		return new WifiInfoItem(ssid, info.getBSSID(), info.getRssi(), info.getNetworkId());
	}

	/**
	 * Whether a saved (quoted) SSID names a device's hotspot.
	 */
	public static boolean isWG(String ssid) {
		String name = BFYWifiUtils.formatSSID(ssid);
		return name != null && BFYWifiUtils.isJYBWifi(name);
	}

	/**
	 * A device's hotspot is forgotten on disconnect, any other network is kept.
	 */
	static class WifiInfoItem extends AbsWifiInfo {

		WifiInfoItem(String ssid, String bssid, int level, int networkId) {
			super(ssid, bssid, level, networkId);
		}

		@Override
		public boolean needDeleteConfig() {
			return isWG(getSSID());
		}
	}
}
