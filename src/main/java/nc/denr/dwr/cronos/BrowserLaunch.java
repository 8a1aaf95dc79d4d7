/*
 * Opens a URL through the desktop browse action when the platform supports it, and otherwise by
 * starting xdg-open.
 */
package nc.denr.dwr.cronos;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a page in the system's browser.
 */
public class BrowserLaunch
{
	public static void openURL(String url)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				new ProcessBuilder("xdg-open", url).start();
		}
		catch (Exception e)
		{
			// A failure on either path, including a malformed URI, ends here as a warning box;
			// nothing is thrown to the caller.
			JOptionPane.showMessageDialog(null, "Unable to open a web browser for " + url + "\n" + e,
					"Browser", JOptionPane.WARNING_MESSAGE);
		}
	}
}
