/* Stand-in for the host's hec.dssgui.plugins.RetrievalControlFrame: base of retrieval windows. */
package hec.dssgui.plugins;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import rma.util.RMAFilenameFilter;

public abstract class RetrievalControlFrame extends JFrame {
	protected boolean _startedFromDssVue;
	protected Frame _parent;
	protected JMenu _fileMenu;
	protected List _lastFileList = new ArrayList();
	private final List<Component> _lastFileItems = new ArrayList<Component>();
	private String _currentDirectory = System.getProperty("user.dir");

	public abstract boolean readFile(File file);

	public abstract boolean writeFile(File file);

	public void openFile(String ext) {
		JFileChooser chooser = chooser(ext);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (readFile(file))
				remember(file);
		}
	}

	public void saveFile(String ext) {
		JFileChooser chooser = chooser(ext);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (!file.getName().endsWith("." + ext))
				file = new File(file.getPath() + "." + ext);
			if (writeFile(file))
				remember(file);
		}
	}

	private JFileChooser chooser(String ext) {
		JFileChooser chooser = new JFileChooser(_currentDirectory);
		chooser.setFileFilter(new RMAFilenameFilter(ext, ext + " files"));
		return chooser;
	}

	/** The path goes to the front of the list, once. */
	private void remember(File file) {
		String path = file.getAbsolutePath();
		_lastFileList.remove(path);
		_lastFileList.add(0, path);
		buildLastFilesList();
	}

	/** The remembered paths as items at the end of the File menu, each opening its file. */
	public void buildLastFilesList() {
		for (Component c : _lastFileItems)
			_fileMenu.remove(c);
		_lastFileItems.clear();
		if (_lastFileList.isEmpty())
			return;
		_lastFileItems.add(new JSeparator());
		for (Object o : _lastFileList) {
			final File file = new File((String) o);
			JMenuItem item = new JMenuItem(file.getPath());
			item.addActionListener(e -> {
				if (readFile(file))
					remember(file);
			});
			_lastFileItems.add(item);
		}
		for (Component c : _lastFileItems)
			_fileMenu.add(c);
	}

	public void setCurrentDirectory(String currentDirectory) {
		_currentDirectory = currentDirectory;
	}

	public void closeDialog() {
		dispose();
	}
}
