/*
 * Checks that DateUtils2.parseDayMillis turns a server date, with or without a time of day, into
 * the same millis as the calendar widget's day under several default time zones.
 */
package com.talnetra.luoyang.tianxia.teacherapp.net;

import static org.junit.Assert.assertEquals;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtils2Test {
	/**
	 * The default zone is JVM-wide, so it is saved here and restored after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The schedule tabs key the server's days by parseDayMillis and look them up with the calendar's day. */
	@Test
	public void serverDayFindsItsCalendarDayInAnyZone() {
		for (String id : new String[] {"UTC", "Asia/Shanghai", "America/Sao_Paulo", "Pacific/Kiritimati", "America/Los_Angeles"}) {
			TimeZone.setDefault(TimeZone.getTimeZone(id));
			// CalendarDay months count from zero, so 2 matches March in the string, and the second
			// case shows the time of day is dropped.
			assertEquals(id, CalendarDay.from(2026, 2, 8).getDate().getTime(), DateUtils2.parseDayMillis("2026-03-08"));
			assertEquals(id, CalendarDay.from(2026, 9, 1).getDate().getTime(), DateUtils2.parseDayMillis("2026-10-01 08:00:00"));
		}
	}
}
