/* Stand-in for the host library's hec.gui.AbstractEditorPanel: a tab of a PanelEditor. */
package hec.gui;

import javax.swing.JPanel;

import hec.lang.NamedType;

public abstract class AbstractEditorPanel extends JPanel {
	public abstract String getTabname();

	public abstract void fillPanel(NamedType obj);

	public abstract boolean savePanel(NamedType obj);
}
