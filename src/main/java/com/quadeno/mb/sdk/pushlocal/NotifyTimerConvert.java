/*
 * Converts a daily clock time into an absolute trigger time for the alarm scheduler, and falls
 * back to the unchanged text on any bad input.
 */
package com.quadeno.mb.sdk.pushlocal;

import java.util.Calendar;

/**
 * Turns a daily notify time "HH:mm" or "HH:mm:ss" (device local time) into the epoch milliseconds
 * of its next occurrence: today when still ahead, otherwise tomorrow.
 */
public class NotifyTimerConvert {

	/**
	 * A time that is not in that form is returned unchanged.
	 */
	public static String convert(String timer) {
		try {
			// Surrounding spaces are trimmed, so " 7:05 " gives hour 7 and minute 5.
			String[] parts = timer.trim().split(":");
			if (parts.length < 2 || parts.length > 3)
				return timer;
			int hour = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			int second = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59)
				return timer;
			Calendar now = Calendar.getInstance();
			Calendar next = (Calendar) now.clone();
			next.set(Calendar.HOUR_OF_DAY, hour);
			next.set(Calendar.MINUTE, minute);
			next.set(Calendar.SECOND, second);
			next.set(Calendar.MILLISECOND, 0);
			// At 14:30, "09:15" is not after now, so it moves to 09:15 tomorrow; a time exactly
			// equal to now also moves on a day.
			if (!next.after(now))
				next.add(Calendar.DAY_OF_MONTH, 1);
			return String.valueOf(next.getTimeInMillis());
		} catch (Exception e) {
			// A null timer ends up here and comes back as null, which the scheduler then fails to
			// parse.
			return timer;
		}
	}
}
