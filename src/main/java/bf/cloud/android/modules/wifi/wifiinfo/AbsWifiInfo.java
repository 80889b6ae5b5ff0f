package bf.cloud.android.modules.wifi.wifiinfo;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.modules.wifi.IWifiConnectedStatusListener;
import bf.cloud.android.wifi.BFYWifiUtils;

import java.util.List;

/**
 * One Wi-Fi network, from a scan or from the current connection. Two of them are equal when they
 * name the same network (the same SSID); the natural order puts the strongest signal first.
 */
public abstract class AbsWifiInfo implements Comparable<AbsWifiInfo> {

	private static final String TAG = AbsWifiInfo.class.getSimpleName();

	/** unquoted */
	private final String mSSID;
	private final String mBSSID;
	private final int mLevel;
	private final int mNetworkId;

	protected AbsWifiInfo(String ssid, String bssid, int level, int networkId) {
		mSSID = BFYWifiUtils.formatSSID(ssid);
		mBSSID = bssid;
		mLevel = level;
		mNetworkId = networkId;
	}

	/**
	 * Whether the saved config goes when the network is disconnected.
	 */
	public abstract boolean needDeleteConfig();

	/**
	 * Lists show the devices' hotspots and APs only.
	 */
	public boolean showInList() {
		return mSSID != null && (BFYWifiUtils.isJYBWifi(mSSID) || BFYWifiUtils.isAPWifi(mSSID));
	}

	public String getSSID() {
		return mSSID;
	}

	public String getBSSID() {
		return mBSSID;
	}

	public int getNetworkId() {
		return mNetworkId;
	}

	/**
	 * Reuses the network's saved config or adds an open one, and enables it. The listener hears
	 * OnDisconnected when that fails.
	 */
	public void connect(WifiManager wifiManager, IWifiConnectedStatusListener listener) {
		// Saved configs hold the SSID in double quotes, while mSSID is kept unquoted.
		String quoted = "\"" + mSSID + "\"";
		int netId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					netId = config.networkId;
					break;
				}
			}
		}
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			// Open network only: a new config carries no key, so a secured network with no saved
			// config will not connect.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// addNetwork gives -1 on failure, which the next line treats as not enabled.
			netId = wifiManager.addNetwork(config);
		}
		// With attemptConnect true, enableNetwork also disables the other saved networks.
		boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
		BFYLog.d(TAG, "connect," + mSSID + ",netId=" + netId + ",enabled=" + enabled);
		if (!enabled && listener != null) {
			listener.OnDisconnected(this);
		}
	}

	@Override
	public int compareTo(AbsWifiInfo another) {
		// Arguments swapped so the higher level, the stronger signal, sorts first; different SSIDs
		// of equal level compare as 0, unlike equals.
		return Integer.compare(another.mLevel, mLevel);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AbsWifiInfo)) {
			return false;
		}
		String other = ((AbsWifiInfo) o).mSSID;
		// Only the SSID counts; BSSID, level and network id do not, so two access points of one
		// network are equal.
		return mSSID == null ? other == null : mSSID.equals(other);
	}

	@Override
	public int hashCode() {
		return mSSID == null ? 0 : mSSID.hashCode();
	}
}
