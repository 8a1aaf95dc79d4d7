package nc.denr.dwr.cronos;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import cronosweb.DataServer;

/**
 * Test helpers: the data server stand-in with data the tests make, the program's preferences, and
 * the Swing windows and message boxes the jobs open.
 */
public class Gui
{
	static DataServer server;
	static File data;

	/** Starts the server stand-in once, on a free port, and points the program at it as its proxy. */
	static void startServer() throws Exception
	{
		if (server == null)
		{
			data = Files.createTempDirectory("cronos-data").toFile();
			write("regions.tsv", "2\tState\tNC\tNorth Carolina", "2\tState\tVA\tVirginia", "5\tState\tNC\tNorth Carolina",
					"2\tHUC\t03020201\tUpper Neuse");
			write("stations.tsv", "Station ID\tStation Name\tBasin\tAgency\tType\tState\tHUC\tLatitude\tLongitude\tElevation",
					"A1\tRIVER A\tNeuse\tUSGS\tSurface Water\tNC\t03020201\t35.5\t-78.5\t100",
					"B2\tRIVER B\tNeuse\tUSGS\tSurface Water\tNC\t03020202\t35.6\t78.6\t90",
					"V3\tRIVER V\tDan\tUSGS\tSurface Water\tVA\t03010103\t36.6\t-79.1\t300",
					"W4\tWEATHER W\tNeuse\tNWS\tWeather\tNC\t03020201\t35.8\t-78.7\t120");
			write("parameters.tsv", "1\tQ\t-\tDischarge, cfs", "1\tH\t-\tGage height, ft", "2\tQ\t-\tDischarge, cfs",
					"3\tPK\t-\tPeak discharge, cfs", "5\tL\t-\tWater level, ft below sfc", "6\tT\t-\tAir temperature, degrees Fahrenheit",
					"6\tPrecip\t-\t "); // a parameter without a description
			write("1/A1.tsv", "datetime\tQ\tH", "2026-01-01\t10\t1.5", "2026-01-02\t20\t1.6", "2026-01-03\t30\t1.7",
					"2026-01-04\t40\t1.8", "2026-01-05\t50\t1.9");
			write("1/B2.tsv", "datetime\tQ\tH", "2026-01-01\t5\t0.5", "2026-01-02\t6\t0.6", "2026-01-03\t7\t0.7");
			write("1/V3.tsv", "datetime\tQ", "2026-01-01\t70");
			write("2/A1.tsv", "datetime\tQ", "2026-01-02 0000\t1", "2026-01-02 0015\t2", "2026-01-02 0030\t3",
					"2026-01-02 0045\t4", "2026-01-02 0100\t5");
			write("3/A1.tsv", "datetime\tPK", "2001-03-04\t900", "2005-06-07\t1200");
			write("5/A1.tsv", "datetime\tL", "2025-01-01\t12.5", "2025-02-01\t12.8", "2025-03-01\t13.1");
			write("6/W4.tsv", "datetime\tT", "2026-01-01\t45", "2026-01-02\t48");
			server = new DataServer(0, data);
		}
		System.setProperty("proxySet", "true");
		System.setProperty("proxyHost", "localhost");
		System.setProperty("proxyPort", String.valueOf(server.getPort()));
	}

	static void write(String name, String... lines) throws Exception
	{
		File f = new File(data, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), String.join("\n", lines).concat("\n").getBytes());
	}

	/** The program's preferences node, emptied. */
	static Preferences prefs() throws Exception
	{
		Preferences prefs = Preferences.userNodeForPackage(CronosControlPlugin.class);
		prefs.clear();
		return prefs;
	}

	/** A stand-alone frame whose regions and parameters have loaded. */
	static CronosControlFrame frame() throws Exception
	{
		final CronosControlFrame frame = edt(() -> new CronosControlFrame());
		waitFor("parameters loaded", () -> frame._cronosPanel._weatherDailyParams != null && frame._cronosPanel._gotRegions);
		return frame;
	}

	static <T> T edt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void edt(Runnable run) throws Exception
	{
		SwingUtilities.invokeAndWait(run);
	}

	/** Runs on the event thread without waiting, for actions that open a modal box. */
	static void later(Runnable run)
	{
		SwingUtilities.invokeLater(run);
	}

	static void waitFor(String what, Supplier<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			if (condition.get())
				return;
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	/** The first showing component of that type that passes the test, in any window. */
	static <T extends Component> T find(Class<T> type, Predicate<T> test)
	{
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && type.isInstance(w) && test.test(type.cast(w)))
				return type.cast(w);
			T found = w.isShowing() ? find(w, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception
	{
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(type.getSimpleName(), () -> {
			found.set(find(type, test));
			return found.get() != null;
		});
		return found.get();
	}

	/** Waits for a message box saying text and answers it with value; returns its whole message. */
	static String answer(String text, Object value) throws Exception
	{
		JOptionPane pane = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
		// A box shown off the event thread may be seen before it waits; answered then, it hangs.
		Thread.sleep(200);
		edt(() -> pane.setValue(value));
		return String.valueOf(pane.getMessage());
	}

	static String answer(String text) throws Exception
	{
		return answer(text, JOptionPane.OK_OPTION);
	}

	static void click(String buttonText) throws Exception
	{
		click(null, buttonText);
	}

	/** Clicks the enabled button of that text, in the given window when one is named. */
	static void click(Window window, String buttonText) throws Exception
	{
		AbstractButton b = await(AbstractButton.class, x -> buttonText.equals(x.getText()) && x.isEnabled()
				&& (window == null || SwingUtilities.getWindowAncestor(x) == window));
		later(b::doClick);
	}

	/** Picks an item in a combo box as a user's click does (the program ignores picks without modifiers). */
	static void userPicks(JComboBox<?> combo, String item) throws Exception
	{
		edt(() -> {
			combo.setSelectedItem(item);
			for (ActionListener l : combo.getActionListeners())
				l.actionPerformed(new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, "comboBoxChanged", InputEvent.BUTTON1_MASK));
		});
	}

	/** Closes every window, so that each test starts with none. */
	static void closeAll() throws Exception
	{
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
