/*
 * Runs the ListSelection host with CronosControlPlugin named on its command line and works the
 * plug-in through the host's Import menu. host starts the host, optionally with a DSS file, and
 * returns the plug-in's menu item once it appears. One test covers the checks that stop the window
 * from opening. The other imports one station into the host's DSS file, checks the host's catalog,
 * then closes the window and checks the saved preferences. Every window is disposed after each
 * test.
 */
package nc.denr.dwr.cronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import hec.dssgui.ListSelection;
import rma.awt.FlatPanelButton;

/** The plug-in inside the host stand-in: the Import menu item, its checks, import and close. */
public class CronosControlPluginTest
{
	private Preferences prefs;
	private File dir;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a fresh temporary directory for its DSS files.
		Gui.startServer();
		prefs = Gui.prefs();
		dir = Files.createTempDirectory("cronos").toFile();
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.closeAll();
	}

	private ListSelection host;

	/** Starts the host with the plug-in, as the README does; returns the plug-in's menu item. */
	private JMenuItem host(String... dssFile) throws Exception
	{
		// The DSS file path, when given, comes before the plug-in's class name.
		String[] args = dssFile.length == 0 ? new String[] { CronosControlPlugin.class.getName() }
				: new String[] { dssFile[0], CronosControlPlugin.class.getName() };
		ListSelection.main(args);
		// Waits until the plug-in has added its item to the Import menu.
		host = Gui.await(ListSelection.class, h -> h.getImportMenu().getItemCount() > 0);
		JMenuItem item = host.getImportMenu().getItem(0);
		assertEquals("NC DWR CRONOS", item.getText());
		return item;
	}

	@Test
	public void theChecksBeforeTheWindowOpens() throws Exception
	{
		// Each check below starts a new host after disposing the last one's windows, and answers
		// the message that the item's click shows.
		Gui.later(host()::doClick);
		Gui.answer("Please select a DSS File");
		Gui.closeAll();
		Gui.later(host(new File(dir, "none/x.dss").getPath())::doClick);
		Gui.answer("HEC-DSS file not open.");
		Gui.closeAll();
		File readOnly = new File(dir, "read-only.dss");
		Files.write(readOnly.toPath(), new byte[0]);
		// Clears write access so the plug-in stops at its write check.
		Files.setPosixFilePermissions(readOnly.toPath(), PosixFilePermissions.fromString("r--r--r--"));
		Gui.later(host(readOnly.getPath())::doClick);
		Gui.answer("No write access to file.");
		// None of the three cases opens the control window.
		assertNull(Gui.find(CronosControlFrame.class, f -> true));
	}

	@Test
	public void importThroughTheHostThenClose() throws Exception
	{
		File dss = new File(dir, "host.dss");
		JMenuItem item = host(dss.getPath());
		Gui.later(item::doClick);
		CronosControlFrame frame = Gui.await(CronosControlFrame.class, f -> true);
		// Waits for the water daily parameters to load before the test touches the panel.
		Gui.waitFor("parameters loaded", () -> frame._cronosPanel._waterDailyParams != null);
		CronosControlPanel panel = frame._cronosPanel;
		// The menu item stays disabled while the window is open, so only one window exists per
		// host.
		Gui.waitFor("menu item disabled", () -> !item.isEnabled());
		assertEquals(dss.getPath(), panel.getFilename());
		// In the plug-in window the DSS file is not chosen here; its file panel is left out of the
		// layout.
		assertNull(panel.filePanel.getParent());
		assertTrue(Gui.find(frame, FlatPanelButton.class, b -> "Excel".equals(b.getText())) != null);
		assertEquals("Close", frame.getJMenuBar().getMenu(0).getItem(frame.getJMenuBar().getMenu(0).getItemCount() - 1).getText());

		CronosStation a1 = new CronosStation("RIVER A");
		a1._stationId = "A1";
		a1._partB = "RIVER A";
		Gui.edt(() -> {
			frame.setStations(new CronosStationList() {{ add(a1); }}, 21);
			panel.setStartTime("01Jan2026");
			panel.setEndTime("02Jan2026");
		});
		Gui.click(frame, "Select All");
		Gui.click(frame, "Import to DSS");
		// Import to DSS opens a ParametersFrame, and its Import button runs the retrieval.
		Gui.click(Gui.await(ParametersFrame.class, f -> true), "Import");
		Gui.answer("1 out of 1 stations retrieved.");
		JList<?> catalog = Gui.find(host, JList.class, l -> true);
		Gui.waitFor("catalog lists the import", () -> catalog.getModel().getSize() == 2);
		assertEquals("//RIVER A/Discharge//1DAY//", catalog.getModel().getElementAt(0));
		// The DSS file is plain text here, one line per record with path, units and type.
		assertTrue(Files.readAllLines(dss.toPath()).contains("//RIVER A/Discharge//1DAY//\tcfs\tPER-AVER"));

		// Closing is expected to enable the menu item again, dispose the frame and save the
		// window's settings.
		Gui.edt(frame::closeDialog);
		assertTrue(item.isEnabled());
		assertFalse(frame.isDisplayable());
		assertEquals("01Jan2026", prefs.get("StartDate", ""));
		assertEquals(dss.getPath(), prefs.get("DssFile", ""));
	}
}
