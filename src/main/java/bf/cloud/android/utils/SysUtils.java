/*
 * Mixed static helpers for device and app info, unit conversion, string building, time formatting
 * and the storage path. getImageName chains a SHA-1 digest through byteToChar and To_Hex to build
 * a file name. formatTime and formatDate delegate to DateUtil in the GMT+00:00 zone. Other helpers
 * read Android system services, shared preferences, Build fields and the app-wide BFYunApplication
 * and StorageManager singletons.
 */
package bf.cloud.android.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import bf.cloud.android.base.BFYunApplication;
import bf.cloud.android.base.Const;
import bf.cloud.android.base.StorageManager;
import bf.cloud.android.modules.log.BFYLog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SysUtils {
	private static final String TAG = SysUtils.class.getSimpleName();
	/**
	 * Builds the name from the SHA-1 hash of the url bytes in the platform default charset. That
	 * gives 20 bytes, so 40 hex characters followed by ".jpg". A null url, or a missing SHA-1
	 * algorithm, gives just ".jpg".
	 */
	public static String getImageName(String url) {
		StringBuffer res = new StringBuffer(".jpg");
		if (url != null) {
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-1");
				digest.update(url.getBytes());
				byte[] temp = digest.digest();
				if (temp != null) {
					char[] arrRes = byteToChar(temp, temp.length);
					if (arrRes != null) {
						res.insert(0,To_Hex(arrRes, arrRes.length));
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return res.toString();
	}
	
	public static String To_Hex(char[] cData,int nlen) {
		char[] finalhash = new char[nlen * 2];
		char[] hexval = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		for (int j = 0; j < nlen; j++) {
			// Each input char gives two lowercase hex digits, high nibble first. Example: 0xAB
			// becomes "ab". The output is therefore nlen * 2 characters long.
			finalhash[j * 2] = hexval[(cData[j] >> 4) & 0xf];
			finalhash[j * 2 + 1] = hexval[cData[j] & 0xf];
		}

		return String.valueOf(finalhash);
	}

	public static char[] byteToChar(byte[] arrData,int nLength) {
		char[] arrRes = null;
		if (arrData != null) {
			arrRes = new char[nLength];
			for (int i = 0; i < nLength; i++) {
				// Masking with 0xff turns signed bytes into values from 0 to 255. Example: byte -1
				// becomes char 255. A null array gives null.
				arrRes[i] = (char) (arrData[i] & 0xff);
			}
			return arrRes;
		}
		return arrRes;
	}
	
	public static String buildStorm(int id, int wid, boolean isAlbum) {
		String widString = wid + "";
		// Only wid values from 1 to 8 get a leading zero. Example: id 123, wid 5, not an album
		// gives "05" + "1" + "0000" + "123" = "05100000123".
		if (wid > 0 && wid < 9) {
			widString = "0" + wid;
		}
		String pad = "1";
		if (isAlbum) {
			pad = "0";
		}
		String[] storm = new String[] { widString, pad, "0000", id + "" };
		return StringUtils.join(storm, "");
	}
	
	public static boolean isExternalSDExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
	}
	
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. Example: 10.3
		// dip at density 2 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 根据设备号和ANDROID_ID生成设备唯一标识
	 * */
	public static String getUUID(Context context) {
		ContentResolver resolver = context.getContentResolver();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
		// Prefixing an empty string makes a non-null String before hashCode is called.
		String tmDevice = "" + tm.getDeviceId();
		String androidId = "" + Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);   
		// The ANDROID_ID hash fills the most significant 64 bits, sign-extended from an int. The
		// device id hash is shifted into the upper half of the least significant bits, so the low
		// 32 bits are always zero.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
		return deviceUuid.toString().toUpperCase();
	}
	
	public static String getClientVersion(PackageManager packageManager) {
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(Const.PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Returned when the package name is not installed.
		return null;
	}
	/**
	 * 格式化时间，将毫秒转换为HH:mm:ss
	 * @param milliseconds
	 * @return 
	 */
	public static String formatTime (long milliseconds){
		String res = "";
		if (milliseconds > 0) {
			// Formatting a duration in GMT+00:00 avoids the local offset. Example: 3723000 ms
			// gives "01:02:03". HH is the hour of the day, so 24 hours or more wrap around.
			res = DateUtil.formatDate(DateUtil.FORMATER_DAY_HMS, milliseconds, DateUtil.TIME_ZONE_GMT_00);
		} else {
			// Zero or negative input gives a fixed fallback string.
			res = "00:00:01";
		}
		return res;
	}
	
	/**
	 * 格式化时间，将毫秒转换为xx月xx日
	 * @param milliseconds
	 * @return 
	 */
	public static String formatDate(long milliseconds) {
		String res = "";
		if (milliseconds > 0) {
			res = DateUtil.formatDate(DateUtil.FORMATER_MONTH_AND_DAY, milliseconds, DateUtil.TIME_ZONE_GMT_00);
		} else {
			res = "00:00:01";
		}
		return res;
	}
	
	public static int getDatabaseVersion (Context context) {
		SharedPreferences preferences = context.getSharedPreferences("SystemSettings", Context.MODE_PRIVATE);
		// Falls back to 1 when the key was never stored.
		return preferences.getInt("DatabaseVersion", 1);
	}
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string. If it cannot be parsed, the method returns 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static boolean isActivityOnTop() {
		ActivityManager activityManager = (ActivityManager) BFYunApplication.getInstance().getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the single most recent task. The method returns true only when that task's
		// top activity belongs to Const.PACKAGE_NAME.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
		    //应用程序位于堆栈的顶层
		    if (Const.PACKAGE_NAME.equals(tasksInfo.get(0).topActivity.getPackageName())) {
		        return true;
		    }
		}
        return false;
	}
	
	/**
	 * 获取P2P存储目录，存储卡不可读时返回null
	 * 
	 * @return 可用的目录
	 */
	public static String getStorageStationPath() {
		StorageManager instance = StorageManager.getInstance();
		StorageManager.Sdcard sdcard = instance.getStoragePath();
		BFYLog.d(TAG, "getExternalStationPath," + sdcard);
		String path = null;
		// An unreadable card leaves the path null.
		if (sdcard.canRead()) {
			path = sdcard.dataPath + File.separator
					+ Const.Path.P2P.getPath();
			File file = new File(path);
			// The directory is created only when it is missing and the card is writable. The path
			// is still returned when it could not be created.
			if (!file.exists() && sdcard.canWrite()) {
				file.mkdirs();
			}
		}
		return path;
	}
}
