/* Stand-in for the host library's rma.util.RMAFilenameFilter: a Swing filter on one extension. */
package rma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RMAFilenameFilter extends FileFilter {
	private final String _ext, _description;

	public RMAFilenameFilter(String ext, String description) {
		_ext = "." + ext.toLowerCase();
		_description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(_ext);
	}

	public String getDescription() {
		return _description;
	}
}
