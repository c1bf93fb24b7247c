/*
 * Parses dates with a pattern, returning null when parsing fails, and formats a second count as a
 * zero-padded countdown.
 */
package com.belrimex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static Date getDate(String dateStr, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			date = df.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	public static String getCountDown(long second) {
		String minute, hour;
		// For 3725 seconds this gives minute 2, hour 1 and second 5, so "01:02:05"; getCountDown1
		// drops the hour and gives "02分05秒".
		minute = (int) (second % 3600 / 60) + "";
		hour = (int) (second / 3600) + "";
		second = (int) (second % 60);
		return getXX(hour) + ":" + getXX(minute) + ":" + getXX(second + "");
	}

	public static String getCountDown1(long second) {
		String minute;
		minute = (int) (second % 3600 / 60) + "";
		second = (int) (second % 60);
		return getXX(minute) + "分" + getXX(second + "") + "秒";
	}

	/**
	 * Only one-character strings are padded, so an hour count of 100 or more stays as it is.
	 */
	static String getXX(String s) {
		return 1 == s.length() ? "0" + s : s;
	}
}
