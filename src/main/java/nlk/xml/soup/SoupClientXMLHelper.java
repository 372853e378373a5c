package nlk.xml.soup;

import nlk.soup.client.SoupClient;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;

/**
 * The XML of a map's soup links: the root element "soup-client".
 */
public class SoupClientXMLHelper {
	public static OMElement toXML(SoupClient soupClient) {
		// No id is written; fromXML builds a new SoupClient whatever the element holds.
		return XMLHelper.createPart("soup-client", null);
	}

	public static SoupClient fromXML(OMElement part) {
		return new SoupClient();
	}
}
