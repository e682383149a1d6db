/*
 * Static helpers for dates, timestamps and input checks; the two patterns are compiled once and
 * reused by every call.
 */
package com.jalvenex.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringHelper {

	/**
	 * For example, "13812345678" matches, while "12812345678" and any 10-digit number do not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * A local part of word characters, dots, plus or minus signs, then one or more domain labels
	 * and a final label of at least two letters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Today as yyyyMMdd, e.g. "20240315": a number that grows day by day, so it can be compared
	 * with the stored sign-in day.
	 */
	public static String getjkhttime() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Cuts a Java time (milliseconds) down to unix-timestamp precision, whole seconds. The result
	 * is still in milliseconds, so callers format it as a Date.
	 */
	public static long toUnixTimestamp(long javaTime) {
		// Integer division drops the milliseconds, so 1234567 becomes 1234000.
		return javaTime / 1000 * 1000;
	}

	/**
	 * Unix time in seconds (as the server sends it) to Java time in milliseconds.
	 */
	public static long unixTimestampToJAVA(long unixTime) {
		return unixTime * 1000;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhone(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
