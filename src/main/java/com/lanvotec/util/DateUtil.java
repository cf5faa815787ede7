/*
 * Formats a Date for display through DateUtils. Each public method picks the fields to show, and
 * format decides how much of the date to add from how close the date is to now.
 */
package com.lanvotec.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date text in the user's locale: only the time for today, no year within this year, the year
 * for other years.
 */
public class DateUtil {

	public static String formatDate(Context context, Date date) {
		return format(context, date, DateUtils.FORMAT_SHOW_DATE);
	}

	public static String formatDateTime(Context context, Date date) {
		return format(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}

	public static String formatTime(Context context, Date date) {
		return format(context, date, DateUtils.FORMAT_SHOW_TIME);
	}

	private static String format(Context context, Date date, int flags) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Both calendars use the default time zone, so "today" means the device's today. A future
		// date later this year also counts as this year.
		boolean thisYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		if (thisYear && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			// This replaces the flags rather than adding to them, so a date from today shows only
			// the time, even from formatDate.
			flags = DateUtils.FORMAT_SHOW_TIME;
		} else if (thisYear) {
			// For example, formatTime with a date from last month of this year gains the date
			// without a year, showing both date and time.
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
		} else {
			// Dates in any other year, past or future, always show the year.
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(context, date.getTime(), flags);
	}
}
