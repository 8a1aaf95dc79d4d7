/*
 * Stand-in for the host library's hec.heclib.util.HecTime: an instant to the minute, held as
 * minutes since 31Dec1899 0000. Midnight is written as 2400 of the day before.
 */
package hec.heclib.util;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HecTime {
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };
	private static final long BASE_DAY = LocalDate.of(1899, 12, 31).toEpochDay();
	private static final Pattern DMY = Pattern.compile("(\\d{1,2})([A-Za-z]{3})(\\d{4})");
	private static final Pattern MDY = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{4})");

	private boolean _defined;
	private int _minutes;

	public HecTime(int mode) {
	}

	public HecTime(String date, String time, int mode) {
		set(date, time);
	}

	/** date "MM-dd-yyyy" or "ddMMMyyyy", time "HHmm" or "HH:mm" ("2400" ends the day). */
	public void set(String date, String time) {
		_defined = false;
		try {
			LocalDate day;
			Matcher m = MDY.matcher(date.trim());
			if (m.matches()) {
				day = LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)),
						Integer.parseInt(m.group(2)));
			} else if ((m = DMY.matcher(date.trim())).matches()) {
				int month = -1;
				for (int i = 0; i < 12; i++)
					if (MONTHS[i].equalsIgnoreCase(m.group(2)))
						month = i + 1;
				day = LocalDate.of(Integer.parseInt(m.group(3)), month, Integer.parseInt(m.group(1)));
			} else {
				return;
			}
			String hhmm = time == null ? "" : time.replace(":", "").trim();
			int t = hhmm.isEmpty() ? 0 : Integer.parseInt(hhmm);
			setYearMonthDay(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), t / 100 * 60 + t % 100);
		} catch (RuntimeException e) {
			_defined = false;
		}
	}

	public boolean isDefined() {
		return _defined;
	}

	public void setYearMonthDay(int year, int month, int day, int minutesOfDay) {
		_minutes = (int) (LocalDate.of(year, month, day).toEpochDay() - BASE_DAY) * 1440 + minutesOfDay;
		_defined = true;
	}

	/** Minutes since the base; 0 when undefined. */
	public int value() {
		return _defined ? _minutes : 0;
	}

	public boolean equalTo(HecTime other) {
		return other != null && value() == other.value();
	}

	public void addMinutes(int minutes) {
		_minutes += minutes;
	}

	public void addHours(int hours) {
		addMinutes(hours * 60);
	}

	public void addDays(int days) {
		addMinutes(days * 1440);
	}

	/** The day that dateAndTime names: midnight belongs to the day before. */
	private LocalDate namedDay() {
		return LocalDate.ofEpochDay(BASE_DAY + Math.floorDiv(_minutes - 1, 1440));
	}

	public int month() {
		return namedDay().getMonthValue();
	}

	/** style 104: "ddMMMyyyy". */
	public String date(int style) {
		LocalDate day = namedDay();
		return String.format("%02d%s%04d", day.getDayOfMonth(), MONTHS[day.getMonthValue() - 1], day.getYear());
	}

	/** "ddMMMyyyy HHmm", midnight as 2400 of the day before. */
	public String dateAndTime() {
		int minutesOfDay = _minutes - Math.floorDiv(_minutes - 1, 1440) * 1440;
		return date(104) + String.format(" %02d%02d", minutesOfDay / 60, minutesOfDay % 60);
	}
}
