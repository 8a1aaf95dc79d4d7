/* Stand-in for the host library's rma.awt.RmaJTextField: the plain Swing JTextField. */
package rma.awt;

public class RmaJTextField extends javax.swing.JTextField {
	public RmaJTextField(int columns) {
		super(columns);
	}
}
