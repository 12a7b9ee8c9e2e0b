/*
 * Formats a Date with a given pattern, and rewrites timestamp strings into a year-month-day form.
 */
package com.wp.lexun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String formatDate(String pattern, Date date) {
		// A new formatter is built on every call, using the default locale.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为 "yyyy年MM月dd日" */
	public static String yearMonthDay(String dateTime) {
		try {
			// Example: "2026-11-24 08:30:00" becomes "2026年11月24日".
			return formatDate("yyyy年MM月dd日",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
		} catch (ParseException e) {
			// Input that cannot be parsed is returned unchanged instead of throwing.
			return dateTime;
		}
	}
}
