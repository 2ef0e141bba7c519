/*
 * hoursBetween truncates the raw millisecond difference; daysBetween compares local midnights.
 * From 23:30 to 00:10 the next day, this gives 1 day but 0 hours, and reversed arguments give
 * negative values.
 */
package com.tornedex.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期间隔计算。
 */
public class DayUtil {

	/**
	 * 两个时间相差的整小时数（later 晚于 earlier 时为正）。
	 */
	public static int hoursBetween(Date earlier, Date later) {
		return (int) ((later.getTime() - earlier.getTime()) / (60 * 60 * 1000L));
	}

	/**
	 * 两个日期相差的天数，按日历日计算（忽略时分秒），later 晚于 earlier 时为正。
	 */
	public static int daysBetween(Date earlier, Date later) {
		long diff = startOfDay(later) - startOfDay(earlier);
		// 四舍五入，避开夏令时造成的不足 24 小时的一天
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
