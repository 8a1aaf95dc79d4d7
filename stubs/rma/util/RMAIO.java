/* Stand-in for the host library's rma.util.RMAIO: only the members this project calls. */
package rma.util;

public class RMAIO {
	/** Text before the first delim, trimmed; the whole line trimmed when there is none. */
	public static String getType(String line, String delim) {
		int i = line.indexOf(delim);
		return (i < 0 ? line : line.substring(0, i)).trim();
	}

	/** Text after the first delim, trimmed; "" when there is none. */
	public static String getParam(String line, String delim) {
		int i = line.indexOf(delim);
		return i < 0 ? "" : line.substring(i + delim.length()).trim();
	}

	/** The number in s, or dflt when s is null, empty or no number. */
	public static double parseDouble(String s, double dflt) {
		if (s == null || s.trim().isEmpty())
			return dflt;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
