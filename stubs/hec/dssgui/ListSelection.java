/*
 * Stand-in for the host program's main window (hec.dssgui.ListSelection): an Import menu, the open
 * DSS file's catalog, and a start that loads one plug-in as the host does.
 */
package hec.dssgui;

import java.io.File;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import hec.dssgui.plugins.ImportPlugin;

public class ListSelection extends JFrame implements Observer {
	private final String _dssFilename;
	private final CombinedDataManager _dataManager;
	private final JMenu _importMenu = new JMenu("Import");
	private final JList<String> _catalog = new JList<String>();

	public ListSelection(String dssFilename) {
		super("DSS host (stand-in)" + (dssFilename.isEmpty() ? "" : " - " + dssFilename));
		_dssFilename = dssFilename;
		_dataManager = dssFilename.isEmpty() ? null : new CombinedDataManager(dssFilename);
		JMenuBar bar = new JMenuBar();
		bar.add(_importMenu);
		setJMenuBar(bar);
		getContentPane().add(new JScrollPane(_catalog));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(700, 400);
		updateCatalog();
	}

	/** "" when no file was given. */
	public String getDSSFilename() {
		return _dssFilename;
	}

	public CombinedDataManager getDataManager() {
		return _dataManager;
	}

	public CombinedDataManager getFirstDataManager() {
		return _dataManager;
	}

	public void registerImportPlugin(ImportPlugin plugin, JMenuItem item, String name) {
		_importMenu.add(item);
	}

	public JMenu getImportMenu() {
		return _importMenu;
	}

	/** Lists the pathnames read back from the DSS file. */
	public void updateCatalog() {
		final Vector<String> paths = new Vector<String>();
		try {
			for (String line : Files.readAllLines(new File(_dssFilename).toPath()))
				if (line.startsWith("/"))
					paths.add(line.split("\t")[0]);
		} catch (Exception e) {
			// no file, or none readable: an empty catalog
		}
		SwingUtilities.invokeLater(() -> _catalog.setListData(paths));
	}

	public void update(Observable o, Object arg) {
		if (arg instanceof java.awt.event.ActionEvent
				&& "refreshCatalog".equals(((java.awt.event.ActionEvent) arg).getActionCommand()))
			updateCatalog();
	}

	/** args: a DSS file (may be left out) and a plug-in class, whose static main gets this window. */
	public static void main(String[] args) throws Exception {
		final String file = args.length > 1 ? args[0] : "";
		final Class<?> plugin = Class.forName(args[args.length - 1]);
		SwingUtilities.invokeAndWait(() -> {
			ListSelection window = new ListSelection(file);
			window.setVisible(true);
			try {
				plugin.getMethod("main", Object[].class).invoke(null, (Object) new Object[] { window });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
