package nc.denr.dwr.cronos;

import hec.gui.PanelEditor;

import java.awt.Frame;

/**
 * Dialog for editing the connection settings.
 *
 */
public class OptionsDialog extends PanelEditor
{
	static final long serialVersionUID = 0L;
	private ConnectionsPanel _connectionPanel;

	/**
	 * Constructor
	 */
	public OptionsDialog(Frame parent)
	{
		super(parent, true);

		// build gui
		buildControls();

		// fill gui
		fillForm(null);

		// Form is not modified
		setModified(false);
	}


	protected void buildControls()
	{
		setTitle("Connection Settings");

		// create ConnectionsPanel

		_connectionPanel = new ConnectionsPanel();
		addPanel(_connectionPanel);

		// Show GUI
		pack();
		// Packed first so the dialog's final size is known when it is centred on the parent frame.
		setLocationRelativeTo(getParent());
	}
}
