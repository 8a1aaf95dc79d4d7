/* Stand-in for the host library's hec.io.TimeSeriesContainer: one time series; -Float.MAX_VALUE is missing. */
package hec.io;

public class TimeSeriesContainer {
	public String fullName = "", parameter = "", units = "", type = "";
	public int interval, numberValues, startTime, endTime, coordinateSystem, horizontalUnits, verticalUnits;
	/** HecTime values. */
	public int[] times = new int[0];
	public double[] values = new double[0];
	public double xOrdinate, yOrdinate, zOrdinate;
}
