/*
 * Formats and parses dates for display and for data exchange. Relative labels come from comparing
 * a Calendar with the current system time: formatTimeAgoIfLastWeek picks between a duration label
 * from formatTimeAgo and a day heading from formatDayMonthDate, which in turn checks isToday and
 * isTomorrow before using a full weekday-month-day pattern. The nested ISO8601 class converts
 * between Calendar and ISO 8601 strings with a colon in the time-zone offset.
 */
package com.galvezo.shared.util;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * "k" gives hours 1 to 24, so midnight renders as 24:00 rather than 0:00.
     */
    public static final DateFormat TIME_FORMATTER = new SimpleDateFormat("k:mm");
    public static final DateFormat DAY_FORMATTER = new SimpleDateFormat("EEEE");
    public static final DateFormat DAY_TIME_FORMATTER = new SimpleDateFormat("EEEE, k:mm");

    private static DateFormat GROUP_HEADING_DATE_FORMAT = new SimpleDateFormat("EEEE MMMM d");

    /**
     * 604,800,000 ms, small enough that the int multiplication does not overflow before widening
     * to long.
     */
    private static final long WEEK_MS = 7 * 24 * 60 * 60 * 1000;

    public static final String formatDay(Date date) {
        return DAY_FORMATTER.format(date);
    }


    public static final Date parseTwitterDate(String twitterDate) throws ParseException {
        // Locale.US is fixed so English day and month abbreviations parse regardless of the device
        // locale; the exception is printed and then rethrown to the caller.
        SimpleDateFormat twitterFormat = new SimpleDateFormat("EEE, d MMM yyyy kk:mm:ss zzz", Locale.US);

        try {
            return twitterFormat.parse(twitterDate);
        } catch (ParseException e) {
            e.printStackTrace();
            throw e;
        }
    }



    public static boolean isToday(Calendar cal) {
        Calendar today = new GregorianCalendar();
        // Both day-of-year and year must match, so the same date in a different year is not today.
        return today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
    }

    public static boolean isTomorrow(Calendar cal) {
        Calendar tomorrow = new GregorianCalendar();
        // Adding a day to the current date rolls the year over, so on 31 December a calendar set
        // to 1 January of the next year counts as tomorrow.
        tomorrow.add(Calendar.DATE, 1);

        return tomorrow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) && tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
    }

    /**
     * Format dates to look similar to the sample:
     * <p/>- Today
     * <p/>- Tomorrow
     * <p/>- Tuesday January 10
     */
    public static String formatDayMonthDate(Calendar cal) {
        if (isToday(cal)) {
            return ApplicationBase.getAppContext().getResources().getString(R.string.event_group_heading_today);
        }
        if (isTomorrow(cal)) {
            return ApplicationBase.getAppContext().getResources().getString(R.string.event_group_heading_tomorrow);
        }

        return GROUP_HEADING_DATE_FORMAT.format(cal.getTime());
    }

    /**
     * Formats to: "A moment ago", "X min(s) ago", "X hour(s) ago", otherwise "X day(s) ago"
     */
    public static String formatTimeAgo(Calendar calendar) {
        Date date = calendar.getTime();
        long nowMillis = System.currentTimeMillis();
        long timeMillis = date.getTime();

        // Integer division truncates at each step: a difference of 3 hours 59 minutes gives 239
        // minutes and 3 hours, so the label is "3 hour(s) ago". A time in the future gives a
        // negative value below 60 and is labelled "A moment ago".
        long seconds = (nowMillis - timeMillis) / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        String timestring = "today";
        if (seconds<60)
        {
            timestring = "A moment ago";
        } else if (minutes < 60) {
            timestring = minutes + " min(s) ago";
        } else if (hours < 24) {
            timestring = hours + " hour(s) ago";
        } else {
            timestring = days + " day(s) ago";
        }
        return timestring;

    }

    /**
     * Converts epoch milliseconds to a Calendar in the default time zone and delegates to the
     * Calendar overload.
     */
    public static String formatTimeAgoIfLastWeek(long timestamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp);

        return formatTimeAgoIfLastWeek(calendar);
    }

    public static String formatTimeAgoIfLastWeek(Calendar calendar) {
        long now = System.currentTimeMillis();
        long timeMillis = calendar.getTimeInMillis();

        long differenceMs = now - timeMillis;

        // If the event happened more than a week ago, format the date.
        if (differenceMs > WEEK_MS) {
            // A difference of exactly one week still falls through to the relative "ago" label.
            return formatDayMonthDate(calendar);
        } else {
            return formatTimeAgo(calendar);
        }

    }


    public static final class ISO8601 {

        /**
         * Transform Calendar to ISO 8601 string.
         */
        public static String fromCalendar(final Calendar calendar) {
            Date date = calendar.getTime();
            String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .format(date);
            // The Z pattern yields an offset such as "+0100" after 19 date-time characters, so
            // cutting at index 22 turns it into "+01:00".
            return formatted.substring(0, 22) + ":" + formatted.substring(22);
        }

        /**
         * Get current date and time formatted as ISO 8601 string.
         */
        public static String now() {
            return fromCalendar(GregorianCalendar.getInstance());
        }

        /**
         * Transform ISO 8601 string to Calendar.
         */
        public static Calendar toCalendar(final String iso8601string)
                throws ParseException {
            Calendar calendar = GregorianCalendar.getInstance();
            // Replaces the UTC designator with a numeric offset the Z pattern can parse; the input
            // must also include milliseconds, or parse throws ParseException.
            String withNumericOffset = iso8601string.replace("Z", "+0000");

            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(withNumericOffset);
            calendar.setTime(date);

            return calendar;
        }
    }
}
