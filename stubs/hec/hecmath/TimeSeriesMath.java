/* Stand-in for the host library's hec.hecmath.TimeSeriesMath: holds one time series container. */
package hec.hecmath;

import java.util.Arrays;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

public class TimeSeriesMath {
	private TimeSeriesContainer _tsc = new TimeSeriesContainer();

	/** Times every minutes from start through end ("ddMMMyyyy HHmm"), each value fill. */
	public static TimeSeriesMath generateRegularIntervalTimeSeries(String start, String end, int minutes,
			int offset, double fill) throws HecMathException {
		// offset is ignored here, unlike the library, which shifts each generated time by it
		// within the interval.
		int first = parse(start), last = parse(end);
		int n = (last - first) / minutes + 1;
		TimeSeriesMath tsm = new TimeSeriesMath();
		TimeSeriesContainer tsc = tsm._tsc;
		tsc.interval = minutes;
		tsc.numberValues = n;
		tsc.times = new int[n];
		tsc.values = new double[n];
		for (int i = 0; i < n; i++)
			tsc.times[i] = first + i * minutes;
		Arrays.fill(tsc.values, fill);
		tsc.startTime = first;
		tsc.endTime = tsc.times[n - 1];
		return tsm;
	}

	private static int parse(String dateAndTime) throws HecMathException {
		String[] parts = dateAndTime.trim().split("\\s+");
		HecTime t = new HecTime(parts[0], parts.length > 1 ? parts[1] : "2400", 1);
		if (!t.isDefined())
			throw new HecMathException("Not a date and time: " + dateAndTime);
		return t.value();
	}

	/** A copy of the container, which the caller keeps while this one changes. */
	public TimeSeriesContainer getData() throws HecMathException {
		TimeSeriesContainer c = new TimeSeriesContainer();
		c.fullName = _tsc.fullName;
		c.parameter = _tsc.parameter;
		c.units = _tsc.units;
		c.type = _tsc.type;
		c.interval = _tsc.interval;
		c.numberValues = _tsc.numberValues;
		c.startTime = _tsc.startTime;
		c.endTime = _tsc.endTime;
		c.coordinateSystem = _tsc.coordinateSystem;
		c.horizontalUnits = _tsc.horizontalUnits;
		c.verticalUnits = _tsc.verticalUnits;
		c.times = Arrays.copyOf(_tsc.times, _tsc.numberValues);
		c.values = Arrays.copyOf(_tsc.values, _tsc.numberValues);
		c.xOrdinate = _tsc.xOrdinate;
		c.yOrdinate = _tsc.yOrdinate;
		c.zOrdinate = _tsc.zOrdinate;
		return c;
	}

	public void setData(TimeSeriesContainer tsc) {
		_tsc = tsc;
	}

	public void setType(String type) {
		_tsc.type = type;
	}

	public void setPathname(String pathname) {
		_tsc.fullName = pathname;
	}

	public String getPath() {
		return _tsc.fullName;
	}

	public void setUnits(String units) {
		_tsc.units = units;
	}

	/**
	 * Puts each value on the nearest time of the regular grid when it lies within back/ahead of
	 * it; the series then runs from the first to the last such time, missing where no value fell.
	 */
	public void snapToRegularInterval(String interval, String offset, String back, String ahead)
			throws HecMathException {
		// The offset argument is ignored, and this container is changed in place; the library's
		// snapToRegularInterval applies the offset and returns a new HecMath, leaving the one it
		// was called on as it was.
		int step = minutes(interval), before = minutes(back), after = minutes(ahead);
		int n = _tsc.numberValues, first = 0, last = 0;
		int[] grid = new int[n];
		boolean any = false;
		for (int i = 0; i < n; i++) {
			int t = _tsc.times[i];
			int slot = Math.floorDiv(t + step / 2, step) * step;
			grid[i] = (slot - t <= after && t - slot <= before) ? slot : Integer.MIN_VALUE;
			if (grid[i] != Integer.MIN_VALUE) {
				first = any ? Math.min(first, slot) : slot;
				last = any ? Math.max(last, slot) : slot;
				any = true;
			}
		}
		if (!any)
			throw new HecMathException("No value lies near the " + interval + " grid");
		int count = (last - first) / step + 1;
		int[] times = new int[count];
		double[] values = new double[count];
		Arrays.fill(values, -Float.MAX_VALUE);
		for (int i = 0; i < count; i++)
			times[i] = first + i * step;
		for (int i = 0; i < n; i++)
			if (grid[i] != Integer.MIN_VALUE)
				values[(grid[i] - first) / step] = _tsc.values[i];
		_tsc.times = times;
		_tsc.values = values;
		_tsc.numberValues = count;
		_tsc.interval = step;
		_tsc.startTime = first;
		_tsc.endTime = last;
		String[] parts = _tsc.fullName.split("/", -1);
		if (parts.length == 8) {
			parts[5] = interval;
			_tsc.fullName = String.join("/", parts);
		}
	}

	/** "1DAY", "60MIN", "1HOUR" as minutes. */
	private static int minutes(String interval) throws HecMathException {
		String s = interval.trim().toUpperCase();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		int n = i == 0 ? 1 : Integer.parseInt(s.substring(0, i));
		if (s.endsWith("MIN"))
			return n;
		if (s.endsWith("HOUR"))
			return n * 60;
		if (s.endsWith("DAY"))
			return n * 1440;
		throw new HecMathException("Unknown interval: " + interval);
	}
}
