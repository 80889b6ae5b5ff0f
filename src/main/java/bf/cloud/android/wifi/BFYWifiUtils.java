/*
 * Classifies Wi-Fi names with regular expressions and removes Android's SSID quotes;
 * BFYWifiManager uses these to pick device networks.
 */
package bf.cloud.android.wifi;

import bf.cloud.android.modules.log.BFYLog;

public class BFYWifiUtils
{
    /**
     * Matches a name ending in '#' and six letters or digits, e.g. "Cam#a1B2c3"; SSID_AP needs
     * "_", four letters or digits and "_jyz" at the end.
     */
    private static final String SSID_JYB = "^(.*)#[0-9a-zA-Z]{6}$"; // 设备热点SSID的正则表达式
    public static final String SSID_AP = "^(.*)_[0-9a-zA-Z]{4}_jyz$";

    /**
     * A null ssid throws NullPointerException.
     */
    public static final boolean isJYBWifi(String ssid)
    {
        return ssid.matches(SSID_JYB);
    }

    public static boolean isAPWifi(String ssid)
    {
        return ssid.matches(SSID_AP);
    }

    public static final String formatSSID(String ssid)
    {
        if (ssid == null)
        {
            return ssid;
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


    @SuppressWarnings("unused")
    private static void lv(String msg)
    {
        BFYLog.v("JYZWifiUtils", "daincly: " + msg);
    }
}
