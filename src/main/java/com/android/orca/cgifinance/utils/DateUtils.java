package com.android.orca.cgifinance.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the simulations. Dates are handled by month: boat construction and delivery
 * dates are the first day of a month, and palier dates are "M/yyyy" texts (e.g. "3/2024").
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Adds nbPeriodes periods to a "M/yyyy" date (also read as "M-yyyy"). periodicite is the number
	 * of periods per year (12, 4, 2 or 1), so each period is 12 / periodicite months. The result
	 * has the same form, with the month unpadded: addMonthsToDate("11/2024", 3, 4) gives
	 * "8/2025". A date that cannot be read is returned as it is.
	 */
	public static String addMonthsToDate(String date, int nbPeriodes, int periodicite) {
		if (date == null)
			return null;

		String[] parts = date.trim().split(date.contains("-") ? "-" : "/");
		if (parts.length < 2)
			return date;

		int month;
		int year;
		try {
			month = Integer.parseInt(parts[0].trim());
			year = Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			return date;
		}

		int months = (periodicite > 0) ? nbPeriodes * 12 / periodicite : nbPeriodes;
		int total = year * 12 + (month - 1) + months;

		return (total % 12 + 1) + "/" + (total / 12);
	}

	/**
	 * Whole years from one date to the other (negative when to is before from).
	 */
	public static int getYearsBetweenDates(Date from, Date to) {
		return monthsBetween(from, to) / 12;
	}

	/**
	 * Months left once the whole years are taken out, so that
	 * getYearsBetweenDates * 12 + getMonthBetweenDates is the number of months between the dates.
	 */
	public static int getMonthBetweenDates(Date from, Date to) {
		return monthsBetween(from, to) % 12;
	}

	/**
	 * Total number of whole months from one date to the other (e.g. the age of a boat).
	 */
	public static int getMonthBetweenDatesSettings(Date from, Date to) {
		return monthsBetween(from, to);
	}

	/**
	 * True when chosen falls in a month after the month of now (a date in the future).
	 */
	public static boolean isLaterThan(Date now, Date chosen) {
		return monthIndex(chosen) > monthIndex(now);
	}

	/**
	 * True when chosen falls in a month before the month of now. The current month is accepted, as
	 * chosen is the first day of the month.
	 */
	public static boolean isEarlierThanOrEqualToLivraison(Date now, Date chosen) {
		return monthIndex(chosen) < monthIndex(now);
	}

	/**
	 * Whole months between the dates: a month counts only once its day is reached, so 15/01 to
	 * 14/03 is 1 month and 15/01 to 15/03 is 2.
	 */
	private static int monthsBetween(Date from, Date to) {
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);

		int months = monthIndex(to) - monthIndex(from);
		if (months > 0 && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) {
			months--;
		} else if (months < 0 && end.get(Calendar.DAY_OF_MONTH) > start.get(Calendar.DAY_OF_MONTH)) {
			months++;
		}
		return months;
	}

	/**
	 * Number of months since year 0 for the month of the date.
	 */
	private static int monthIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
	}

}
