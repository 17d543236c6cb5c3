package com.iw.cloud.conn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the time stamps of the networks' replies into milliseconds since the epoch.
 */
public final class DateTime {

	/**
	 * Renren writes local times of China, without a zone.
	 */
	private static final TimeZone RENREN_ZONE = TimeZone.getTimeZone("GMT+08:00");

	private DateTime() {}

	/**
	 * Feed times, e.g. "2011-05-31 17:46:55".
	 */
	public static long parseRenren(String time) throws ParseException {
		return parse("yyyy-MM-dd HH:mm:ss", RENREN_ZONE, time);
	}

	/**
	 * Comment times, given to the minute, e.g. "2011-05-31 17:46"; trailing seconds are ignored.
	 */
	public static long parseRenren2(String time) throws ParseException {
		return parse("yyyy-MM-dd HH:mm", RENREN_ZONE, time);
	}

	/**
	 * Sina times carry their zone, e.g. "Tue May 31 17:46:55 +0800 2011".
	 */
	public static long parseSina(String time) throws ParseException {
		return parse("EEE MMM dd HH:mm:ss Z yyyy", null, time);
	}

	private static long parse(String pattern, TimeZone zone, String time) throws ParseException {
		// SimpleDateFormat is not thread-safe, so each call gets its own.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		if (zone != null)
			format.setTimeZone(zone);
		return format.parse(time).getTime();
	}
}
