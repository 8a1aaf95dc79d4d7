/*
 * Date helpers for strings laid out as yyyy-MM-dd HH:mm: reformatting between SimpleDateFormat
 * patterns, counting intervals or calendar months between two dates, stepping a date back by a
 * frequency, and building HecTime values from CRONOS date strings. The overloads that take a
 * format parse with it, rewrite to yyyy-MM-dd and call the fixed-position versions, so they drop
 * any time of day. Those overloads return "" or -9999 on a parse failure, while the fixed-position
 * versions throw on short or non-numeric input.
 */
package nc.denr.dwr.cronos;

import hec.heclib.util.HecTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Common {
	/**
	 * Returns "" for null or empty input and, after printing the stack trace, for text the input
	 * pattern cannot parse; the input is trimmed first, so (" 2013-08-03", "yyyy-MM-dd",
	 * "MM/dd/yyyy") gives "08/03/2013".
	 */
	public static String convertDate(String stDate, String inputFormat,
			String outputFormat) {
		if ((stDate == null) || (stDate.length() == 0))
			return "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
			Date sDate = formatter.parse(stDate.trim());
			formatter = new SimpleDateFormat(outputFormat);
			return formatter.format(sDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads fixed positions of yyyy-MM-dd HH:mm, with missing trailing parts defaulting to
	 * January, day 1, 00:00, then truncates the minute difference, taking 1MON as 30 days and
	 * 1YEAR as 365; an unknown interval gives 0. Example: 2020-01-01 to 2020-01-02 12:00 is 2160
	 * minutes, so 1DAY gives 1 and 1HOUR gives 36.
	 */
	protected static int dateDiff(String sDate1, String sDate2, String interval) {
		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();

		int year = Integer.parseInt(sDate1.substring(0, 4));
		int month = 0;
		if (sDate1.length() >= 7)
			month = Integer.parseInt(sDate1.substring(5, 7)) - 1;
		int date = 1;
		if (sDate1.length() >= 10)
			date = Integer.parseInt(sDate1.substring(8, 10));
		int hour = 0;
		if (sDate1.length() >= 13)
			hour = Integer.parseInt(sDate1.substring(11, 13));
		int minute = 0;
		if (sDate1.length() >= 16)
			minute = Integer.parseInt(sDate1.substring(14, 16));
		date1.set(year, month, date, hour, minute, 0);

		year = Integer.parseInt(sDate2.substring(0, 4));
		month = 0;
		if (sDate2.length() >= 7)
			month = Integer.parseInt(sDate2.substring(5, 7)) - 1;
		date = 1;
		if (sDate2.length() >= 10)
			date = Integer.parseInt(sDate2.substring(8, 10));
		hour = 0;
		if (sDate2.length() >= 13)
			hour = Integer.parseInt(sDate2.substring(11, 13));
		minute = 0;
		if (sDate2.length() >= 16)
			minute = Integer.parseInt(sDate2.substring(14, 16));
		date2.set(year, month, date, hour, minute, 0);

		long nMinutes = (date2.getTimeInMillis() - date1.getTimeInMillis()) / 1000 / 60;
		int n = 0;
		// 15MIN keeps this value because none of the comparisons below match it.
		if (interval.compareToIgnoreCase("15MIN") == 0)
			n = (int) (nMinutes / 15);
		if (interval.compareToIgnoreCase("1HOUR") == 0)
			n = (int) (nMinutes / 60);
		else if (interval.compareToIgnoreCase("1DAY") == 0)
			n = (int) (nMinutes / 60 / 24);
		else if (interval.compareToIgnoreCase("1WEEK") == 0)
			n = (int) (nMinutes / 60 / 24 / 7);
		else if (interval.compareToIgnoreCase("1MON") == 0)
			n = (int) (nMinutes / 60 / 24 / 30);
		else if (interval.compareToIgnoreCase("1YEAR") == 0)
			n = (int) (nMinutes / 60 / 24 / 365);
		return n;
	}

	protected static int dateDiff(String sDate1, String sDate2,
			String interval, String format) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date date1 = formatter.parse(sDate1);
			Date date2 = formatter.parse(sDate2);
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
			return dateDiff(formatter2.format(date1), formatter2.format(date2), interval);
		} catch (Exception ex) {
			return -9999;
		}
	}

	/**
	 * Uses only year and month digits, ignoring days: 2019-11-30 to 2020-02-01 gives 12 + (2 - 11)
	 * = 3. A string shorter than 7 chars counts as month 0.
	 */
	protected static int monthDiff(String sDate1, String sDate2) {
		int year1 = Integer.parseInt(sDate1.substring(0, 4));
		int year2 = Integer.parseInt(sDate2.substring(0, 4));
		int month1 = 0;
		if (sDate1.length() >= 7)
			month1 = Integer.parseInt(sDate1.substring(5, 7));
		int month2 = 0;
		if (sDate2.length() >= 7)
			month2 = Integer.parseInt(sDate2.substring(5, 7));
		return (year2 - year1) * 12 + (month2 - month1);
	}

	protected static int monthDiff(String sDate1, String sDate2, String format) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date date1 = formatter.parse(sDate1);
			Date date2 = formatter.parse(sDate2);
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
			return monthDiff(formatter2.format(date1), formatter2.format(date2));
		} catch (Exception ex) {
			ex.printStackTrace();
			return -9999;
		}
	}

	protected static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * The yyyy-MM-dd string is shorter than 11 chars, so getHecTime gives it time 2400.
	 */
	protected static HecTime convertDateToHecTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = format.format(date);
		return getHecTime(dateStr, null);
	}

	/**
	 * Convert a CRONOS epoch date-time string to a HecTime object
	 * 
	 * @param origDateStr
	 *            = time string according to CRONOS epoch format e.g.
	 *            "1996-01-29 0000"
	 * @param hecTime
	 *            = preexisting HecTime object to use to store the resulting
	 *            value (may be null)
	 * @return the resulting HecTime, or null if the string has more than
	 *         one whitespace-separated time part
	 */
	public static HecTime getHecTime(String origDateStr, HecTime hecTime) {
		String timeStr = "";
		String cronosDateStr = origDateStr;
		// A bare date such as "1996-01-29" gets time 2400.
		if (cronosDateStr.length() < 11) {
			timeStr = "2400";
		} else {
			// Whitespace separates date from time. More than two parts returns null. A single part
			// longer than 11 chars is read as yyyyMMddHHmm, so "199601291530" becomes "01-29-1996"
			// and "1530".
			String[] s = cronosDateStr.split("\\s");
			if (s.length == 2) {
				cronosDateStr = s[0];
				timeStr = s[1];
			} else if (s.length != 1)
				return null;
			else if (cronosDateStr.length() > 11)// yyyyMMddHHmm -> MM-dd-yyyy
													// HHmm
			{
				String dateString = cronosDateStr.substring(4, 6) + "-"
						+ cronosDateStr.substring(6, 8) + "-"
						+ cronosDateStr.substring(0, 4);
				timeStr = cronosDateStr.substring(8, 12);
				cronosDateStr = dateString;
			}
		}
		// A year-first date is reordered to month-day-year: "1996-01-29" becomes "01-29-1996".
		if (cronosDateStr.indexOf("-") == 4) {
			String dateString = cronosDateStr.substring(5) + "-"
					+ cronosDateStr.substring(0, 4);
			cronosDateStr = dateString;
		}
		// A supplied HecTime is modified in place and is the object returned.
		if (hecTime == null)
			hecTime = new HecTime(cronosDateStr, timeStr, 1);
		else
			hecTime.set(cronosDateStr, timeStr);
		// If HecTime could not take the strings, the date is rebuilt from the dash-separated
		// fields of the original string, starting from 1900-01-01; the first field that fails to
		// parse leaves it and later fields at their defaults.
		if (!hecTime.isDefined()) {
			String[] fields = origDateStr.split("-");
			int year = 1900;
			int mon = 1;
			int day = 1;
			try {
				if (fields.length > 0)
					year = Integer.parseInt(fields[0]);
				if (fields.length > 1)
					mon = Integer.parseInt(fields[1]);
				if (fields.length > 2)
					day = Integer.parseInt(fields[2]);
			} catch (Exception e) {
			}
			if (mon < 0)
				mon = 1;
			if (day < 0)
				day = 1;
			hecTime.setYearMonthDay(year, mon, day,
					1440);
		}
		return hecTime;
	}

	/**
	 * Get current date like 2013-08-03 according to local clock and time zone.
	 */
	public static String getCurrentDate() {
		// Calendar months are zero-based, hence the +1; month and day are padded to two digits.
		Calendar cal = new GregorianCalendar();
		String year = Integer.toString(cal.get(Calendar.YEAR));
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = Integer.toString(cal.get(Calendar.DATE));
		if (day.length() == 1) {
			day = "0" + day;
		}
		return year + "-" + month + "-" + day;
	}

	/**
	 * Convert and get current date according to required format.
	 */
	public static String getCurrentDate(String format) {
		// An invalid format pattern makes convertDate return "".
		String curDate = getCurrentDate();
		// (1)If format is yyyy-MM-dd, return curDate directly;
		if (format.equalsIgnoreCase("yyyy-MM-dd"))
			return curDate;
		// (2)If format is not yyyy-MM-dd, do convertion from yyyy-MM-dd to
		// format.
		return convertDate(curDate, "yyyy-MM-dd", format);
	}

	/**
	 * Get last date for existing date according to frequency.
	 */
	public static String getPreDateStr(String currentDate, String frequency, int addNumber, String format) {
		// A null currentDate means today. Otherwise only year, month and day are taken from fixed
		// positions, keeping the current time of day. Calendar clamps the day, so 2020-03-31 with
		// 1MON and 1 gives 2020-02-29; an unknown frequency leaves the date unchanged.
		Calendar c1 = new GregorianCalendar();
		if (currentDate != null)
			c1.set(Integer.parseInt(currentDate.substring(0, 4)),
					Integer.parseInt(currentDate.substring(5, 7)) - 1,
					Integer.parseInt(currentDate.substring(8, 10)));
		String dateFormat = "";
		if (format != null && format.length() > 0) {
			dateFormat = format;
		} else {
			dateFormat = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		if (frequency.equalsIgnoreCase("1DAY")) {
			c1.add(Calendar.DATE, 0 - addNumber);
		} else if (frequency.equalsIgnoreCase("1WEEK")) {
			c1.add(Calendar.WEEK_OF_YEAR, 0 - addNumber);
		} else if (frequency.equalsIgnoreCase("1MON")) {
			c1.add(Calendar.MONTH, 0 - addNumber);
		} else if (frequency.equalsIgnoreCase("1YEAR")) {
			c1.add(Calendar.YEAR, 0 - addNumber);
		}
		return sdf.format(c1.getTime());
	}
}
