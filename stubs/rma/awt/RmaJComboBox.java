/* Stand-in for the host library's rma.awt.RmaJComboBox: the plain Swing JComboBox. */
package rma.awt;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class RmaJComboBox extends JComboBox {
	public RmaJComboBox(Object[] items) {
		super(items);
	}

	public RmaJComboBox(ComboBoxModel model) {
		super(model);
	}
}
