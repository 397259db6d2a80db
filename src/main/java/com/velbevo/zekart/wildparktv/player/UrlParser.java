/*
 * Turns a DVR playlist URL that carries a fourteen-digit start time into epoch milliseconds in the
 * device's time zone, adding a caller-supplied delta. Any URL that does not match, or that fails
 * to parse, yields 0.
 */
package com.velbevo.zekart.wildparktv.player;

import android.util.Log;

import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlParser {

	private static final String TAG = UrlParser.class.getSimpleName();

	/**
	 * Any exception, such as a NullPointerException from a null URL reaching the matcher, is
	 * logged and becomes 0.
	 */
	public static long getTimestampFromUrl(final String url, final long deltaMillis) {
		try {
			return getTimestampFromDvrUrl(url, deltaMillis);
		} catch (Exception e) {
			Log.e(TAG, "Exception in getTimestampFromUrl", e);
		}
		return 0;
	}

	private static long getTimestampFromDvrUrl(String url, final long deltaMillis) {
		// Example：http://localhost:8080/stream/playlist.wowzadvrm3u8?wowzadvrplayliststart=20230914230010
		final Pattern regex = Pattern.compile(WOWZA_DVR_PLAYLIST_START);
		Matcher matcher = regex.matcher(url);

		long result = 0;
		// matches() must cover the whole URL, and the leading and trailing .* in the pattern allow
		// text around the parameter.
		if (matcher.matches()) {

			final int year = Integer.parseInt(Objects.requireNonNull(matcher.group(1)));
			final int month = Integer.parseInt(Objects.requireNonNull(matcher.group(2)));
			final int date = Integer.parseInt(Objects.requireNonNull(matcher.group(3)));
			final int hourOfDay = Integer.parseInt(Objects.requireNonNull(matcher.group(4)));
			final int minute = Integer.parseInt(Objects.requireNonNull(matcher.group(5)));
			final int second = Integer.parseInt(Objects.requireNonNull(matcher.group(6)));

			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so "20230914230010" becomes 2023, index 8, day 14,
			// 23:00:10 local time; the millisecond field keeps the current time's value from
			// getInstance.
			calendar.set(year, month - 1, date, hourOfDay, minute, second);
			result = calendar.getTimeInMillis();
		}

		// The delta is added only when a time was parsed and it is after the epoch, so a failed
		// match never returns just the delta.
		if (result > 0)
			return result + deltaMillis;

		return 0;
	}

	private static final String WOWZA_DVR_PLAYLIST_START = ".*wowzadvrplayliststart=(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2}).*$";
}
