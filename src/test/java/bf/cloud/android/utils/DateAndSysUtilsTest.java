/*
 * Plain JVM tests, run without Robolectric, for DateUtil's formatting and relative-time text and
 * for SysUtils' image name, storm string and duration formats. Some cases depend on the current
 * clock and default time zone, so expected values are built from Calendar and SimpleDateFormat in
 * the same way.
 */
package bf.cloud.android.utils;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateAndSysUtilsTest {

	/**
	 * Both constants are in milliseconds.
	 */
	private static final long SECOND = 1000L, DAY = 86400 * SECOND;

	@Test
	public void formatDateUsesGivenZone() {
		// Epoch 0 is 08:00 on 1970-01-01 at GMT+08:00 and 19:00 the day before at GMT-05:00.
		assertEquals("1970-01-01 08:00", DateUtil.formatDate("yyyy-MM-dd HH:mm", 0, "GMT+08:00"));
		assertEquals("1969-12-31 19:00", DateUtil.formatDate("yyyy-MM-dd HH:mm", 0, "GMT-05:00"));
	}

	@Test
	public void timeToStringByAge() {
		// A time of 0 gives an empty string instead of a date.
		assertEquals("", DateUtil.timeToString(0));
		assertEquals("1分钟前", DateUtil.timeToString(System.currentTimeMillis()));
		// Picks hour 0, or hour 1 when the current hour is 0, so the time is today but not in the
		// current hour; a single-digit hour takes a leading "0".
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 ? 1 : 0;
		Calendar otherHour = Calendar.getInstance();
		otherHour.set(Calendar.HOUR_OF_DAY, hour);
		otherHour.set(Calendar.MINUTE, 5);
		assertEquals("今天 0" + hour + ":05", DateUtil.timeToString(otherHour.getTimeInMillis()));
		Calendar otherDay = Calendar.getInstance();
		otherDay.set(2020, Calendar.JANUARY, 2, 3, 4);
		// A date on another day is printed in full, here 2020-01-02 03:04.
		assertEquals("2020-01-02 03:04", DateUtil.timeToString(otherDay.getTimeInMillis()));
	}

	@Test
	public void convertDateToShowStrByLargestUnit() {
		long now = System.currentTimeMillis();
		// A future date shows the "just now" text.
		assertEquals("刚刚", DateUtil.convertDateToShowStr(new Date(now + DAY)));
		assertEquals("30秒前", DateUtil.convertDateToShowStr(new Date(now - 30 * SECOND)));
		assertEquals("5分钟前", DateUtil.convertDateToShowStr(new Date(now - 300 * SECOND)));
		// 7300 s is 2 h 1 min 40 s, and only the largest unit, 2 hours, is shown.
		assertEquals("2小时前", DateUtil.convertDateToShowStr(new Date(now - 7300 * SECOND)));
		// 100000 s is about 1.16 days, which shows as 1 day.
		assertEquals("1天前", DateUtil.convertDateToShowStr(new Date(now - 100000 * SECOND)));
		assertEquals("2个月前", DateUtil.convertDateToShowStr(new Date(now - 61 * DAY)));
		Date old = new Date(now - 400 * DAY);
		// Beyond the month range the text falls back to MM-dd HH:mm in the default zone.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(old), DateUtil.convertDateToShowStr(old));
	}

	@Test
	public void imageNameIsSha1HexDotJpg() {
		// This is the standard SHA-1 of "abc" in lower-case hex; a null input yields just the
		// suffix.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d.jpg", SysUtils.getImageName("abc"));
		assertEquals(".jpg", SysUtils.getImageName(null));
	}

	@Test
	public void buildStormPadsWidAndMarksAlbum() {
		// The string is the wid padded to two digits, then 0 for true or 1 for false, then the id
		// padded to seven digits: 05, 0 and 0000123.
		assertEquals("0500000123", SysUtils.buildStorm(123, 5, true));
		assertEquals("1210000123", SysUtils.buildStorm(123, 12, false));
	}

	@Test
	public void formatTimeAsDuration() {
		// 3723000 ms is 1 h 2 min 3 s.
		assertEquals("01:02:03", SysUtils.formatTime(3723000));
		// Zero is shown as one second, not 00:00:00.
		assertEquals("00:00:01", SysUtils.formatTime(0));
	}
}
