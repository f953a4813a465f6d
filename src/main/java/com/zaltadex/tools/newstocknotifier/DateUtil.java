/*
 * Converts between yyyy-MM-dd text and Dates at local midnight; isSameDay cuts its moment to
 * midnight with getStart so it can equal a parsed cell, and getDateText adds the weekday shown in
 * the list.
 */
package com.zaltadex.tools.newstocknotifier;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the listing cells, written yyyy-MM-dd. Text that is no date ("--", "待定") gives null.
 */
class DateUtil {
	private static final String WEEK_DAYS = "日一二三四五六";

	public static Date tryParseDate(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Not lenient, so an impossible date such as 2026-02-30 gives null instead of rolling into
		// March.
		sdf.setLenient(false);
		String trimmed = text.trim();
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(trimmed, pos);
		// With a ParsePosition, parse returns null instead of throwing and stops at the first
		// character it can't use; requiring the index to reach the end rejects trailing text such
		// as " 09:30".
		return pos.getIndex() == trimmed.length() ? date : null;
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	// 当天的 00:00:00.000
	public static Date getStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static boolean isSameDay(String text, Date day) {
		Date date = tryParseDate(text);
		return date != null && date.equals(getStart(day));
	}

	// 列表中显示的日期：日期加星期，如 "2026-12-16 周三"；其他文字不变。
	public static String getDateText(String text) {
		if (text == null) {
			return "";
		}
		Date date = tryParseDate(text);
		if (date == null) {
			return text;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2026-12-20, a Sunday, gives
		// index 0, 日.
		return formatDate(date) + " 周" + WEEK_DAYS.charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}
}
