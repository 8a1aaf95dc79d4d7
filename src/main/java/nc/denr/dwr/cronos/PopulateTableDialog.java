/*
 * Lets the user pick regions of one kind, State or HUC, and loads their stations into the control
 * panel's station table. The constructor filters the panel's regions model into a list, and each
 * pick in okAction becomes one getStations.php request. getStations parses the tab-separated reply
 * into CronosStation objects by header name. The stations then go to the panel, replacing or
 * appending by the panel's static clear flag. Every way of closing the dialog runs enablePanel,
 * which turns the panel's disabled controls back on.
 */
package nc.denr.dwr.cronos;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Non-modal dialog opened by "Get Stations by State" / "Get Stations by HUC": the regions of the
 * chosen kind are listed, and the stations of the picked ones fill the panel's station table.
 * The panel disables its combos and station buttons while the dialog is open; closing enables them.
 */
public class PopulateTableDialog extends JDialog
{
	static final long serialVersionUID = 0L;

	/**
	 * Flat list of pairs: each two-letter code at an even index is followed by its full name at
	 * the next index, which is why getStateName steps by two.
	 */
	private static final String[] STATES = { "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR",
			"Arkansas", "CA", "California", "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC",
			"District of Columbia", "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL",
			"Illinois", "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana", "ME",
			"Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota", "MS",
			"Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada", "NH",
			"New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York", "NC", "North Carolina",
			"ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon", "PA", "Pennsylvania", "RI",
			"Rhode Island", "SC", "South Carolina", "SD", "South Dakota", "TN", "Tennessee", "TX", "Texas", "UT",
			"Utah", "VT", "Vermont", "VA", "Virginia", "WA", "Washington", "WV", "West Virginia", "WI",
			"Wisconsin", "WY", "Wyoming" };

	private CronosControlPanel _panel;
	private String _dataType, _dataTable, _byRegion;
	/**
	 * Codes in the same order as the list entries, so a selected list index from okAction maps
	 * straight to its code.
	 */
	private Vector<String> _codes = new Vector<String>();
	/**
	 * Stays null when no region matched, because the constructor returns before building the list.
	 */
	private JList<String> _regionList;

	public PopulateTableDialog(Frame owner, CronosControlPanel panel, String dataType, String dataTable,
			DefaultTableModel regions, String byRegion)
	{
		// The false argument makes the dialog non-modal, so the constructor returns while the
		// dialog is open.
		super(owner, "Get Stations by " + byRegion, false);
		_panel = panel;
		_dataType = dataType;
		_dataTable = dataTable;
		_byRegion = byRegion;

		// one entry per code of this kind, for the data type's mode ("All" takes every mode)
		Vector<String> names = new Vector<String>();
		// Mode is compared as text with column 0 of the regions model; columns 1, 2 and 3 are read
		// as kind, code and display name.
		String mode = String.valueOf(CronosControlPanel.getDataTypeMode(dataType));
		// A null regions model skips the loop and leads to the empty-list path below.
		for (int i = 0; regions != null && i < regions.getRowCount(); i++)
		{
			String code = String.valueOf(regions.getValueAt(i, 2));
			// A row is kept when its kind matches byRegion ignoring case, its code is new, and the
			// data type is All or its mode matches; e.g. with All and rows (2,State,NC),
			// (5,State,NC), (2,State,VA), NC and VA are each listed once.
			if (byRegion.equalsIgnoreCase(String.valueOf(regions.getValueAt(i, 1))) && !_codes.contains(code)
					&& (CronosControlPanel.ALL_DATA_TYPE.equals(dataType) || mode.equals(regions.getValueAt(i, 0))))
			{
				_codes.add(code);
				// Entries read like "NC - North Carolina"; only the code part is used later,
				// through _codes.
				names.add(code + " - " + regions.getValueAt(i, 3));
			}
		}

		// windowClosed fires after dispose, so OK, Cancel and the window's close box all reach
		// enablePanel through this listener.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e)
			{
				enablePanel();
			}
		});
		// Closing the window disposes it, which is what triggers the windowClosed listener above.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (names.isEmpty())
		{
			// The panel disables its controls after this constructor returns, so the dialog closes
			// afterwards.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					JOptionPane.showMessageDialog(_panel, "No " + _byRegion + " regions available for " + _dataType,
							CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
					dispose();
					enablePanel();
				}
			});
			// Leaves _regionList null and the dialog never shown; the queued task above shows the
			// message and disposes it.
			return;
		}

		_regionList = new JList<String>(names);
		getContentPane().add(new JScrollPane(_regionList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				okAction();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(350, 400);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Writes the panel's package-visible controls directly, undoing the disabling the panel does
	 * when it opens this dialog.
	 */
	private void enablePanel()
	{
		_panel._dataTypeCombo.setEnabled(true);
		_panel._dataTableCombo.setEnabled(true);
		_panel._getStationIdsButton.setEnabled(true);
		_panel._getStationIdsByHUCButton.setEnabled(true);
		_panel._clearCheckBox.setEnabled(true);
	}

	protected void okAction()
	{
		int[] picked = _regionList.getSelectedIndices();
		if (picked.length == 0)
		{
			JOptionPane.showMessageDialog(this, "Please select one or more regions", CronosControlPanel._optionTitle,
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// One retrieval mode for all picked codes, used as the tabletype query value and passed on
		// to the panel with the stations.
		int mode = CronosControlPanel.getRetrievalMode(_dataType, _dataTable);
		List<CronosStation> stations = new CronosStationList();
		List<String> codes = new ArrayList<String>();
		// A failed request for any code drops every station gathered so far and keeps the dialog
		// open for another try.
		try
		{
			for (int p : picked)
			{
				String code = _codes.get(p);
				codes.add(code);
				stations.addAll(getStations(mode, code));
			}
		}
		catch (Exception e)
		{
			System.out.println("PopulateTableDialog: " + e);
			JOptionPane.showMessageDialog(this, "Unable to access CRONOS web server.", "Failed to connect",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Reached when every request succeeded but returned no rows; the dialog stays open.
		if (stations.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "No stations found for " + String.join(", ", codes),
					CronosControlPanel._optionTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The codes reach the panel joined without spaces, e.g. "NC,VA", while the message above
		// joins them with ", ".
		if (CronosControlPanel._clearStationList)
			_panel.setStations(stations, mode, String.join(",", codes));
		else
			_panel.addStations(stations, mode, String.join(",", codes));
		// Disposing only on success lets the user change the pick after any warning.
		dispose();
	}

	/**
	 * The stations of one region from getStations.php: a header line of column names, then one
	 * tab-separated station a line.
	 */
	protected List<CronosStation> getStations(int mode, String code) throws Exception
	{
		String key = _byRegion.equalsIgnoreCase("HUC") ? "huc" : "state";
		// e.g. mode 2 and state NC give getStations.php?tabletype=2&state=NC; only spaces in the
		// code are escaped.
		URL url = new URL(CronosControlPanel._host + "/getStations.php?tabletype=" + mode + "&" + key + "="
				+ code.replaceAll(" ", "%20"));
		URLConnection connection = url.openConnection();
		// Called before getInputStream, which is the point where the request is sent.
		CronosConnection.sendProxyLoginInfo(connection);
		List<CronosStation> stations = new ArrayList<CronosStation>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		try
		{
			// An empty reply, with no header line, yields an empty list.
			String line = reader.readLine();
			if (line == null)
				return stations;
			// Header names map to values by position on every later line.
			String[] columns = line.split("\t");
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().length() == 0)
					continue;
				String[] values = line.split("\t");
				CronosStation station = new CronosStation();
				// Stops at the shorter array: extra values are dropped and missing trailing values
				// leave those parameters unset.
				for (int i = 0; i < columns.length && i < values.length; i++)
					station.setParameter(columns[i].trim(), values[i].trim());
				if (station._versionName.trim().length() == 0)
					station._versionName = CronosStation.defaultVersionName;
				stations.add(station);
			}
		}
		finally
		{
			// Runs even when a line fails to parse; the exception still reaches okAction's catch.
			reader.close();
		}
		return stations;
	}

	/**
	 * A US state's name from its two-letter code; anything else comes back unchanged.
	 */
	public static String getStateName(String code)
	{
		// Matches the trimmed code ignoring case, e.g. "nc " gives "North Carolina"; a null or
		// unknown code such as "XX" is returned as given.
		for (int i = 0; code != null && i < STATES.length; i += 2)
			if (STATES[i].equalsIgnoreCase(code.trim()))
				return STATES[i + 1];
		return code;
	}
}
