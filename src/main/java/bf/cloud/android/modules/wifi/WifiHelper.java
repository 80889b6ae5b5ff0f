/*
 * Singleton that wraps the system Wi-Fi and connectivity managers and passes their events on to
 * two listener lists. ScanReceiver and StatusReceiver turn the scan and radio-state broadcasts
 * into pushOn* calls, and onEvent turns each NetworkStatusReportEvent from the EventBus into a
 * connected or disconnected push. The instance adds itself first to both lists, so its own
 * callbacks run before those of any other listener. OnOpend finishes a connect that was waiting
 * for the radio, and OnClosed resets the connection state. connect, OnOpend, onEvent and
 * disconnect share mConnecting and mCurrentConnectingWifi, and doExitApp undoes every
 * registration.
 */
package bf.cloud.android.modules.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import bf.cloud.android.events.NetworkStatusReportEvent;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.modules.wifi.wifiinfo.AbsWifiInfo;
import bf.cloud.android.modules.wifi.wifiinfo.WifiInfoHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiHelper implements IWifiStatusListener, IWifiConnectedStatusListener {

	private static final String TAG = "WifiHelper";
	private WifiManager mWifiManager;
	/**
	 * getInstance creates this lazily and doExitApp clears it, so the next call after an exit
	 * builds a new instance.
	 */
	private static WifiHelper mInstance;
	private List<IWifiStatusListener> mIWifiStatusListeners;
	private List<IWifiConnectedStatusListener> mIWifiConnectedStatusListener;
	private final ConnectivityManager mConnManager;
	private final Context mContext;
	private final ScanReceiver mScanReceiver;
	private final StatusReceiver mStateReceiver;
	/**
	 * True only while a connect request is waiting for the radio to turn on; OnOpend uses it and
	 * then clears it.
	 */
	private boolean mConnecting = false;
	/**
	 * Target of the latest connect request. It is cleared by disconnect, by OnClosed, by a
	 * connected report in onEvent, and by ScanReceiver when a different network is connected.
	 */
	private AbsWifiInfo mCurrentConnectingWifi;
	private AbsWifiInfo mCurrentActiveWifiInfo;
	private String MAC;

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	public String getMAC() {
		// With no cached value and no current connection, the method returns null without caching
		// anything, so a later call tries again; the first call that finds a connection stores
		// that connection's BSSID.
		if (MAC == null) {
			AbsWifiInfo ap = this.getConnected();
			if (ap == null) {
				return null;
			}
			MAC = ap.getBSSID();
		}
		return MAC;
	}

	private class ScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			if (scanResults != null) {
				WifiList list = new WifiList(mWifiManager);
				pushOnScaned(list);
			}
			AbsWifiInfo cur = getConnected();
			// A pending target is dropped once Wi-Fi is on and connected to a network that
			// AbsWifiInfo.equals says is a different one.
			if (cur != null && WifiHelper.this.isWifiEnabled() && !cur.equals(mCurrentConnectingWifi)) {
				mCurrentConnectingWifi = null;
			}

		}
	}

	private class StatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				// Only the four transition states are passed on; WIFI_STATE_UNKNOWN and any other
				// value push nothing.
				switch (state) {
				case WifiManager.WIFI_STATE_DISABLING:
					pushOnStartClose();
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					pushOnClosed();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					pushOnStartOpen();
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					pushOnOpened();
					break;
				default:
					break;
				}
			}
		}
	}

	private WifiHelper(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		checkConfig();
		EventBus.getDefault().register(this, NetworkStatusReportEvent.class);
		mIWifiStatusListeners = new ArrayList<IWifiStatusListener>();
		mIWifiConnectedStatusListener = new ArrayList<IWifiConnectedStatusListener>();
		mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mContext = context;
		mScanReceiver = new ScanReceiver();
		mStateReceiver = new StatusReceiver();
		// The context is kept in mContext so that doExitApp can unregister both receivers from it.
		context.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		context.registerReceiver(mStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// This instance is added first, and dispatch follows insertion order, so its callbacks run
		// before those of every listener added later.
		addWifiStatusListener(this);
		addWifiConnectedListener(this);

	}

	/**
	 * Reads the live connection rather than the event. If the wrapper is non-null and
	 * isWifiEnabled holds, the method records the network as active, clears the pending connect
	 * and pushes connected. If Wi-Fi is not connected, it pushes disconnected with the wrapper,
	 * which may be null. A null wrapper while Wi-Fi is connected pushes nothing.
	 */
	public void onEvent(NetworkStatusReportEvent event) {
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		AbsWifiInfo wifiInfo = WifiInfoHelper.getWifiInfoInstance(connectionInfo);
		if (null != connectionInfo) {
			if (wifiInfo != null && isWifiEnabled()) {
				BFYLog.v(TAG, "wifi connection " + wifiInfo.getSSID());
				mCurrentActiveWifiInfo = wifiInfo;
				mCurrentConnectingWifi = null;
				mConnecting = false;
				pushOnConnected(wifiInfo);
			} else if (!isWifiEnabled()) {
				pushOnDisconnected(wifiInfo);
			}
		} else {
			pushOnDisconnected(null);
		}
	}

	/**
	 * Only the first call's context is used; later calls return the same instance until doExitApp
	 * clears it.
	 */
	public static WifiHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WifiHelper(context);
		}
		return mInstance;
	}

	public void startScan() {
		pushOnStartScan();
		mWifiManager.startScan();
	}

	public void addWifiStatusListener(IWifiStatusListener listener) {
		mIWifiStatusListeners.add(listener);
	}

	public void removeWifiStatusListener(IWifiStatusListener listener) {
		mIWifiStatusListeners.remove(listener);
	}

	public void addWifiConnectedListener(IWifiConnectedStatusListener listener) {
		mIWifiConnectedStatusListener.add(listener);
	}

	public void removeWifiConnectedListener(IWifiConnectedStatusListener listener) {
		mIWifiConnectedStatusListener.remove(listener);
	}

	/**
	 * A null argument is ignored. Otherwise any current connection is dropped, status listeners
	 * get OnStartConnection, and the target is stored. If the radio is on, the target connects
	 * now. If the radio is off, mConnecting is set and the radio is switched on, and OnOpend
	 * completes the connect once WIFI_STATE_ENABLED arrives.
	 */
	public void connect(AbsWifiInfo wifiInfo) {
		if (wifiInfo == null) {
			return;
		}
		disconnect();
		pushOnStartConnecting();
		mCurrentConnectingWifi = wifiInfo;
		if (mWifiManager.isWifiEnabled()) {
			mCurrentConnectingWifi.connect(mWifiManager, this); // 这里告诉实际的实例
			mConnecting = false;
		} else {
			mConnecting = true;
			openWifi();
		}
	}

	// 执行连接管理者连接动作的时候，管理者必须执行断开连接的方法
	public void disconnect() {
		// When nothing is connected, the method returns at once and leaves the pending state as it
		// is.
		AbsWifiInfo wifiInfo = getConnected();
		if (wifiInfo == null)
			return;
		boolean needToDelete = wifiInfo.needDeleteConfig();
		int networkId = wifiInfo.getNetworkId();
		mCurrentConnectingWifi = null;
		mCurrentActiveWifiInfo = null;
		// Clearing mConnecting and the target here stops OnOpend from resuming an earlier request.
		mConnecting = false;
		// Only a valid network id (not -1) is acted on. Configs marked for deletion are removed by
		// SSID; otherwise the link is just dropped.
		if (networkId != -1) {
			if (needToDelete) {
				removeConfig(wifiInfo.getSSID());
			} else {
				mWifiManager.disconnect();
			}
		}
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public AbsWifiInfo getConnected() {
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		return WifiInfoHelper.getWifiInfoInstance(wifiInfo);
	}

	public AbsWifiInfo getmConnecting() {
		return mCurrentConnectingWifi;
	}

	// 如果此处被调用则表明其是调用的删除手机以前保存的机器，只要以前连接过的网络都会保存在这里
	private void checkConfig() {
		// Removes every saved network whose SSID passes WifiInfoHelper.isWG; a null or empty saved
		// list does nothing. This runs at construction and again whenever the radio starts to open
		// or close.
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();

		if (list == null || list.isEmpty()) {
			return;
		}

		for (WifiConfiguration c : list) {
			String ssid = c.SSID;

			if (WifiInfoHelper.isWG(ssid)) {
				mWifiManager.removeNetwork(c.networkId);
			}
		}
	}

	/**
	 * 向监听的接口扫描开始，其实是调用监听接口的功能.
	 */
	public void pushOnStartScan() {
		// Listeners are called in registration order on the caller's thread. A listener that adds
		// or removes a listener inside its callback makes the ArrayList iterator throw
		// ConcurrentModificationException. Every pushOn* method dispatches this way.
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnStartScan();
		}
	}

	/**
	 * 向监听的接口开始打开wifi，其实是的用接口的功能.
	 */
	public void pushOnStartOpen() {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnStartOpen();
		}
	}

	/**
	 * 向监听的接口开始关闭wifi，其实是的用接口的功能.
	 */
	public void pushOnStartClose() {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnStartClose();
		}
	}

	/**
	 * 向监听者传递找到的wifi列表.
	 * 
	 * @param wifiList
	 */
	public void pushOnScaned(WifiList wifiList) {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnScaned(wifiList);
		}
	}

	/**
	 * 向监听者告诉用刚刚打开wifi.
	 */
	public void pushOnOpened() {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnOpend();
		}
	}

	/**
	 * 当wifi关闭时.
	 */
	public void pushOnClosed() {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnClosed();
		}
	}

	/**
	 * 当wifi开始请求连接时.
	 */
	public void pushOnStartConnecting() {
		Iterator<IWifiStatusListener> itor = mIWifiStatusListeners.iterator();
		while (itor.hasNext()) {
			itor.next().OnStartConnection();
		}
	}

	@Override
	public void OnConnected(AbsWifiInfo currentWifi) {

	}

	/**
	 * 手机连接上wifi后向外传递消息.
	 * 
	 * @param currentWifi
	 */
	public void pushOnConnected(AbsWifiInfo currentWifi) {
		Iterator<IWifiConnectedStatusListener> itor = mIWifiConnectedStatusListener.iterator();
		while (itor.hasNext()) {
			IWifiConnectedStatusListener next = itor.next();
			BFYLog.v(TAG, "wifi push connected");
			next.OnConnected(currentWifi);
		}
	}

	public void pushOnDisconnected(AbsWifiInfo currentWifi) {
		Iterator<IWifiConnectedStatusListener> itor = mIWifiConnectedStatusListener.iterator();
		while (itor.hasNext()) {
			itor.next().OnDisconnected(currentWifi);
		}
	}

	@Override
	public void OnDisconnected(AbsWifiInfo currentWifi) {
		BFYLog.v(TAG, "on disconnected");
	}

	/**
	 * wifi已经打开且已连接.外界调用
	 * 
	 * @return
	 */
	public boolean isWifiEnabled() {
		// True only when the radio state is WIFI_STATE_ENABLED and the Wi-Fi network reports a
		// connection; a radio that is on but has no connection gives false. isWifiOpen checks the
		// radio alone.
		int state = getWifiState();
		if (state == WifiManager.WIFI_STATE_ENABLED) {
			NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断wifi是否打开.
	 * 
	 * @return
	 */
	public boolean isWifiOpen() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * 获取手机wifi的当前状态.内部调用
	 * 
	 * @return wifi状态
	 */
	private int getWifiState() {
		return mWifiManager.getWifiState();
	}

	/**
	 * 手机wifi是否连接上指定的产品.
	 * 
	 * @return
	 */
	public boolean isJYBWifi() {
		return false;
	}

	/**
	 * 手机wifi是否已连接.
	 * 
	 * @return
	 */
	public boolean hasYBWifi() {
		getConnected();
		return isWifiEnabled();

	}

	/**
	 * 判断wifi是否连接上APWiffi.
	 * 
	 * @return
	 */
	public boolean isAPWifi() {
		getConnected();
		return isWifiEnabled();
	}

	/**
	 * 当wifi扫描开始的时候.
	 */
	@Override
	public void OnStartScan() {
		BFYLog.d(TAG, "on start scan");
	}

	/**
	 * 当扫描到所需要的wifi的时候.
	 */
	@Override
	public void OnScaned(WifiList wifiList) {
		BFYLog.d(TAG, "on scaned");
	}

	/**
	 * 当wifi开始打开的时候.
	 */
	@Override
	public void OnStartOpen() {
		BFYLog.d(TAG, "on start open");
		checkConfig();
	}

	/**
	 * 当wifi开始关闭的时候.
	 */
	@Override
	public void OnStartClose() {
		BFYLog.d(TAG, "on start close");
		checkConfig();
	}

	/**
	 * 当wifi已经打开.
	 */
	@Override
	public void OnOpend() {
		// Resumes a connect that was put off because the radio was off. Clearing mConnecting means
		// a repeated enabled broadcast does not connect again.
		if (mCurrentConnectingWifi != null && mConnecting) {
			BFYLog.d(TAG, "request connectin command");
			mCurrentConnectingWifi.connect(mWifiManager, this);
			mConnecting = false;
		}
		BFYLog.d(TAG, "on open");
	}

	/**
	 * 当wifi已经关闭.
	 */
	@Override
	public void OnClosed() {
		// A closed radio ends any active or pending connection, so all three fields are reset.
		mCurrentActiveWifiInfo = null;
		mCurrentConnectingWifi = null;
		mConnecting = false;
		BFYLog.d(TAG, "on closed");
	}

	/**
	 * 当wifi开始连接.
	 */
	@Override
	public void OnStartConnection() {
	}

	/**
	 * Each call unregisters both receivers, so calling this twice on one instance makes
	 * unregisterReceiver throw IllegalArgumentException.
	 */
	public void doExitApp() {
		// The event bus and the broadcast receivers are detached, and the instance is dropped,
		// so the next getInstance registers a new one.
		EventBus.getDefault().unregister(this);
		mContext.unregisterReceiver(mScanReceiver);
		mContext.unregisterReceiver(mStateReceiver);
		mInstance = null;
	}

	private void removeConfig(String ssid) {
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		if (list == null || list.isEmpty()) {
			return;
		}
		for (WifiConfiguration c : list) {
			String existingSSID = c.SSID;

			// Saved SSIDs are stored inside double quotes, so the plain name is wrapped before the
			// comparison: Home matches the stored "Home". Every matching entry is removed.
			if (("\"" + ssid + "\"").equals(existingSSID)) {
				mWifiManager.removeNetwork(c.networkId);
			}
		}
	}
}
