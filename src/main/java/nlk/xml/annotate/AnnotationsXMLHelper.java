package nlk.xml.annotate;

import nlk.annotate.Annotations;
import nlk.base.ObjectId;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;

/**
 * The XML of a map's Annotations part: its root element "annotations" carries the part's id.
 */
public class AnnotationsXMLHelper {
	public static OMElement toXML(Annotations part) {
		// The id attribute is left out when the part's id is null.
		return XMLHelper.createPart("annotations", part.getId());
	}

	public static Annotations fromXML(OMElement part) {
		return new Annotations(XMLHelper.getPartId(part));
	}

	/**
	 * The part of the map with the given id; the part holds no more than its own id.
	 */
	public static Annotations fromXML(OMElement part, ObjectId mapId) {
		// Gives the same result as the one-argument form.
		return fromXML(part);
	}
}
