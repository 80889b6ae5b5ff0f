/*
 * Static helpers that turn millisecond timestamps and Date values into display strings. Most
 * methods build a new SimpleDateFormat on each call, so no formatter state is shared between
 * calls. formatDate(String, long) uses the default time zone, and its three-argument overload sets
 * an explicit zone. timeToString and convertDateToShowStr return relative labels, measured against
 * the current clock at the moment they are called.
 */
package bf.cloud.android.utils;

import bf.cloud.android.modules.log.BFYLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	private static final String TAG = "TUtil";

	public static final String FORMATER_DAY = "yyyyMMdd";
	public static final String TIME_ZONE_GMT_00 = "GMT+00:00";
	public static final String FORMATER_DAY_AND_SEC = "yyyyMMdd HH:mm:ss";
	public static final String FORMATER_DAY_AND = "yyyy-MM-dd";
	public static final String FORMATER_MONTH_AND_DAY = "MM-dd";
	public static final String FORMATER_DAY_HMS = "HH:mm:ss";
	public static final String FORMATER_DAY_AND_SEC_1 = "yyyy-MM-dd HH:mm:ss";
	public static final long DAYTIME = 86400000; // 一天的毫秒数

	public static String getDayTime(long curTime) {
		return formatDate(FORMATER_DAY, curTime);
	}

	/* 获得指定时间的格式化字符串 */
	public static String formatDate(String pattern, long time) {
		// Formats in the device's default time zone, so the same instant can give different
		// strings on different devices.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/*
	 * 获得指定时间在指定时区下的格式化字符串
	 */
	public static String formatDate(String pattern, long time, String timeZone) {
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		formater.setTimeZone(TimeZone.getTimeZone(timeZone));
		return formater.format(new Date(time));
	}

	/* 获取精确到秒的时间字符串 */
	public static String formatTimeEndWithSeconds(long time) {
		return formatDate(FORMATER_DAY_AND_SEC, time);
	}

	/* 根据日期格式化日期-剔除里面的时分秒 */
	public static Date formatDate(Date date) {
		DateFormat dateFormat = new SimpleDateFormat(FORMATER_DAY_AND);
		try {
			// Formatting as yyyy-MM-dd and parsing that text back gives midnight local time of the
			// same day, which drops the hours, minutes and seconds.
			date = dateFormat.parse(dateFormat.format(date));
		} catch (ParseException e) {
			// If parsing fails, the failure is only logged and the original Date is returned
			// unchanged.
			BFYLog.d(TAG, "", e);
		}
		return date;
	}

	public static String timeToString(long millisecond) {
		// A zero or negative timestamp gives an empty string.
		if (millisecond <= 0) {
			return "";
		}
		Date curDate = new Date();
		Date date = new Date(millisecond);
		String result;
		// Compares year, month and day in local time, so "today" means the same calendar day, not
		// the last 24 hours.
		if (date.getYear() == curDate.getYear()
				&& date.getMonth() == curDate.getMonth()
				&& date.getDate() == curDate.getDate()) {
			if (date.getHours() == curDate.getHours()) {
				// Example: a timestamp at 14:05 read at 14:20 gives 15. A difference of 0 is
				// raised to 1, so the label never says zero minutes.
				int minute = curDate.getMinutes() - date.getMinutes();
				if (minute == 0) {
					minute = 1;
				}
				result = minute + "分钟前";
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				result = "今天 " + dateFormat.format(date);
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = dateFormat.format(date);
		}
		return result;
	}

	public static String convertDateToShowStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String showStr = "";
		long yearSeconds = 31536000l;
		long monthSeconds = 2592000l;
		long daySeconds = 86400l;
		long hourSeconds = 3600l;
		long minuteSeconds = 60l;

		// Elapsed time in whole seconds. Future dates give a value of 0 or less.
		long time = (new Date().getTime() - date.getTime()) / 1000;

		if (time <= 0) {
			showStr = "刚刚";
			return showStr;
		}

		// The thresholds use a fixed 365-day year and a 30-day month. Example: 90000 seconds is
		// less than one month, and 90000 / 86400 = 1, so the result is "1天前".
		if (time / yearSeconds > 0) {
			showStr = dateFormat.format(date);
		} else if (time / monthSeconds > 0) {
			showStr = (time / monthSeconds) + "个月前";
		} else if (time / daySeconds > 0) {
			showStr = (time / daySeconds) + "天前";
		} else if (time / hourSeconds > 0) {
			showStr = (time / hourSeconds) + "小时前";
		} else if (time / minuteSeconds > 0) {
			showStr = (time / minuteSeconds) + "分钟前";
		} else if (time > 0) {
			showStr = time + "秒前";
		}

		return showStr;
	}
}
