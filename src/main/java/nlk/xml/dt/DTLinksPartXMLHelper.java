package nlk.xml.dt;

import nlk.base.ObjectId;
import nlk.dtclient.DTLinksPart;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;

/**
 * The XML of a map's DTLinksPart part: its root element "dt-links" carries the part's id.
 */
public class DTLinksPartXMLHelper {
	public static OMElement toXML(DTLinksPart part) {
		// The id attribute is left out when the part's id is null.
		return XMLHelper.createPart("dt-links", part.getId());
	}

	public static DTLinksPart fromXML(OMElement part) {
		return new DTLinksPart(XMLHelper.getPartId(part));
	}

	/**
	 * The part of the map with the given id; the part holds no more than its own id.
	 */
	public static DTLinksPart fromXML(OMElement part, ObjectId mapId) {
		// Gives the same result as the one-argument form.
		return fromXML(part);
	}
}
