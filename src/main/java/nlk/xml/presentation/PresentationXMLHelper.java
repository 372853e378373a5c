package nlk.xml.presentation;

import nlk.annotate.Annotations;
import nlk.base.ConceptMap;
import nlk.presentation.PresentationList;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;

/**
 * The XML of a map's presentations: the root element "presentations".
 */
public class PresentationXMLHelper {
	/**
	 * @param map and annotations the presentations show; the list holds nothing of them
	 */
	public static OMElement toXML(PresentationList presentations, ConceptMap map,
			Annotations annotations) {
		// Written with no id and no content; reading it back gives a new list, whatever the
		// element holds.
		return XMLHelper.createPart("presentations", null);
	}

	public static Object fromXML(OMElement part) {
		// A new list, whatever the element holds.
		return new PresentationList();
	}
}
