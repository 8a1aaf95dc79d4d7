/* Stand-in for the host library's rma.awt.RmaJCheckBox: the plain Swing JCheckBox. */
package rma.awt;

public class RmaJCheckBox extends javax.swing.JCheckBox {
	public RmaJCheckBox(String text) {
		super(text);
	}
}
