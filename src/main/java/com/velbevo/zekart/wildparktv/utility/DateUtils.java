package com.velbevo.zekart.wildparktv.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Used only by the formatters. getDayFirstMillis, getDayLastMillis and both isSameDay methods
	 * use the device's default zone.
	 */
	private static final String TIME_ZONE = "Europe/Kiev";

	/**
	 * Start of the day in the device's default zone, not Europe/Kiev.
	 */
	public static Date getDayFirstMillis(Date from)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(from.getTime());

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	public static Date getDayLastMillis(Date from)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(from);

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTime();
	}

	/**
	 * Now minus 2 days: 2*24*60*60*1000 = 172,800,000 ms. This is below Integer.MAX_VALUE, so the
	 * int product does not overflow.
	 */
	public static long getEpgStartSeconds() {
		long millis = System.currentTimeMillis();
		long twoDaysInMillis = 2 * 24 * 60 * 60 * 1000;
		millis = millis - twoDaysInMillis; // get the time 2 days ago

		Date date = new Date(millis);
		return date.getTime() / 1000;
	}

	/**
	 * Now plus 3 days: 259,200,000 ms, still below Integer.MAX_VALUE (2,147,483,647).
	 */
	public static long getEpgEndSeconds() {
		long millis = System.currentTimeMillis();
		long threeDaysInMillis = 3 * 24 * 60 * 60 * 1000;
		millis = millis + threeDaysInMillis; // get the time 3 days ahead

		Date date = new Date(millis);
		return date.getTime() / 1000;
	}

	/**
	 * converts unixSeconds to date time
	 * @param unixSeconds date time in seconds
	 * @return formatted date in format <b>yyyy-MM-dd HH:mm</b> for Europe/Kiev time zone
	 */
	public static String getDateTimeFromUnixSeconds(final long unixSeconds) {
		Date date = new Date(secToMs(unixSeconds));

		// A new SimpleDateFormat is created per call, since instances are not thread-safe to
		// share. Month and weekday names in the other patterns follow the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getDateTimeLongFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getExactTimeFromMillis(final long unixMillis) {
		// Subtracts 10,800,000 ms (3 h) before formatting in Europe/Kiev.
		Date date = new Date(unixMillis - 10800000); // shift back by 3 hours

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getExactDateFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getDateOnlyFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getDateWithWeekDayFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd (EEEE)", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getTimeOnlyFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getTimeOnlyWithSecondsFromUnixMillis(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	public static String getSecMillisFromUnix(final long unixMillis) {
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("ss:SSS", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE)); // set Kiev time zone

		return sdf.format(date);
	}

	/**
	 * Method receives two unix seconds as strings and converts them to Date.
	 * @throws NumberFormatException if strings cannot be parsed to int.
	 */
	public static boolean isSameDay(String unixSeconds1, String unixSeconds2) {
		if (unixSeconds1 == null || unixSeconds2 == null || unixSeconds1.isEmpty() || unixSeconds2.isEmpty()) {
			return false;
		}

		// Non-numeric text or values outside int range throw NumberFormatException.
		int s1 = Integer.parseInt(unixSeconds1);
		int s2 = Integer.parseInt(unixSeconds2);

		// secToMs(int) widens before multiplying. For example, 1,700,000,000 s becomes
		// 1,700,000,000,000 ms instead of an overflowed int.
		Date currentDate = new Date(secToMs(s1));
		Date otherDate = new Date(secToMs(s2));

		// Day and year are read in the device's default zone.
		Calendar currentCalendar = Calendar.getInstance();
		Calendar otherCalendar = Calendar.getInstance();

		currentCalendar.setTime(currentDate);
		otherCalendar.setTime(otherDate);

		int day1 = currentCalendar.get(Calendar.DAY_OF_YEAR);
		int day2 = otherCalendar.get(Calendar.DAY_OF_YEAR);

		int year1 = currentCalendar.get(Calendar.YEAR);
		int year2 = otherCalendar.get(Calendar.YEAR);

		// Check if it's the same day
		return day1 == day2 && year1 == year2;
	}

	/**
	 * Method receives two unix millis and converts them to Date.
	 * @param unixMillis1 milliseconds in unix format
	 * @param unixMillis2 milliseconds in unix format
	 * @return true if Dates have same day of year and year.
	 * False if one mills is 0 (doesn't matter which one)
	 */
	public static boolean isSameDay(long unixMillis1, long unixMillis2) {
		if (unixMillis1 == 0 || unixMillis2 == 0) return false;

		Calendar currentCalendar = Calendar.getInstance();
		Calendar otherCalendar = Calendar.getInstance();

		currentCalendar.setTime(new Date(unixMillis1));
		otherCalendar.setTime(new Date(unixMillis2));

		int day1 = currentCalendar.get(Calendar.DAY_OF_YEAR);
		int day2 = otherCalendar.get(Calendar.DAY_OF_YEAR);

		int year1 = currentCalendar.get(Calendar.YEAR);
		int year2 = otherCalendar.get(Calendar.YEAR);

		// Check if it's the same day
		return day1 == day2 && year1 == year2;
	}

	/**
	 * The int cast holds epoch seconds only up to 2,147,483,647.
	 */
	public static int currentTimeSeconds() {
		long millis = System.currentTimeMillis();
		return (int) (millis / 1000);
	}

    /**
     * Cast first so the multiplication is done in long.
     */
    public static long secToMs(int sec) {
        return (long) sec * 1000;
    }

    public static long secToMs(long sec) {
        return sec * 1000;
    }
}
