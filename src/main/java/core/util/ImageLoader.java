package core.util;

import core.exception.ImageNotFoundXcp;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images kept beside a class: first in its package's images folder, then in the package.
 */
public class ImageLoader {
	public static ImageIcon getImageAsImageIcon(Object anchor, String fileName) throws ImageNotFoundXcp {
		// The relative name resolves against the anchor's package, e.g. images/open.gif in the
		// folder beside the class file.
		URL url = anchor.getClass().getResource("images/" + fileName);
		if (url == null)
			url = anchor.getClass().getResource(fileName);
		if (url == null)
			throw new ImageNotFoundXcp(fileName);
		return new ImageIcon(url);
	}
}
