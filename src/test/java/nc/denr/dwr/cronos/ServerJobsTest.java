/*
 * Checks the frame's work with the data server: tables loaded at start-up, station lookups by
 * state and by HUC, refreshing available dates, warnings when the server can't be reached, and
 * proxy settings with their login. setUp starts the server and preferences but opens no frame.
 * Each test calls open() itself, so unreachableServerWarns can point the proxy at a closed port
 * before building its own frame. The prefs field lets the proxy test read back what the Options
 * dialog stored.
 */
package nc.denr.dwr.cronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rma.awt.RMAIntegerField;
import rma.awt.RMAJPasswordField;
import rma.awt.RmaJTextField;

/** The jobs that talk to the data server: start-up loads, stations by region, dates, proxy login. */
public class ServerJobsTest
{
	private Preferences prefs;
	private CronosControlFrame frame;
	private CronosControlPanel panel;

	@Before
	public void setUp() throws Exception
	{
		Gui.startServer();
		prefs = Gui.prefs();
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.closeAll();
	}

	private void open() throws Exception
	{
		frame = Gui.frame();
		panel = frame._cronosPanel;
	}


	/** Picks regions in the Get Stations dialog; returns the regions it offered. */
	private List<String> pickRegions(int... indices) throws Exception
	{
		JList<?> list = Gui.await(JList.class, l -> l.getModel().getSize() > 0 && l.getTopLevelAncestor() instanceof PopulateTableDialog);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			offered.add(String.valueOf(list.getModel().getElementAt(i)));
		Gui.edt(() -> list.setSelectedIndices(indices));
		Gui.click("OK");
		return offered;
	}

	private boolean controlsEnabled() throws Exception
	{
		// True only while all five controls are enabled. A running lookup is expected to disable
		// them, and the tests wait for them to return.
		return Gui.edt(() -> panel._dataTypeCombo.isEnabled() && panel._dataTableCombo.isEnabled()
				&& panel._getStationIdsButton.isEnabled() && panel._getStationIdsByHUCButton.isEnabled()
				&& panel._clearCheckBox.isEnabled());
	}

	@Test
	public void startLoadsRegionsAndParameters() throws Exception
	{
		open();
		// Start-up fills the tables from the server: four region rows with HUC in the last, and
		// water daily flags kept as strings, V3 having "0" under H.
		assertEquals(4, panel._regions.getRowCount());
		assertEquals("HUC", panel._regions.getValueAt(3, 1));
		assertEquals(3, panel._waterDailyParams.getColumnCount());
		assertEquals("H", panel._waterDailyParams.getColumnName(2));
		assertEquals("V3", panel._waterDailyParams.getValueAt(2, 0));
		assertEquals("0", panel._waterDailyParams.getValueAt(2, 2));
		assertEquals("A1", panel._monthlyPercentileParams.getValueAt(0, 0));
		List<Object> descriptions = new ArrayList<Object>();
		for (int i = 0; i < panel._paramdesc.getRowCount(); i++)
			descriptions.add(panel._paramdesc.getValueAt(i, 2));
		assertTrue(descriptions.contains("Gage height, ft"));
		assertEquals("Precip", panel._weatherDailyParams.getColumnName(2));
	}

	@Test
	public void unreachableServerWarns() throws Exception
	{
		// Binding port 0 takes a free port, and closing it leaves proxyPort aimed where nothing
		// listens. Building the frame is then expected to warn twice.
		try (ServerSocket s = new ServerSocket(0))
		{
			System.setProperty("proxyPort", String.valueOf(s.getLocalPort()));
		}
		Gui.later(() -> new CronosControlFrame());
		Gui.answer("Unable to access CRONOS web server.");
		Gui.answer("Unable to access CRONOS web server.");
	}

	@Test
	public void getStationsByStateAndByHuc() throws Exception
	{
		open();
		// With the clear box set, this lookup fills the table from empty: two NC stations, the
		// second with part B, version and full state name filled in.
		Gui.edt(() -> panel.setClearCheckBox("true"));
		Gui.userPicks(panel._dataTypeCombo, "Surface Water");
		Gui.click("Get Stations by State");
		assertFalse(controlsEnabled());
		assertEquals(Arrays.asList("NC - North Carolina", "VA - Virginia"), pickRegions(0));
		Gui.waitFor("stations listed", () -> "A1".equals(panel._stationTableModel.getValueAt(0, 1)));
		assertEquals(2, panel._stationTableModel.getRowCount());
		CronosStation b2 = panel._stationTableModel._stationList.get(1);
		assertEquals("RIVER B", b2._partB);
		assertEquals("CRONOS", b2._versionName);
		assertEquals("North Carolina", b2._state);
		assertEquals(21, panel.getRetrievalMode());
		Gui.waitFor("controls back", () -> { try { return controlsEnabled(); } catch (Exception e) { return false; } });

		// Unticking the box makes the HUC lookup append. Its one station lands in row 2 as a third
		// row, even though A1 is already listed.
		Gui.edt(() -> panel._clearCheckBox.doClick());
		Gui.click("Get Stations by HUC");
		assertEquals(Arrays.asList("03020201 - Upper Neuse"), pickRegions(0));
		Gui.waitFor("station added", () -> panel._stationTableModel.getRowCount() == 3);
		assertEquals("A1", panel._stationTableModel.getValueAt(2, 1));

		// Water Peak in VA finds nothing; after Cancel the table keeps its three rows.
		Gui.userPicks(panel._dataTableCombo, "Water Peak");
		Gui.click("Get Stations by State");
		pickRegions(1);
		Gui.answer("No stations found for VA");
		Gui.click("Cancel");
		Gui.waitFor("controls back", () -> { try { return controlsEnabled(); } catch (Exception e) { return false; } });
		assertEquals(3, panel._stationTableModel.getRowCount());

		// Reservoir offers no State regions, and the controls come back after that message too.
		Gui.userPicks(panel._dataTypeCombo, "Reservoir");
		Gui.click("Get Stations by State");
		Gui.answer("No State regions");
		Gui.waitFor("controls back", () -> { try { return controlsEnabled(); } catch (Exception e) { return false; } });
	}

	@Test
	public void refreshAvailableDates() throws Exception
	{
		open();
		Gui.click("Refresh Available Dates");
		Gui.answer("No station selected");
		CronosStation a1 = new CronosStation("RIVER A"), v3 = new CronosStation("RIVER V");
		a1._stationId = "A1";
		// V9 gets no dates from the server, so only one of two stations is counted and its date
		// cells stay empty strings.
		v3._stationId = "V9";
		Gui.edt(() -> frame.setStations(new CronosStationList() {{ add(a1); add(v3); }}, 21));
		Gui.click("Select All");
		Gui.click("Refresh Available Dates");
		Gui.answer("Dates for 1 out of 2 stations retrieved.");
		assertEquals("2026-01-01 00:00:00", panel._stationTableModel.getValueAt(0, 5));
		assertEquals("2026-01-05 00:00:00", panel._stationTableModel.getValueAt(0, 6));
		assertEquals("", panel._stationTableModel.getValueAt(1, 5));

		// Overriding getAvailableDateRange with text that is not a date range makes
		// getAvailableDates report that nothing could be identified. It runs through Gui.later
		// because its message is answered next.
		CronosDataRetrieval answeredWithoutDates = new CronosDataRetrieval(null, null)
		{
			@Override
			protected String getAvailableDateRange(int mode, String stationID)
			{
				return "no dates for " + stationID;
			}
		};
		Gui.later(() -> answeredWithoutDates.getAvailableDates(21, panel.getSelectedStationList()));
		Gui.answer("Unable to retrieve or identify dates for the selected stations.");
	}

	/**
	 * Collects matching components depth first, in getComponents order, so the get(0) and get(1)
	 * calls below rely on the order of fields in the dialog.
	 */
	private static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	@Test
	public void connectionSettingsAreKeptAndSendTheProxyLogin() throws Exception
	{
		open();
		// Item 5 of menu 2 is checked by its text before it is clicked.
		JMenuItem options = frame.getJMenuBar().getMenu(2).getItem(5);
		assertEquals("Options", options.getText());
		Gui.later(options::doClick);
		OptionsDialog dialog = Gui.await(OptionsDialog.class, d -> true);
		Gui.click("Proxy Configuration");
		Gui.click("Requires Authentication");
		// Fields are taken by position: first text field host, second login, first integer field
		// the test server's port, first password field.
		Gui.edt(() -> {
			List<RmaJTextField> texts = all(dialog, RmaJTextField.class);
			texts.get(0).setText("localhost");
			texts.get(1).setText("user");
			all(dialog, RMAIntegerField.class).get(0).setValue(Gui.server.getPort());
			all(dialog, RMAJPasswordField.class).get(0).setText("secret");
		});
		Gui.click("OK");
		Gui.waitFor("options saved", () -> !dialog.isShowing());
		// OK stores the settings in preferences and also sets the proxyPort system property.
		assertTrue(prefs.getBoolean("proxySet", false));
		assertEquals("localhost", prefs.get("proxyHost", ""));
		assertEquals(Gui.server.getPort(), prefs.getInt("proxyPort", 0));
		assertEquals("user", prefs.get("proxyLogin", ""));
		assertEquals(String.valueOf(Gui.server.getPort()), System.getProperty("proxyPort"));

		// The server prints each request, with any Proxy-Authorization header, to System.out.
		// Capturing it shows that the station request carried Basic credentials built from the
		// login and password entered above.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			Gui.click("Get Stations by State");
			pickRegions(0);
			Gui.waitFor("stations listed", () -> "A1".equals(panel._stationTableModel.getValueAt(0, 1)));
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("getStations.php?tabletype=11&state=NC  Proxy-Authorization: Basic "
				+ java.util.Base64.getEncoder().encodeToString("user:secret".getBytes())));

		// A new Options dialog shows the saved login in an enabled field before Cancel.
		Gui.later(options::doClick);
		OptionsDialog again = Gui.await(OptionsDialog.class, d -> d != dialog);
		assertEquals("user", Gui.edt(() -> all(again, RmaJTextField.class).get(1).getText()));
		assertTrue(Gui.edt(() -> all(again, RmaJTextField.class).get(1).isEnabled()));
		Gui.click("Cancel");
	}
}
