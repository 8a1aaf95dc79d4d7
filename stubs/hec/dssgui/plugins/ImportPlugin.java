/* Stand-in for the host's hec.dssgui.plugins.ImportPlugin. */
package hec.dssgui.plugins;

import java.io.File;

public abstract class ImportPlugin {
	public abstract boolean importFiles(File[] files);
}
