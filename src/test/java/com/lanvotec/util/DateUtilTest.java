/*
 * Checks DateUtil's three formats. Today's date must show a time, seen as a colon, with no month
 * or year. Another day this year must show the short month without the year. A date in an older
 * year must show both the month and the year. Month names are compared in the default locale's
 * "MMM" form.
 */
package com.lanvotec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void todayShowsTheTimeThisYearNoYearOlderTheYear() {
		Context context = RuntimeEnvironment.getApplication();
		Calendar now = Calendar.getInstance();
		String year = String.valueOf(now.get(Calendar.YEAR));
		String month = new SimpleDateFormat("MMM").format(now.getTime());

		String today = DateUtil.formatDateTime(context, now.getTime());
		assertTrue(today, today.contains(":"));
		// The formatted text is passed as the assertion message, so a failure shows it.
		assertFalse(today, today.contains(month) || today.contains(year));

		Calendar thisYear = Calendar.getInstance();
		// Picks January 1st, or January 2nd when today is January 1st, so the date is in this year
		// but never today.
		thisYear.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		String sameYear = DateUtil.formatDate(context, thisYear.getTime());
		assertTrue(sameYear, sameYear.contains("Jan"));
		assertFalse(sameYear, sameYear.contains(year));

		Calendar older = Calendar.getInstance();
		// March 3rd, 2019 is in an earlier year, so both "Mar" and "2019" must appear.
		older.set(2019, Calendar.MARCH, 3);
		String olderText = DateUtil.formatDate(context, older.getTime());
		assertTrue(olderText, olderText.contains("Mar") && olderText.contains("2019"));
	}
}
