/* Stand-in for the host library's hec.hecmath.HecMathException. */
package hec.hecmath;

public class HecMathException extends Exception {
	public HecMathException(String message) {
		super(message);
	}
}
