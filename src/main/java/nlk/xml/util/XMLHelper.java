package nlk.xml.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nlk.base.ObjectId;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMXMLBuilderFactory;

/**
 * Reading and writing the XML of map documents and of the parts stored beside a map.
 */
public class XMLHelper {
	/**
	 * Starts an attribute value that is written in base64 (UTF-8 bytes): a value XML cannot hold,
	 * or one that starts with this marker itself. Every other value is written as it is.
	 */
	public static final String B64_MARKER = "{b64}";
	/** The namespace of the parts stored beside a map. */
	public static final String PART_NAMESPACE = "urn:ivml";

	/**
	 * The value as it was before b64encodeIfNeeded; null gives null.
	 */
	public static String b64decodeIfNeeded(String value) {
		// Only marked values are decoded, so values written as they are pass straight through.
		if ((value == null) || (!value.startsWith(B64_MARKER))) {
			return value;
		}
		return new String(Base64.getDecoder().decode(value.substring(B64_MARKER.length())),
				StandardCharsets.UTF_8);
	}

	/**
	 * The value marked and in base64 when it holds a character XML cannot carry or starts with
	 * the marker; otherwise the value itself. Null gives null.
	 */
	public static String b64encodeIfNeeded(String value) {
		// A plain value that happens to start with the marker is encoded too, so decoding never
		// misreads it.
		boolean encode = (value != null) && value.startsWith(B64_MARKER);
		for (int i = 0; (value != null) && (!encode) && (i < value.length()); i++) {
			char c = value.charAt(i);
			encode = ((c < 0x20) && (c != '\t') && (c != '\n') && (c != '\r')) || (c >= 0xFFFE)
					|| Character.isSurrogate(c);
		}
		return encode ? B64_MARKER + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) : value;
	}

	/**
	 * Reads a part. A part that is absent is stored as a root named "empty": it gives null.
	 */
	public static OMElement loadXML(InputStream is) throws IOException, XMLStreamException {
		OMElement root = OMXMLBuilderFactory.createOMBuilder(is).getDocumentElement();
		// Parses the whole tree now, while the stream is still open; the caller may close it
		// afterwards.
		root.build();
		return "empty".equals(root.getLocalName()) ? null : root;
	}

	/**
	 * Writes a part as UTF-8, indented when pretty.
	 */
	public static void saveXML(OMElement element, OutputStream os, boolean pretty)
			throws IOException, XMLStreamException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serialized first and then passed through an identity transform, only to apply the indent
		// setting.
		element.serialize(bytes);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, pretty ? "yes" : "no");
			transformer.transform(new StreamSource(new ByteArrayInputStream(bytes.toByteArray())),
					new StreamResult(os));
		} catch (TransformerException te) {
			throw new IOException(te);
		}
	}

	/**
	 * A part's root element, in the part namespace, with the id of the stored part when it has one.
	 */
	public static OMElement createPart(String name, ObjectId id) {
		OMFactory factory = OMAbstractFactory.getOMFactory();
		OMElement part = factory.createOMElement(name, factory.createOMNamespace(PART_NAMESPACE, "ivml"));
		if (id != null) {
			// No attribute for a null id, so getPartId gives null for such a part.
			part.addAttribute("id", id.toString(), null);
		}
		return part;
	}

	/** The id createPart wrote, or null. */
	public static ObjectId getPartId(OMElement part) {
		String id = part.getAttributeValue(new QName("id"));
		return (id == null) ? null : new ObjectId(id);
	}
}
