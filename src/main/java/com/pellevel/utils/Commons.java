package com.pellevel.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Text helpers. Numbers that do not parse become 0, and dates use one format, such as
 * "17 Dec 2026", both ways.
 */
public class Commons {
	private static final String DATE_FORMAT = "dd MMM yyyy";

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int strToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long strToLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double strToDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String millsToDate(long mills) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(mills);
	}

	/**
	 * Returns 0 when the text is not a date in that format.
	 */
	public static long parseDate(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
