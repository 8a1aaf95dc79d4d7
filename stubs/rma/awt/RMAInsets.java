/* Stand-in for the host library's rma.awt.RMAInsets. */
package rma.awt;

import java.awt.Insets;

public class RMAInsets {
	public static final Insets INSETS5505 = new Insets(5, 5, 0, 5);

	public static Insets insets(int top, int left, int bottom, int right) {
		return new Insets(top, left, bottom, right);
	}
}
