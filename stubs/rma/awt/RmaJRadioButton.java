/* Stand-in for the host library's rma.awt.RmaJRadioButton: the plain Swing JRadioButton. */
package rma.awt;

public class RmaJRadioButton extends javax.swing.JRadioButton {
	public RmaJRadioButton(String text) {
		super(text);
	}
}
