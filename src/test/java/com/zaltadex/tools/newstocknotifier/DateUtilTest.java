/*
 * Checks DateUtil's parsing, formatting, start-of-day and same-day rules, and the display text
 * that appends a day label, using both dates and non-date listing cells.
 */
package com.zaltadex.tools.newstocknotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The date rules the daily check and the list rest on. */
public class DateUtilTest {
	@Test
	public void listingCellsParseAsDatesAndOtherTextAsNone() {
		Date date = DateUtil.tryParseDate(" 2026-12-16 ");
		assertEquals("2026-12-16", DateUtil.formatDate(date));
		// A time 13 hours past midnight must map back to the parsed date, so getStart drops the
		// time of day.
		assertEquals(date, DateUtil.getStart(new Date(date.getTime() + 13 * 3600 * 1000)));
		assertNull(DateUtil.tryParseDate("--"));
		assertNull(DateUtil.tryParseDate("待定"));
		// A cell with a time part is rejected, so only a bare date such as "2026-12-16" parses.
		assertNull(DateUtil.tryParseDate("2026-12-16 09:30"));
		assertNull(DateUtil.tryParseDate(null));
	}

	@Test
	public void sameDayAndShownText() {
		Date evening = new Date(DateUtil.tryParseDate("2026-12-16").getTime() + 20 * 3600 * 1000);
		assertTrue(DateUtil.isSameDay("2026-12-16", evening));
		assertFalse(DateUtil.isSameDay("2026-12-17", evening));
		assertFalse(DateUtil.isSameDay("--", evening));
		assertEquals("2026-12-16 周三", DateUtil.getDateText("2026-12-16"));
		assertEquals("2026-12-20 周日", DateUtil.getDateText("2026-12-20"));
		// Text that isn't a date is shown unchanged, and null becomes an empty string.
		assertEquals("待定", DateUtil.getDateText("待定"));
		assertEquals("", DateUtil.getDateText(null));
	}
}
