/*
 * Callback contract for Wi-Fi link changes: it is told when the phone connects to a network and
 * when it disconnects.
 */
package bf.cloud.android.modules.wifi;

import bf.cloud.android.modules.wifi.wifiinfo.AbsWifiInfo;

/**
 * wifi连接状态的监听者，表现为是否连接成功.
 * 
 */
public interface IWifiConnectedStatusListener {
	/**
	 * 当wifi连接成功.
	 * 
	 * @param currentWifi
	 */
	public void OnConnected(AbsWifiInfo currentWifi);

	public void OnDisconnected(AbsWifiInfo currentWifi);
}
