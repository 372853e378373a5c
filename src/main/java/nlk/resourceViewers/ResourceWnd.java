package nlk.resourceViewers;

import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.xml.CXLImporter;

/**
 * The window of type "ResWnd" that shows a resource: its name, and below it the content of a
 * text or an image resource, the concepts and propositions of a concept map (CXL; maps are not
 * edited here), or the type of any other resource.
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
		// Only these three major types are read. For any other type the reader is neither read nor
		// closed here, and the MIME type is shown instead.
		if (major.equals("text") || major.equals("image") || major.equals("x-cmap")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try {
				// A count of 0 or less ends the read. The finally block closes the reader even
				// when a read throws.
				for (int n; (n = reader.readResourceBytes(buffer, 0, buffer.length)) > 0;)
					bytes.write(buffer, 0, n);
			}
			finally {
				reader.closeResource();
			}
			// Text bytes are decoded as UTF-8. x-cmap bytes are decoded as a CXL map and shown as
			// its concepts and propositions.
			if (!major.equals("image")) {
				JTextArea text = new JTextArea(major.equals("text") ? new String(bytes.toByteArray(), StandardCharsets.UTF_8)
						: mapText(CXLImporter.getDecodedMap(new ByteArrayInputStream(bytes.toByteArray()))));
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
		// Clearing first lets a second call replace the shown resource instead of adding a second
		// one below it.
		getContentPane().removeAll();
		getContentPane().add(name, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(content));
		setSize(600, 450);
	}

	/**
	 * The labels of the map's concepts, one a line, then its propositions, one a line: a linking
	 * phrase with each concept that leads to it and each it leads to ("Sun emits light").
	 */
	protected static String mapText(ConceptMap map) {
		// A map that could not be decoded gives an empty text area.
		if (map == null)
			return "";
		GraphicalConceptMap gcm = map.getGraphicalConceptMapRef();
		StringBuffer text = new StringBuffer();
		for (Iterator it = gcm.getConcepts().iterator(); it.hasNext();)
			text.append(((GraphicalNode)it.next()).getNodeLabel()).append('\n');
		for (Iterator it = gcm.getLinkingPhrases().iterator(); it.hasNext();) {
			GraphicalNode phrase = (GraphicalNode)it.next();
			Vector subjects = new Vector();
			Vector objects = new Vector();
			// Every connection is scanned for each linking phrase, so the work grows with phrases
			// times connections.
			for (Iterator c = gcm.getConnections().iterator(); c.hasNext();) {
				GraphicalConnection connection = (GraphicalConnection)c.next();
				// Nodes are matched by identity, not by equal labels.
				if (connection.getSecondGraphicalNodeRef() == phrase)
					subjects.add(connection.getFirstGraphicalNodeRef().getNodeLabel());
				if (connection.getFirstGraphicalNodeRef() == phrase)
					objects.add(connection.getSecondGraphicalNodeRef().getNodeLabel());
			}
			// Each subject is paired with each object, so a phrase with 2 subjects and 3 objects
			// gives 6 lines. The leading newline leaves one blank line after the concepts, and
			// none after the last proposition.
			for (int i = 0; i < subjects.size(); i++) {
				for (int j = 0; j < objects.size(); j++)
					text.append('\n').append(subjects.get(i)).append(' ').append(phrase.getNodeLabel()).append(' ')
							.append(objects.get(j));
			}
		}
		return text.toString();
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}
}
