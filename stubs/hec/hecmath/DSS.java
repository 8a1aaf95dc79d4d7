/* Stand-in for the host library's hec.hecmath.DSS: opens a DSS file (the text stand-in of DSSFile). */
package hec.hecmath;

public class DSS {
	/** Opens the file, creating it when absent; throws when it cannot. */
	public static DSSFile open(String file) throws HecMathException {
		return new DSSFile(file);
	}
}
