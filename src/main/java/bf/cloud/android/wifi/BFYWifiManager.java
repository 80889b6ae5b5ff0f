/*
 * Wraps the Android WifiManager in a single shared instance that finds, joins and forgets device
 * hotspots and AP networks whose SSIDs match the patterns in BFYWifiUtils. scanWifi caches the
 * scan results in mWifiList; getWifiInfo(true) rescans first, while getWifiInfo(false) reuses the
 * cache. connectWifi and removeWifi set isUserDoing, and onEvent reads that flag when a disconnect
 * event arrives to decide whether to show a toast, then clears it. savePhoneWifiState is meant to
 * run before the app changes Wi-Fi, so that doExitApp can switch it back off. Several methods
 * sleep the calling thread, hasYBWifi for at least five seconds.
 */
package bf.cloud.android.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import bf.cloud.android.base.BaseWindow;
import bf.cloud.android.components.NetworkStatusData;
import bf.cloud.android.events.NetworkStatusReportEvent;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.ResUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BFYWifiManager
{
    private static final String TAG = BFYWifiManager.class.getSimpleName();
    /**
     * Holds the single manager; it is set by getInstance and cleared by doExitApp.
     */
    private static BFYWifiManager mInstance;
    private static final boolean IS_ALL_WIFI = false;
    private static final boolean IS_REWRITE_CONFIG = false;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * The last scan results, null until the first scanWifi and replaced by an empty list when the
     * platform returns null.
     */
    private List<ScanResult> mWifiList;
    private WifiManager.WifiLock mWifiLock;
    private boolean phoneWifiState; // 保存进入APP前手机的wifi状态
    private String mMAC; // 当前连接的Wifi的BSSID
    private boolean isAPConnected; // 是否已连接到设备的AP
    private boolean isUserDoing; // 用户是否连接和断开WIFI

    /**
     * One scan result that passed the device or AP filter. The constructor is private, so only
     * getWifiInfo builds these and fills their fields directly. getWifiInfo assigns only CONNECTED
     * or DISCONNECTED; the other states come through setConnectState.
     */
    public static class JYZWifiInfo
    {
        // 设备连接状态
        /** 当前没有连接设备 */
        public static final int CONNECT_STATE_DISCONNECTED = 0;
        /** 当前正在断开连接设备 */
        public static final int CONNECT_STATE_DISCONNECTING = 1;
        /** 当前正在连接… */
        public static final int CONNECT_STATE_CONNECTING = 6;
        /** 当前已连接设备 */
        public static final int CONNECT_STATE_CONNECTED = 7;

        private String SSID;
        /**
         * Keeps the SSID exactly as scanned; connectWifi and removeOldConfig quote this value to
         * match saved configurations.
         */
        private String baseSSID; // 原始
        private String BSSID;
        private int level;
        private int connectState;

        private JYZWifiInfo()
        {}

        /**
         * When it returns, both SSID and baseSSID hold the scanned name unchanged.
         */
        private void setSSID(String baseSSID)
        {
            this.baseSSID = baseSSID;
            SSID = baseSSID.toLowerCase();
            SSID = baseSSID;
        }

        public String getSSID()
        {
            return SSID;
        }

        public String getBSSID()
        {
            return BSSID;
        }

        public int getLevel()
        {
            return level;
        }

        public void setConnectState(int connectState)
        {
            this.connectState = connectState;
        }

        public int getConnectState()
        {
            return connectState;
        }
    }

    /**
     * The Context passed on the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static BFYWifiManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new BFYWifiManager(context);
        }
        return mInstance;
    }

    private BFYWifiManager(Context context)
    {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The manager subscribes for its lifetime. doExitApp is the only place that unregisters
        // it, and it drops the instance, so the next getInstance subscribes a new one.
        EventBus.getDefault().register(this, NetworkStatusReportEvent.class);
    }

    /**
     * doExitApp compares against this value; if this is never called it stays false, and exit
     * turns Wi-Fi off.
     */
    public void savePhoneWifiState()
    {
        phoneWifiState = mWifiManager.isWifiEnabled();
    }

    /**
     * 退出APP时做的事
     */
    public void doExitApp()
    {
        // Wi-Fi is switched off on exit only if it was off when the state was saved; if it was on,
        // it is left as it is.
        if (!phoneWifiState)
        {
            mWifiManager.setWifiEnabled(false);
        }
        EventBus.getDefault().unregister(this);
        mInstance = null;
    }

    /**
     * After requesting Wi-Fi on, polls every 200 ms until the state leaves ENABLING, whether it
     * ends enabled or failed; an interrupt is logged and polling goes on.
     */
    public void openWifi()
    {
        if (!mWifiManager.isWifiEnabled())
        {
            mWifiManager.setWifiEnabled(true);

            while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException ie)
                {
                    BFYLog.e(TAG, "", ie);
                }
            }
        }
    }

    /**
     * With waiting false, this returns right after the request, while Wi-Fi may still be shutting
     * down.
     */
    public void closeWifi(boolean waiting)
    {
        if (mWifiManager.isWifiEnabled())
        {
            mWifiManager.setWifiEnabled(false);

            while (waiting && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {}
            }
        }
    }

    /**
     * 锁定Wifi，不允许Wifi处于休眠状态
     */
    public void lockWifi()
    {
        if (mWifiLock == null)
        {
            mWifiLock = mWifiManager.createWifiLock("JYZ_Lock");
            // Held once however often it is locked, so that one unlockWifi lets it go.
            mWifiLock.setReferenceCounted(false);
        }
        // Acquiring again while already held has no extra effect, because the lock is not
        // reference-counted.
        mWifiLock.acquire();
    }

    /**
     * 解锁Wifi
     */
    public void unlockWifi()
    {
        if (mWifiLock != null && mWifiLock.isHeld())
        {
            mWifiLock.release();
        }

        // Clearing the lock lets the next lockWifi create a fresh one.
        mWifiLock = null;
    }

    /**
     * startScan only starts an asynchronous scan, so getScanResults called right after it can
     * return the results of an earlier completed scan.
     */
    public void scanWifi()
    {
        mWifiManager.startScan();
        mWifiList = mWifiManager.getScanResults();
    }

    /**
     * Android quotes SSIDs that decode as UTF-8, so one leading and one trailing quote are
     * removed, e.g. "\"Cam#a1B2c3\"" becomes "Cam#a1B2c3". Returns null when there is no
     * connection with an IP address.
     */
    public String getConnectSSID()
    {
        WifiInfo wifiInfo = getConnectWifi();
        if (wifiInfo == null)
        {
            return null;
        }

        String ssid = wifiInfo.getSSID();
        if (ssid == null)
        {
            return null;
        }
        if (ssid.startsWith("\""))
        {
            ssid = ssid.substring(1);
        }
        if (ssid.endsWith("\""))
        {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True only when the current network has an IP address and its unquoted SSID matches the
     * device-hotspot pattern.
     */
    public boolean isYBWifi()
    {
        String ssid = this.getConnectSSID();
        if (ssid != null && BFYWifiUtils.isJYBWifi(ssid))
        {
            return true;
        }
        return false;
    }

    public boolean isAPWifi()
    {
        String ssid = this.getConnectSSID();
        if (ssid != null && BFYWifiUtils.isAPWifi(ssid))
        {
            return true;
        }
        return false;
    }

    /**
     * Turns Wi-Fi on and waits five seconds. It first checks the current connection, then a new
     * scan, and returns true at the first device-hotspot name it finds.
     */
    public boolean hasYBWifi()
    {
        openWifi();
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {}

        int i;
        WifiInfo wifiInfo = this.getConnectWifi();
        if (wifiInfo != null && BFYWifiUtils.isJYBWifi(wifiInfo.getSSID()))
        {
            return true;
        }

        scanWifi();
        if (mWifiList == null)
        {
            lv("mWifiList is null !");
            mWifiList = new ArrayList<ScanResult>();
        }
        for (i = 0; i < mWifiList.size(); i++)
        {
            ScanResult scanResult = mWifiList.get(i);
            if (BFYWifiUtils.isJYBWifi(scanResult.SSID))
            {
                return true;
            }
        }

        return false;
    }

    public List<JYZWifiInfo> requestWifiInfo()
    {
        return getWifiInfo(true);
    }

    public List<JYZWifiInfo> getWifiInfo()
    {
        return getWifiInfo(false);
    }

    /**
     * Builds the device and AP entries from the scan list, marks the one that is connected, and
     * sorts them from the strongest signal to the weakest. With needScan false it uses whatever
     * scanWifi last stored, or an empty list if no scan has been done.
     */
    public List<JYZWifiInfo> getWifiInfo(boolean needScan)
    {
        int i;
        JYZWifiInfo bfWifi;

        openWifi();
        if (needScan)
        {
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                BFYLog.e(TAG, "", e);
            }

            scanWifi();
        }
        if (mWifiList == null)
        {
            lv("mWifiList is null !");
            mWifiList = new ArrayList<ScanResult>();
        }

        WifiInfo wifiInfo = this.getConnectWifi();

        List<JYZWifiInfo> wifiInfoList = new ArrayList<JYZWifiInfo>();
        if (mWifiList != null)
        {
            int wifiListSize = mWifiList.size();
            for (i = 0; i < wifiListSize; i++)
            {
                ScanResult scanResult = mWifiList.get(i);

                bfWifi = new JYZWifiInfo();
                bfWifi.BSSID = scanResult.BSSID;
                bfWifi.setSSID(scanResult.SSID);

                // An entry counts as connected only when both the unquoted SSID and the BSSID
                // match, so another access point with the same name stays disconnected.
                if (wifiInfo != null && BFYWifiUtils.formatSSID(wifiInfo.getSSID()).equals(scanResult.SSID)
                        && wifiInfo.getBSSID().equals(scanResult.BSSID))
                {
                    bfWifi.connectState = JYZWifiInfo.CONNECT_STATE_CONNECTED;
                }
                else
                {
                    bfWifi.connectState = JYZWifiInfo.CONNECT_STATE_DISCONNECTED;
                }

                bfWifi.level = scanResult.level;
                if (BFYWifiUtils.isJYBWifi(bfWifi.SSID) || BFYWifiUtils.isAPWifi(bfWifi.SSID))
                {
                    wifiInfoList.add(bfWifi);
                }
            }
        }
        // Sorts by level from strongest to weakest, e.g. first -40 and second -70 give -70 - (-40)
        // = -30, so -40 comes first.
        Collections.sort(wifiInfoList, new Comparator<JYZWifiInfo>()
        {
            @Override
            public int compare(JYZWifiInfo first, JYZWifiInfo second)
            {
                int x = first.level;
                int y = second.level;
                return (y - x);
            }
        });
        return wifiInfoList;
    }

    private String getConnectWifiBSSID()
    {
        WifiInfo wifiInfo = this.getConnectWifi();
        if (wifiInfo != null)
        {
            return wifiInfo.getBSSID();
        }
        return null;
    }

    /**
     * Every caller treats null as "not connected", which covers an association that has no IP
     * address yet.
     */
    private WifiInfo getConnectWifi()
    {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo.getIpAddress() == 0)
        { // 连接，但没有分配IP
            wifiInfo = null;
        }
        return wifiInfo;
    }

    /**
     * Marks the change as the user's, turns Wi-Fi on, drops the current network (waiting two
     * seconds if there was one), then enables a saved or new open configuration for the SSID.
     * enableNetwork with true also disables the other networks. Its result is only logged; whether
     * the connection succeeds shows up later as a NetworkStatusReportEvent.
     */
    public void connectWifi(JYZWifiInfo bfWifi)
    {
        isUserDoing = true;
        openWifi();
        if (this.disconnectWifi())
        {// 断开当前已连接的Wifi
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {}
        }
        String SSID = bfWifi.baseSSID;
        lv("connectWifi: " + SSID);
        WifiConfiguration config = removeOldConfig(bfWifi);
        int netId = -1;
        if (config == null)
        {
            config = new WifiConfiguration();
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();

            // WifiConfiguration expects a quoted SSID; KeyMgmt.NONE with an empty WEP key
            // describes an open network without a password.
            config.SSID = "\"" + SSID + "\"";
            config.wepKeys[0] = "\"\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;

            // 添加一个网络配置
            netId = mWifiManager.addNetwork(config);
        }
        else
        {// 使用已有的配置
            netId = config.networkId;
            lv("is old config: " + netId);
        }
        lv("networkId: " + netId);
        boolean enabled = mWifiManager.enableNetwork(netId, true);// 连接给定的网络
        lv("connectWifi: " + enabled);
    }

    /**
     * Scans the saved configurations whose quoted SSID equals the entry's. Those whose name
     * matches the device-hotspot pattern are removed so that a fresh one is made; any other is
     * returned for reuse, and if several match, the last one wins. Returns null when none remain
     * or the saved list is null.
     */
    private WifiConfiguration removeOldConfig(JYZWifiInfo bfWifi)
    {
        WifiConfiguration config = null;
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null)
        {
            return config;
        }

        for (WifiConfiguration existingConfig : existingConfigs)
        {
            if (("\"" + bfWifi.baseSSID + "\"").equals(existingConfig.SSID))
            {
                if (BFYWifiUtils.isJYBWifi(BFYWifiUtils.formatSSID(existingConfig.SSID)))
                { // 删除对应设备之前配置生成的配置文件
                    mWifiManager.removeNetwork(existingConfig.networkId);
                }
                else
                {// 已存在相关配置，不需要新建
                    config = existingConfig;
                }
            }
        }
        return config;
    }

    /**
     * A device hotspot is forgotten by removing its network, while any other network is only
     * disconnected. Returns whether a connection with an IP address existed.
     */
    public boolean disconnectWifi()
    {
        WifiInfo wifiInfo = getConnectWifi();
        if (wifiInfo != null)
        {
            if (this.isYBWifi())
            {
                // 当前连接为设备热点
                mWifiManager.removeNetwork(wifiInfo.getNetworkId());
            }
            else
            {// 当前连接为路由AP
                mWifiManager.disconnect();
            }
            return true;
        }
        return false;
    }

    /**
     * removeOldConfig has already deleted device-hotspot configurations, and any other matching
     * one is removed here, so the saved entry for that SSID is gone either way.
     */
    public void removeWifi(JYZWifiInfo bfWifi)
    {
        isUserDoing = true;
        WifiConfiguration config = removeOldConfig(bfWifi);
        if (config != null)
        {
            mWifiManager.removeNetwork(config.networkId);
        }
    }

    public boolean isUserDoing()
    {
        return isUserDoing;
    }

    /**
     * Called by EventBus for each NetworkStatusReportEvent. Code 4 shows the toast only when the
     * AP was connected and the drop was not the user's doing, then clears both flags. Codes 5 and
     * 6 mark the AP as connected.
     */
    public void onEvent(NetworkStatusReportEvent event)
    {
        int statusCode = ((NetworkStatusData) event.getData()).getStatusCode();
        lv("onEvent/isAPConnected/isUserDoing: " + statusCode + " / " + isAPConnected + " / " + isUserDoing);
        switch (statusCode)
        {
            case 4: // 网络断开连接
                if (!isUserDoing)
                {
                    if (isAPConnected) // 断开AP连接/已连接设备AP
                    {
                        lv("show Toast!");
                        BaseWindow.getToast(ResUtil.getStringId(mContext, "main_wifi_disconnect_info")).show(2000);
                    }
                }
                isUserDoing = false;
                isAPConnected = false;
                break;
            case 5:
            case 6:
                isAPConnected = true;
                break;
            default:
                break;
        }
    }

    protected void lv(String msg)
    {
        BFYLog.v("JYZWifiManager", "daincly: " + msg);
    }

    /**
     * The BSSID is cached on the first non-null read and returned unchanged after the connection
     * moves, until setMAC replaces it; a null result is not cached.
     */
    public String getMAC()
    {
        if (mMAC == null)
        {
            mMAC = this.getConnectWifiBSSID();
        }
        return mMAC;
    }

    public void setMAC(String mac)
    {
        this.mMAC = mac;
    }

}
