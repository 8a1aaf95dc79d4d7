/* Stand-in for the host library's rma.awt.RMAJPasswordField: the plain Swing JPasswordField. */
package rma.awt;

public class RMAJPasswordField extends javax.swing.JPasswordField {
	public RMAJPasswordField(int columns) {
		super(columns);
	}
}
