/* Stand-in for the host library's hec.gui.PanelEditor: a dialog of editor panels with OK and Cancel. */
package hec.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import hec.lang.NamedType;

public class PanelEditor extends JDialog {
	private final List<AbstractEditorPanel> _panels = new ArrayList<AbstractEditorPanel>();
	private final JTabbedPane _tabs = new JTabbedPane();
	private boolean _modified;

	public PanelEditor(Frame parent, boolean modal) {
		super(parent, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			for (AbstractEditorPanel panel : _panels)
				if (!panel.savePanel(null))
					return;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** One panel fills the dialog; several are shown as tabs. */
	public void addPanel(AbstractEditorPanel panel) {
		_panels.add(panel);
		if (_panels.size() == 1) {
			getContentPane().add(panel, BorderLayout.CENTER);
			return;
		}
		if (_panels.size() == 2) {
			getContentPane().remove(_panels.get(0));
			_tabs.addTab(_panels.get(0).getTabname(), _panels.get(0));
			getContentPane().add(_tabs, BorderLayout.CENTER);
		}
		_tabs.addTab(panel.getTabname(), panel);
	}

	public void fillForm(NamedType obj) {
		for (AbstractEditorPanel panel : _panels)
			panel.fillPanel(obj);
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}
}
