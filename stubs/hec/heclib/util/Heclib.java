/* Stand-in for the host library's hec.heclib.util.Heclib: the DSS E part of a regular interval. */
package hec.heclib.util;

public class Heclib {
	public static String getEPartFromInterval(int minutes, int[] status) {
		status[0] = minutes > 0 ? 0 : -1;
		if (minutes <= 0)
			return "";
		if (minutes % 1440 == 0)
			return (minutes / 1440) + "DAY";
		if (minutes % 60 == 0)
			return (minutes / 60) + "HOUR";
		return minutes + "MIN";
	}
}
