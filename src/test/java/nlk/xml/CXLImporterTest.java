package nlk.xml;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LocalStyleInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.util.CMapCreationHelper;

import org.junit.Test;
import org.xml.sax.SAXException;

public class CXLImporterTest {
	static InputStream sample() {
		return CXLImporterTest.class.getResourceAsStream("sample.cxl");
	}

	static GraphicalEntity entity(Vector entities, String id) {
		for (Object ge : entities) {
			if (((GraphicalEntity) ge).getId().equals(new ObjectId(id))) {
				return (GraphicalEntity) ge;
			}
		}
		throw new AssertionError("no entity " + id);
	}

	/** Checks that the map holds every part of sample.cxl. */
	static void assertSampleMap(ConceptMap map) {
		ResourceInfo ri = map.getResourceInfoRef();
		assertEquals("Sun map", ri.getResourceName());
		assertEquals("Ann", ri.getResourceCreator());
		assertEquals("ann@example.org", ri.get("creatorEmail"));
		assertEquals(Arrays.asList("sun", "light"), ri.getKeywords());
		assertEquals(Instant.parse("2024-01-02T10:20:30Z").toEpochMilli(), ri.getTimeResourceAddedRef().getTime());
		assertEquals(new Locale("en", "US"), ri.getLocale());
		assertEquals(new ObjectId("S1"), ri.getCachedServerId());
		assertEquals(new ObjectId("R1"), map.getId());

		GraphicalConceptMap gcm = map.getGraphicalConceptMapRef();
		assertEquals(new Rectangle(0, 0, 800, 600), gcm.getBounds(null));
		GraphicalNode sun = (GraphicalNode) entity(gcm.getConcepts(), "c1");
		GraphicalNode light = (GraphicalNode) entity(gcm.getConcepts(), "c2");
		assertEquals("Sun", sun.getNodeLabel());
		assertEquals("Light", light.getNodeLabel());
		assertSame(sun, light.getParentNode());
		assertEquals(new Point(100, 50), sun.getBounds(null).getLocation());
		assertEquals("emits", ((GraphicalNode) entity(gcm.getLinkingPhrases(), "lp1")).getNodeLabel());

		HashSet links = new HashSet();
		for (Object gc : gcm.getConnections()) {
			links.add(((GraphicalConnection) gc).getFirstGraphicalNodeRef().getId() + ">"
					+ ((GraphicalConnection) gc).getSecondGraphicalNodeRef().getId());
		}
		assertEquals(new HashSet(Arrays.asList("c1>lp1", "lp1>c2")), links);
		GraphicalConnection k1 = (GraphicalConnection) entity(gcm.getConnections(), "k1");
		assertEquals(Arrays.asList(new ExtPoint(150, 60)), k1.getControlPoints());
		assertEquals(1, k1.getStyleSheet().get("nlk.base.graphicalconnection.direction"));

		GraphicalResourceGroup group = (GraphicalResourceGroup) sun.getResourceGroups().firstElement();
		assertEquals("rg:image", group.getIconName());
		assertEquals("http://example.org/sun.png", ((GraphicalResourceLink) entity(group.getResourceLinks(), "r1")).getURL());
		GraphicalResourceLink notes = (GraphicalResourceLink) entity(group.getResourceLinks(), "r2");
		assertEquals("Notes", notes.getResourceLinkRef().getResourceName());
		assertEquals(new ResourceReference(new ObjectId("S1"), new ObjectId("F1"), new ObjectId("R2")),
				notes.getResourceLinkRef().getResourceReferenceRef());

		StyleSheet own = sun.getStyleSheet();
		assertEquals(1, own.get("nlk.base.graphicalconcept.text.font.style"));
		assertEquals(2, ((ExtIcon) own.get("nlk.base.graphicalconcept.background.bitmap")).getIconWidth());
		LocalStyleInfo run = (LocalStyleInfo) sun.getLocalStyles().firstElement();
		assertEquals(TextAttribute.POSTURE_OBLIQUE, run._value);
		assertEquals(2, run._endIndex);
		StyleSheet blue = own.getParent();
		assertEquals("Blue", blue.getName());
		assertSame(blue, gcm.getDefaultNamedStyleSheet());
		assertEquals(new ExtColor(0, 0, 255), blue.get("nlk.base.graphicalconcept.background.color"));
		assertEquals(14, gcm.getStyleSheet().get("nlk.base.graphicalconcept.text.font.size"));
	}

	@Test
	public void importsEveryPartOfTheDocument() {
		assertSampleMap(CXLImporter.getDecodedMap(sample()));
		assertEquals("Sun map", CXLImporter.getDecodedResourceInfo(sample()).getResourceName());
	}

	@Test
	public void valuesXMLCannotHoldAreMarkedAndReadBack() throws Exception {
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap(null, null, null, null, -1, -1, null, null, null,
				null, null);
		for (String label : new String[] {"bell\u0007", "{b64}plain", "100"}) {
			CMapCreationHelper.addConcept(gcm, new ObjectId(label.substring(0, 3)), null, label, null, null, null,
					null, null, null, null, 0, 0, -1, -1, null, false, null, null);
		}
		StringWriter cxl = new StringWriter();
		CXLExporter.writeEncodedMap(gcm.getConceptMapRef(), cxl);
		assertTrue(cxl.toString().contains("label=\"100\""));
		Vector read = CXLImporter.getDecodedMapWithXcp(new ByteArrayInputStream(cxl.toString().getBytes("UTF-8")))
				.getGraphicalConceptMapRef().getConcepts();
		assertEquals("bell\u0007", ((GraphicalNode) entity(read, "bel")).getNodeLabel());
		assertEquals("{b64}plain", ((GraphicalNode) entity(read, "{b6")).getNodeLabel());
	}

	@Test
	public void extraPropertiesReadValuesButMakeNoObjects() {
		String size = "<java><int>12</int></java>", made = "<java><object class='java.util.Date'/></java>";
		String cxl = "<cmap><map><concept-list><concept id='a' label='A'/></concept-list><extra-properties-list>"
				+ "<properties-list id='a'><property key='size' value='" + size.replace("<", "&lt;") + "'/><property key='made' value=\""
				+ made.replace("<", "&lt;") + "\"/></properties-list></extra-properties-list></map></cmap>";
		Hashtable extra = entity(CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes()))
				.getGraphicalConceptMapRef().getConcepts(), "a").getExtraInfo();
		assertEquals(12, extra.get("size"));
		assertEquals(made, extra.get("made"));
	}

	@Test
	public void malformedDocumentGivesItsError() throws Exception {
		byte[] cxl = "<cmap><map></cmap>".getBytes();
		assertNull(CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl)));
		try {
			CXLImporter.getDecodedMapWithXcp(new ByteArrayInputStream(cxl));
			fail();
		} catch (SAXException expected) {
		}
	}
}
