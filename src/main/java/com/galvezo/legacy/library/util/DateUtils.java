/*
 * Turns a millisecond timestamp into an English phrase for how long ago it was, measured in whole
 * seconds against the current clock.
 */
package com.galvezo.legacy.library.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static final String DATE_FORMAT_SHORT = "EEE, dd MMM yyyy";
	public static final String DATE_FORMAT_LONG = "EEE, dd MMM yyyy HH:mm:ss";
	public static final String TWEET_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss +SSSS";
	public static final String TIMEZONE_GMT = "GMT";

	/**
	 * Units are in seconds, and a month is fixed at 30 days.
	 */
	private static final int MINUTE = 60;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	private static final int WEEK = 7 * DAY;
	private static final int MONTH = 30 * DAY;

	public static String getTimeInterval(long pubTS) {
		String result = "";
		
		try {
			
			// Get the date of article's date-time
			Date timeDate = new Date(pubTS);
			long pubTS_Seconds = timeDate.getTime() / 1000;

			// Get the current date
			Calendar cal = Calendar.getInstance();
			long currentTS_Seconds = cal.getTimeInMillis() / 1000;
			long timeDiff = currentTS_Seconds - pubTS_Seconds;

			// A timestamp in the future counts as one second old and prints "1 second ago"; a
			// difference of 0 prints "0 seconds ago".
			if (timeDiff < 0) {
				timeDiff = 1;
			}

			// Each threshold is checked in ascending order, and integer division truncates the
			// counts. For example, 5400 s gives "1 hour ago" and 9000 s gives "2 hours ago".
			result = timeDiff == 1 ? "1 second ago" 
					: timeDiff < 1 * MINUTE ? timeDiff + " seconds ago" 
					: timeDiff < 2 * MINUTE ? "1 minute ago" 
					: timeDiff < 60 * MINUTE ? timeDiff / MINUTE + " minutes ago" 
					: timeDiff < 2 * HOUR ? "1 hour ago"
					: timeDiff < 24 * HOUR ? timeDiff / HOUR + " hours ago"
					: timeDiff < 2 * DAY ? "Yesterday"
					: timeDiff < 7 * DAY ? timeDiff / DAY + " days ago"
					: timeDiff < 2 * WEEK ? "A week ago"
					: timeDiff < MONTH ? (timeDiff / WEEK + " weeks ago")					
					: timeDiff < 2 * MONTH ? "Last month"
					: timeDiff / MONTH + " months ago";

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when an exception was caught.
		return result;
	}
}
