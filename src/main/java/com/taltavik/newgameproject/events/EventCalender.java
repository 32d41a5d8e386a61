package com.taltavik.newgameproject.events;

import java.util.Calendar;

/**
 * Calendar factory for event timing with weeks starting on Monday.
 */
public class EventCalender {

	// Gets instance of calender object
	public static Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY); // monday is week's first day
		return calendar;
	}
}
