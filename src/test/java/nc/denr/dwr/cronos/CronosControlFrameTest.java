/*
 * Drives the stand-alone CronosControlFrame end to end against the local data server that Gui
 * starts. Each test starts with an emptied preferences node, opens a frame whose regions and
 * parameters have loaded, and works it through menus, buttons, combo picks and file choosers.
 * Assertions read the panel's fields and station table model. Actions that open modal boxes are
 * clicked without waiting, and Gui.answer then closes those boxes. tearDown disposes every window
 * so the next test begins with none.
 */
package nc.denr.dwr.cronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import hec.heclib.util.HecTime;

/** The stand-alone window: start, settings, data type and table, station table, files, help. */
public class CronosControlFrameTest
{
	private Preferences prefs;
	private CronosControlFrame frame;
	private CronosControlPanel panel;

	/**
	 * Preferences are emptied before each test so settings saved by an earlier frame do not change
	 * what a new frame shows.
	 */
	@Before
	public void setUp() throws Exception
	{
		Gui.startServer();
		prefs = Gui.prefs();
	}

	@After
	public void tearDown() throws Exception
	{
		// Closing every window after each test keeps Gui.find and Gui.await from finding
		// components of an earlier test.
		Gui.closeAll();
	}

	/**
	 * Gui.frame waits until the panel's regions and weather parameters have loaded, so the tests
	 * can use the combos and tables at once.
	 */
	private void open() throws Exception
	{
		frame = Gui.frame();
		panel = frame._cronosPanel;
	}

	/**
	 * Searches every top-level menu for an item with exactly this text and fails the test if none
	 * exists; the click is queued, not awaited, because some items open modal boxes.
	 */
	private void menu(String text) throws Exception
	{
		JMenuItem item = Gui.edt(() -> Arrays.stream(frame.getJMenuBar().getSubElements())
				.flatMap(m -> Arrays.stream(((javax.swing.JMenu) m).getMenuComponents()))
				.filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				.map(c -> (JMenuItem) c).findFirst().orElse(null));
		assertNotNull(text, item);
		Gui.later(item::doClick);
	}

	/** The texts of the File menu's items, recent station files among them. */
	private List<String> fileMenu() throws Exception
	{
		// Menu 0 of the bar is File, which also lists recently used station files.
		return Gui.edt(() -> Arrays.stream(frame.getJMenuBar().getMenu(0).getMenuComponents())
				.filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText())
				.collect(java.util.stream.Collectors.toList()));
	}

	/** Picks a file in the chooser that an action opened. */
	private void choose(File file) throws Exception
	{
		// Waits for any showing file chooser, then selects the file and approves it as a user's
		// pick does.
		JFileChooser chooser = Gui.await(JFileChooser.class, c -> true);
		Gui.edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}


	@Test
	public void startRestoresTheStoredSettings() throws Exception
	{
		// Stored before open, because the frame reads these settings when it starts.
		prefs.put("DssFile", "/tmp/stored.dss");
		prefs.put("StartDate", "01Jan2026");
		prefs.put("EndDate", "05Jan2026");
		prefs.put("DataType", "Weather");
		prefs.put("DataTable", "Weather Daily");
		prefs.put("ClearCheckBox", "false");
		prefs.put("PorCheckBox", "true");
		prefs.put("LastFilesCnt", "1");
		prefs.put("LastFile0", "/tmp/stations.cronos");
		prefs.putBoolean("proxySet", true);
		prefs.put("proxyHost", "localhost");
		prefs.putInt("proxyPort", Gui.server.getPort());
		// The property is cleared so the final proxyHost check can only pass if the frame set it
		// from the stored preferences.
		System.clearProperty("proxyHost");
		open();

		assertEquals("NC DWR CRONOS Download", frame.getTitle());
		assertEquals("/tmp/stored.dss", panel.getFilename());
		assertEquals("01Jan2026", panel.getStartTime());
		assertEquals("05Jan2026", panel.getEndTime());
		assertEquals("Weather", panel.getDataType());
		assertEquals("Weather Daily", panel.getDataTable());
		assertEquals("false", panel.getClearCheckBox());
		assertFalse(CronosControlPanel._clearStationList);
		assertEquals("true", panel.getPorCheckBox());
		// The recent file is only listed in the File menu and not loaded: the table keeps its
		// three blank rows.
		assertEquals(3, panel._stationTableModel.getRowCount());
		assertEquals("", panel._stationTableModel.getValueAt(0, 1));
		assertTrue(fileMenu().contains("/tmp/stations.cronos"));
		assertEquals("localhost", System.getProperty("proxyHost"));
	}

	@Test
	public void startWithoutSettingsOffersTheLastSevenDays() throws Exception
	{
		open();
		// With no stored settings, the window is expected to end today and start seven days
		// earlier.
		String today = Common.getCurrentDate("ddMMMyyyy");
		assertEquals(today, panel.getEndTime());
		assertEquals(7, Common.dateDiff(panel.getStartTime(), today, "1DAY", "ddMMMyyyy"));
		assertEquals("All", panel.getDataType());
	}

	@Test
	public void tablesFollowTheTypeAndAModeChangeClearsStations() throws Exception
	{
		open();
		// Checking the box sets the static clear flag, so the mode change from picking Weather
		// empties the typed ID.
		Gui.edt(() -> panel._clearCheckBox.doClick());
		assertTrue(CronosControlPanel._clearStationList);
		Gui.edt(() -> panel._stationTable.setValueAt("A1", 0, 1));
		// userPicks sends an event with a mouse modifier because the program ignores combo changes
		// without one.
		Gui.userPicks(panel._dataTypeCombo, "Weather");
		List<Object> tables = Gui.edt(() -> Arrays.asList(new Object[] { panel._dataTables.getElementAt(0),
				panel._dataTables.getElementAt(1), panel._dataTables.getElementAt(2), panel._dataTables.getElementAt(3) }));
		assertEquals(Arrays.asList("Weather Daily", "Daily Percentile", "COOP Daily Normal", "COOP Monthly Normal"), tables);
		assertEquals(4, panel._dataTables.getSize());
		assertEquals("", panel._stationTableModel.getValueAt(0, 1));

		// The second click turns the clear flag off, so the next mode change, to 57, keeps the
		// typed A1.
		Gui.edt(() -> panel._clearCheckBox.doClick());
		Gui.edt(() -> panel._stationTable.setValueAt("A1", 0, 1));
		Gui.userPicks(panel._dataTableCombo, "COOP Daily Normal");
		assertEquals(57, panel._stationTableModel.getMode());
		assertEquals("A1", panel._stationTableModel.getValueAt(0, 1));
	}

	@Test
	public void stationTableEditing() throws Exception
	{
		open();
		RmaTableAccess table = new RmaTableAccess(panel);
		// typed into the last row's ID cell through the table's editor
		table.type(2, "X9");
		assertEquals("X9", panel._stationTableModel.getValueAt(2, 1));
		assertEquals("X9", panel._stationTableModel.getValueAt(2, 3));
		assertEquals("CRONOS", panel._stationTableModel.getValueAt(2, 4));
		assertEquals(4, panel._stationTableModel.getRowCount());

		Gui.edt(() -> panel._stationTable.setValueAt("A1", 0, 1));
		Gui.edt(() -> ((javax.swing.JTable) panel._stationTable).setRowSelectionInterval(0, 0));
		// Insert Rows adds a blank row above the selected row 0, which moves A1 down to row 1.
		menu("Insert Rows");
		Gui.waitFor("row inserted", () -> panel._stationTableModel.getRowCount() == 5);
		assertEquals("", panel._stationTableModel.getValueAt(0, 1));
		assertEquals("A1", panel._stationTableModel.getValueAt(1, 1));

		// sorted by ID, the blank rows come first in the view
		Gui.edt(() -> ((javax.swing.JTable) panel._stationTable).getRowSorter()
				.setSortKeys(Arrays.asList(new javax.swing.RowSorter.SortKey(1, javax.swing.SortOrder.ASCENDING))));
		// Select All checks only the two rows with IDs (A1 and X9); the asserts read model rows,
		// whose order the view sort leaves as it was.
		Gui.click("Select All");
		Gui.waitFor("rows checked", () -> panel._stationTableModel.getCheckedRowCount() == 2);
		assertEquals("false", panel._stationTableModel.getValueAt(0, 0));
		assertEquals("true", panel._stationTableModel.getValueAt(1, 0));
		// Gives A1 a station name, so setting the B part from names has a visible effect.
		panel._stationTableModel._stationList.get(1)._stationName = "RIVER A";
		menu("Set B Part to Station Name");
		// Closing the confirmation box without Yes leaves every B part unchanged.
		Gui.answer("Are you sure", JOptionPane.CLOSED_OPTION);
		assertEquals("A1", Gui.edt(() -> panel._stationTableModel.getValueAt(1, 3)));
		menu("Set B Part to Station Name");
		assertTrue(Gui.answer("Are you sure", JOptionPane.YES_OPTION).contains("Names"));
		Gui.waitFor("B part set", () -> "RIVER A".equals(panel._stationTableModel.getValueAt(1, 3)));
		// The checked X9 row has no station name, so its B part becomes empty.
		assertEquals("", panel._stationTableModel.getValueAt(3, 3));

		// Removes the two checked rows, leaving three.
		menu("Delete Checked Rows");
		Gui.waitFor("rows deleted", () -> panel._stationTableModel.getRowCount() == 3);
		// With nothing checked after the delete, the action only reports that no rows are
		// selected.
		menu("Set B Part to Station ID");
		Gui.answer("No Rows Selected.");
		Gui.click("Unselect All");
		menu("Clear Station Table");
		Gui.waitFor("table cleared", () -> panel._stationTableModel.getRowCount() == 3);
		// Checking all three blank rows and deleting them empties the table, so the next Insert
		// Rows is tested on zero rows.
		Gui.edt(() -> { for (int i = 0; i < 3; i++) panel._stationTableModel.setCheckedRow(i, true); });
		menu("Delete Checked Rows");
		Gui.waitFor("table emptied", () -> panel._stationTableModel.getRowCount() == 0);
		menu("Insert Rows");
		Gui.waitFor("row inserted into the empty table", () -> panel._stationTableModel.getRowCount() == 1);
	}

	/** Types into a cell of the station table through its editor, as a user does. */
	static class RmaTableAccess
	{
		final javax.swing.JTable table;

		RmaTableAccess(CronosControlPanel panel)
		{
			table = (javax.swing.JTable) panel._stationTable;
		}

		void type(int row, String text) throws Exception
		{
			Gui.edt(() -> {
				// Column 1 is the station ID column; commitEdit goes through the same editor path
				// as a user's typing.
				table.editCellAt(row, 1);
				((JTextField) table.getEditorComponent()).setText(text);
				((StationTable) table).commitEdit(true);
			});
		}
	}

	@Test
	public void saveAndOpenStationTable() throws Exception
	{
		open();
		CronosStation station = new CronosStation();
		// Values are set by column name, as getStations.php replies are parsed.
		for (String[] p : new String[][] { { "Station ID", "W4" }, { "Station Name", "WEATHER W" }, { "State", "NC" },
				{ "Basin", "Neuse" } })
			station.setParameter(p[0], p[1]);
		Gui.edt(() -> frame.setStations(Arrays.asList(station), 56));
		File file = new File(Files.createTempDirectory("cronos").toFile(), "stations");
		menu("Save Station Table");
		choose(file);
		// The chooser's name gets a .cronos extension when saved.
		File saved = new File(file.getPath() + ".cronos");
		// The state code NC is written out as its full name.
		Gui.waitFor("file saved", () -> lines(saved).contains("State=North Carolina"));
		assertEquals("CRONOS Data Retrieval: Weather - Weather Daily", lines(saved).get(0));
		// Saving over an existing file is expected to keep the earlier copy with a .bak extension.
		menu("Save Station Table");
		choose(saved);
		Gui.waitFor("backup kept", () -> new File(saved.getPath() + ".bak").exists());

		menu("Clear Station Table");
		// Switching the type to All first means the later asserts show that opening the file
		// restored the type and table.
		Gui.userPicks(panel._dataTypeCombo, "All");
		menu("Open Station Table");
		choose(saved);
		Gui.waitFor("file opened", () -> "W4".equals(panel._stationTableModel.getValueAt(0, 1)));
		assertEquals("Weather", panel.getDataType());
		assertEquals("Weather Daily", panel.getDataTable());
		assertEquals("North Carolina", panel._stationTableModel._stationList.get(0)._state);
		assertTrue(fileMenu().contains(saved.getAbsolutePath()));
		assertTrue(frame.readFile(saved));
		// writeFile reports false for a path under a regular file, and readFile false for a file
		// that does not exist.
		assertFalse(frame.writeFile(new File(saved.getPath(), "under a file.cronos")));
		assertFalse(frame.readFile(new File(saved.getPath() + ".none")));
	}

	@Test
	public void pickOutputDssFile() throws Exception
	{
		open();
		File dss = new File(Files.createTempDirectory("cronos").toFile(), "out.dss");
		// The "..." button and the menu item each open a chooser; the second is cancelled, leaving
		// the name picked through the first.
		Gui.click("...");
		choose(dss);
		Gui.waitFor("file name set", () -> dss.getAbsolutePath().equals(panel.getFilename()));
		menu("Pick Output DSS File");
		JFileChooser chooser = Gui.await(JFileChooser.class, c -> true);
		Gui.edt(() -> chooser.cancelSelection());
	}

	@Test
	public void helpOpensTheBrowserAndAboutNamesTheVersion() throws Exception
	{
		// The xdg-open found by the test environment is expected to write each URL it gets as one
		// line of the file named by XDG_OPEN_LOG.
		File log = new File(System.getenv("XDG_OPEN_LOG"));
		log.delete();
		open();
		menu("Online Help");
		Gui.click("Use WRISARS Search Tool");
		// One launch for the help page and one for the search tool, which is why two lines are
		// awaited.
		Gui.waitFor("browser started twice", () -> log.exists() && lines(log).size() == 2);
		assertTrue(lines(log).contains("http://docs.example/dss/help.php"));
		assertTrue(lines(log).contains("http://www.hydro-portal.example/wrisars/ComprehensiveSearch.php"));
		menu("About");
		assertTrue(Gui.answer("CRONOS Data Downloader").contains("Version 1.0, March 2009"));
	}

	/**
	 * Returns an empty list when the file is missing or unreadable, so waitFor can poll before the
	 * file exists.
	 */
	private static List<String> lines(File f)
	{
		try
		{
			return Files.readAllLines(f.toPath());
		}
		catch (Exception e)
		{
			return Arrays.asList();
		}
	}

	@Test
	public void timeWindowAndStationsSetByOtherCode() throws Exception
	{
		open();
		Gui.edt(() -> frame.setTimeWindow(new HecTime("03-04-2025", "2400", 1), new HecTime("04-05-2025", "2400", 1)));
		assertEquals("04Mar2025", panel.getStartTime());
		assertEquals("05Apr2025", panel.getEndTime());
		// An unset start time and a null end leave the shown start unchanged.
		Gui.edt(() -> frame.setTimeWindow(new HecTime(1), null));
		assertEquals("04Mar2025", panel.getStartTime());

		CronosStation station = new CronosStation("RIVER A");
		station._stationId = "A1";
		// Mode 23 stations replace the three blank rows with one row and switch the type and table
		// combos to match that mode.
		Gui.edt(() -> frame.setStations(new CronosStationList() {{ add(station); }}, 23));
		assertEquals("A1", panel._stationTableModel.getValueAt(0, 1));
		assertEquals(1, panel._stationTableModel.getRowCount());
		assertEquals("Surface Water", panel.getDataType());
		assertEquals("Water Peak", panel.getDataTable());
	}
}
