/* Stand-in for the host library's rma.awt.FlatPanelButton: the plain Swing JButton. */
package rma.awt;

import javax.swing.JButton;

public class FlatPanelButton extends JButton {
	public FlatPanelButton() {
		super();
	}

	public FlatPanelButton(String text) {
		super(text);
	}
}
