package nlk.resourceViewers;

import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
 * The window of type "ResWnd" that shows a resource: its name, and below it the content of a
 * text or an image resource, or the type of any other resource (concept maps are not edited
 * here).
 */
public class ResourceWnd extends CoreWnd {
	protected ResourceInfo _resourceInfo;

	/**
	 * Reads the resource through reader and shows it, in a window of 600 by 450.
	 */
	public void showResource(ResourceReader reader) throws IOException, ResioXcp {
		_resourceInfo = reader.getResourceInfo();
		String major = _resourceInfo.getResourceMIMETypeRef().getMajorType();
		JComponent content;
		if (major.equals("text") || major.equals("image")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try {
				for (int n; (n = reader.readResourceBytes(buffer, 0, buffer.length)) > 0;)
					bytes.write(buffer, 0, n);
			}
			finally {
				reader.closeResource();
			}
			if (major.equals("text")) {
				JTextArea text = new JTextArea(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				text.setEditable(false);
				content = text;
			}
			else
				content = new JLabel(new ImageIcon(bytes.toByteArray()));
		}
		else
			content = new JLabel(_resourceInfo.getResourceMIMETypeRef().toString(), SwingConstants.CENTER);
		setTitle(_resourceInfo.getResourceName());
		JLabel name = new JLabel(_resourceInfo.getResourceName());
		name.setBorder(new EmptyBorder(4, 4, 4, 4));
		getContentPane().removeAll();
		getContentPane().add(name, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(content));
		setSize(600, 450);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}
}
