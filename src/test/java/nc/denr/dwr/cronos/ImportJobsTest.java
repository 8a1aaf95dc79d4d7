/*
 * Drives the control frame's Import to DSS action and the Plot, Tabulate and Tabulate with Excel
 * items of its second menu. It checks the messages shown, the records written to a DSS file and
 * the windows opened. setUp starts the data server and preferences through Gui before building a
 * fresh frame and picking a new temporary DSS path, and tearDown closes what Gui opened.
 * stations() loads an in-memory station list with a mode and date range, and parameters() finds
 * the Select Parameters window that each import opens. dssRecords() reads the DSS file back as
 * text lines, where a record path starting with "/" is followed by its dated values.
 */
package nc.denr.dwr.cronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import hec.dssgui.TableFrame;
import hec.gfx2d.G2dDialog;

/** Import to DSS, and Plot, Tabulate and Excel of what came in, in the stand-alone window. */
public class ImportJobsTest
{
	private CronosControlFrame frame;
	private CronosControlPanel panel;
	/**
	 * import.dss sits in a new temporary folder for each test and is not created here, so records
	 * from one test never reach another.
	 */
	private File dss;

	@Before
	public void setUp() throws Exception
	{
		// Server and preferences come before the frame, since building a CronosControlFrame
		// already contacts the data server, as ServerJobsTest.unreachableServerWarns expects.
		Gui.startServer();
		Gui.prefs();
		frame = Gui.frame();
		panel = frame._cronosPanel;
		dss = new File(Files.createTempDirectory("cronos").toFile(), "import.dss");
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.closeAll();
	}

	/**
	 * Gives each id a station named "RIVER " plus the id's first character, so "A1" becomes RIVER
	 * A. The DSS paths asserted below use that name as part B, Neuse as part A and CRONOS as part
	 * F.
	 */
	private void stations(int mode, String start, String end, String... ids) throws Exception
	{
		CronosStationList list = new CronosStationList();
		for (String id : ids)
		{
			CronosStation s = new CronosStation("RIVER " + id.charAt(0));
			s._stationId = id;
			s._basin = "Neuse";
			s._partB = s._stationName;
			s._versionName = "CRONOS";
			list.add(s);
		}
		Gui.edt(() -> {
			frame.setStations(list, mode);
			panel.setStartTime(start);
			panel.setEndTime(end);
		});
	}

	/**
	 * The last Select Parameters window found. parameters() waits for a different instance with
	 * _tbparams filled in, so the next import cannot hand back the old window.
	 */
	private ParametersFrame params;

	/** Imports through the Select Parameters window that an action opened. */
	private ParametersFrame parameters() throws Exception
	{
		ParametersFrame previous = params;
		params = Gui.await(ParametersFrame.class, f -> f != previous && f._tbparams != null);
		return params;
	}

	private void importParameters() throws Exception
	{
		Gui.click(parameters(), "Import");
	}

	private List<String> dssRecords() throws Exception
	{
		// Read afresh on every call, so it holds the records of every import in the test so far;
		// Files.readAllLines throws if no import has created the file yet.
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(dss.toPath()))
			lines.add(line);
		return lines;
	}

	private void view(String item) throws Exception
	{
		// Clicks every item of menu 1 whose text matches exactly, through Gui.later as elsewhere,
		// where a click opens windows that the test then handles.
		for (int i = 0; i < frame.getJMenuBar().getMenu(1).getItemCount(); i++)
		{
			JMenuItem mi = frame.getJMenuBar().getMenu(1).getItem(i);
			if (item.equals(mi.getText()))
				Gui.later(mi::doClick);
		}
	}

	@Test
	public void importChecks() throws Exception
	{
		// The checks appear in this order: DSS file, row selection, equal dates, reversed dates,
		// equal months, parameter selection. Each change below lets the next one show.
		Gui.edt(() -> panel.setFileName(""));
		Gui.click(frame, "Import to DSS");
		Gui.answer("Please select a DSS File");
		Gui.edt(() -> panel.setFileName(dss.getPath()));
		stations(21, "02Jan2026", "02Jan2026", "A1");
		Gui.click(frame, "Import to DSS");
		Gui.answer("Please select one or more rows in the table to retrieve");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		Gui.answer("The Start Date should not be same as the End Date.");
		Gui.edt(() -> panel.setStartTime("03Jan2026"));
		Gui.click(frame, "Import to DSS");
		Gui.answer("The Start Date should not be later than the End Date.");
		// Under mode 25 the days differ (02 and 20) but share January 2026, which gives the month
		// check instead.
		stations(25, "02Jan2026", "20Jan2026", "A1");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		Gui.answer("The Start Month should not be same as the End Month.");
		// Mode 22 over 01Jan2020 to 02Jan2026, about six years, brings the large-request caution.
		// Closing it with CLOSED_OPTION is expected to end in 0 out of 0 stations retrieved.
		stations(22, "01Jan2020", "02Jan2026", "A1");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		importParameters();
		Gui.answer("Caution:  You have requested a large number of values", JOptionPane.CLOSED_OPTION);
		Gui.answer("0 out of 0 stations retrieved.");
		stations(22, "02Jan2026", "02Jan2026", "A1");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		parameters();
		Gui.click(params, "Unselect All");
		Gui.click(params, "Import");
		Gui.answer("Please select one or more parameters in the table to retrieve");
		Gui.edt(params::closeDialog);
	}

	@Test
	public void importTwoStationsThenPlotTabulateAndExcel() throws Exception
	{
		// Records the action command of each notification; the cast expects every observer
		// argument to be an ActionEvent.
		List<Object> events = new ArrayList<Object>();
		Observer observer = (o, arg) -> events.add(((java.awt.event.ActionEvent) arg).getActionCommand());
		frame.addObserver(observer);
		File text = new File(dss.getParent(), "retrieved.txt");
		panel.setBufferedWriter(new BufferedWriter(new FileWriter(text)), text.getPath());
		Gui.edt(() -> panel.setFileName(dss.getPath()));
		stations(21, "02Jan2026", "04Jan2026", "A1", "B2");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		parameters();
		// Both tables are found by column count: eight for the station grid, two for the parameter
		// descriptions.
		JTable table = Gui.find(params.getContentPane(), JTable.class, t -> t.getColumnCount() == 8);
		assertEquals("[All, Station ID, Station Name, Agency, Type, Subtype, Q, H]", columns(table));
		assertEquals(3, table.getRowCount());
		JTable descriptions = Gui.find(params.getContentPane(), JTable.class, t -> t.getColumnCount() == 2);
		assertEquals("Gage height, ft", descriptions.getValueAt(1, 1));
		Gui.click(params, "Import");
		Gui.answer("2 out of 2 stations retrieved.");
		List<String> records = dssRecords();
		// Each path line, with units and data type after tabs, is followed by one line per value.
		// subList(q + 1, q + 4) therefore holds RIVER A's discharge for 02, 03 and 04Jan2026.
		int q = records.indexOf("/Neuse/RIVER A/Discharge//1DAY/CRONOS/\tcfs\tPER-AVER");
		assertEquals(List.of("02Jan2026 2400\t20.0", "03Jan2026 2400\t30.0", "04Jan2026 2400\t40.0"), records.subList(q + 1, q + 4));
		int h = records.indexOf("/Neuse/RIVER B/Gage height//1DAY/CRONOS/\tft\tPER-AVER");
		assertEquals(List.of("02Jan2026 2400\t0.6", "03Jan2026 2400\t0.7"), records.subList(h + 1, h + 3));
		assertEquals(4, records.stream().filter(l -> l.startsWith("/")).count());
		// The events may arrive after the summary is answered, hence the wait; dataRetrieved comes
		// before refreshCatalog.
		Gui.waitFor("observers told", () -> events.size() == 2);
		assertEquals(List.of("dataRetrieved", "refreshCatalog"), events);

		// Each View item first re-runs the import through the parameters window, with the same
		// two-station summary.
		view("Plot");
		importParameters();
		Gui.answer("2 out of 2 stations retrieved.");
		G2dDialog plot = Gui.await(G2dDialog.class, d -> "Retrieved Stations".equals(d.getTitle()));
		assertEquals(4, Gui.find(plot, JTable.class, t -> true).getRowCount());

		view("Tabulate");
		importParameters();
		Gui.answer("2 out of 2 stations retrieved.");
		TableFrame tabulate = Gui.await(TableFrame.class, f -> true);
		JTable tabulated = Gui.find(tabulate, JTable.class, t -> true);
		assertEquals(5, tabulated.getColumnCount());
		assertEquals(3, tabulated.getRowCount());

		// Tabulate with Excel is expected to print to System.out. The output is captured here, and
		// the finally block restores standard output even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream excel = new ByteArrayOutputStream();
		System.setOut(new PrintStream(excel, true));
		try
		{
			view("Tabulate with Excel");
			importParameters();
			Gui.answer("2 out of 2 stations retrieved.");
			Gui.waitFor("table printed", () -> excel.toString().contains("04Jan2026 2400\t40.0"));
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(excel.toString().contains("/Neuse/RIVER B/Discharge//1DAY/CRONOS/ (cfs)"));

		// Four imports, each sending two events, give 8. After removeObserver, a further
		// retrievalComplete(true) leaves the count at 8.
		assertEquals(8, events.size());
		frame.removeObserver(observer);
		panel.retrievalComplete(true);
		assertEquals(8, events.size());
		Gui.edt(tabulate::dispose);
		Gui.later(frame::closeDialog);
		Gui.answer("Retrieved text saved in file " + text.getPath());
		// the finished imports' progress dialogs are released too, so the stand-alone program can end
		Gui.waitFor("no window left", () -> Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable));
		// The text file holds the request line for B2 with its table type and both dates, then
		// rows tab-separated as agency, site, date and values.
		String retrieved = new String(Files.readAllBytes(text.toPath()));
		assertTrue(retrieved.contains("# http://www.hydrodata.example/wrisars/dss/2/getData.php?site=B2&tabletype=21&startDate=2026-01-02&endDate=2026-01-04"));
		assertTrue(retrieved.contains("USGS\tB2\t2026-01-03\t7\t0.7"));
	}

	@Test
	public void periodOfRecordAndStationsWithoutData() throws Exception
	{
		File text = new File(dss.getParent(), "retrieved.txt");
		panel.setBufferedWriter(new BufferedWriter(new FileWriter(text)), text.getPath());
		Gui.edt(() -> panel.setFileName(dss.getPath()));
		stations(21, "02Jan2026", "04Jan2026", "A1", "V3");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		importParameters();
		String summary = Gui.answer("stations retrieved.");
		assertTrue(summary, summary.contains("No data found for station V3, RIVER V"));
		assertTrue(summary, summary.endsWith("1 out of 2 stations retrieved."));

		// With period of record ticked, the request for V3 carries no dates, ending right after
		// tabletype, and V3's discharge is then imported.
		Gui.edt(() -> panel._porCheckBox.doClick());
		Gui.click(frame, "Import to DSS");
		importParameters();
		Gui.answer("2 out of 2 stations retrieved.");
		// The writer is buffered and the frame is still open, so the writer is flushed before the
		// file is read.
		panel.getBufferedWriter().flush();
		String retrieved = new String(Files.readAllBytes(text.toPath()));
		assertTrue(retrieved.contains("getData.php?site=V3&tabletype=21\n"));
		assertTrue(dssRecords().contains("/Neuse/RIVER V/Discharge//1DAY/CRONOS/\tcfs\tPER-AVER"));

		// real time, with no available dates, for an agency without a known first date
		stations(22, "02Jan2026", "04Jan2026", "A1");
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		importParameters();
		Gui.answer("1 out of 1 stations retrieved.");
		assertTrue(dssRecords().contains("/Neuse/RIVER A/Discharge//15MIN/CRONOS/\tcfs\tINST-VAL"));
	}

	@Test
	public void retrieveWithoutAParameterTable() throws Exception
	{
		CronosStationList list = new CronosStationList();
		CronosStation a1 = new CronosStation("RIVER A");
		a1._stationId = "A1";
		a1._basin = "Neuse";
		a1._partB = "RIVER A";
		a1._versionName = "CRONOS";
		list.add(a1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Calls the retrieval directly with null for both constructor arguments. The end date
		// 03Jan is included, which gives two daily values.
		assertTrue(new CronosDataRetrieval(null, null).retrieve(21, day.parse("2026-01-02"), day.parse("2026-01-03"), dss.getPath(), list));
		List<String> records = dssRecords();
		int q = records.indexOf("/Neuse/RIVER A/Discharge//1DAY/CRONOS/\tcfs\tPER-AVER");
		assertEquals(List.of("02Jan2026 2400\t20.0", "03Jan2026 2400\t30.0"), records.subList(q + 1, q + 3));
	}

	private static String columns(JTable table)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.getColumnCount(); i++)
			names.add(table.getColumnName(i));
		return names.toString();
	}
}
