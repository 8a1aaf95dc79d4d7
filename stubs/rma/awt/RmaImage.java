/* Stand-in for the host library's rma.awt.RmaImage: icons from class-path resources. */
package rma.awt;

import java.net.URL;

import javax.swing.ImageIcon;

public class RmaImage {
	/** The image at that class-path resource, or null when there is none. */
	public static ImageIcon getImageIcon(String path) {
		URL url = RmaImage.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
