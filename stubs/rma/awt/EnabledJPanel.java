/* Stand-in for the host library's rma.awt.EnabledJPanel: enabling it enables all it holds. */
package rma.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnabledJPanel extends JPanel {
	public EnabledJPanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAll(this, enabled);
	}

	private static void setAll(Container c, boolean enabled) {
		for (Component child : c.getComponents()) {
			child.setEnabled(enabled);
			if (child instanceof Container && !(child instanceof EnabledJPanel))
				setAll((Container) child, enabled);
		}
	}
}
