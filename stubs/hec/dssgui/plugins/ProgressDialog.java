/* Stand-in for the host's hec.dssgui.plugins.ProgressDialog: a status line and a bar over a background job. */
package hec.dssgui.plugins;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
	private final JLabel _status = new JLabel(" ");
	private final JProgressBar _bar = new JProgressBar();
	private Runnable _runnable;

	public ProgressDialog(Frame owner, Component parent, int count) {
		super(owner, "Progress", false);
		_bar.setMaximum(Math.max(count, 1));
		_bar.setStringPainted(true);
		getContentPane().add(_status, BorderLayout.NORTH);
		getContentPane().add(_bar, BorderLayout.CENTER);
		setSize(400, 100);
		setLocationRelativeTo(parent);
	}

	public void setRunnable(Runnable runnable) {
		_runnable = runnable;
	}

	/** Showing the dialog runs the runnable once, on a background thread. */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && _runnable != null) {
			Thread t = new Thread(_runnable, "ProgressDialog");
			_runnable = null;
			t.start();
		}
	}

	public void setCurrentRecordSize(int size) {
		_bar.setMaximum(Math.max(size, 1));
	}

	public void setCurrentRecordValue(int value) {
		_bar.setValue(value);
	}

	public void setStatusMessage(String message) {
		_status.setText(message);
	}
}
