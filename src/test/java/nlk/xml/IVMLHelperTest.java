/*
 * Writes the sample map with an Annotations part and a SoupClient to an IVML file, then reads it
 * back with toCXL. The read-back map is checked with CXLImporterTest.assertSampleMap, and each
 * part is reached by name in the reader's secondary readers. A file with an unknown version is
 * expected to fail.
 */
package nlk.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import nlk.annotate.Annotations;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.soup.client.SoupClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IVMLHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapAndPartsSurviveIVML() throws Exception {
		File ivml = folder.newFile("sun.ivml");
		ConceptMap map = CXLImporter.getDecodedMap(CXLImporterTest.sample());
		IVMLHelper.toIVML(ivml, map, new Annotations(new ObjectId("A1")), null, null, new SoupClient(), null, null);

		ResourceReader reader = IVMLHelper.toCXL(ivml, null);
		CXLImporterTest.assertSampleMap((ConceptMap) reader.readObject());
		Hashtable parts = reader.getSecondaryResourceReaders();
		assertEquals(new ObjectId("A1"), ((ResourceReader) parts.get("Annotations")).readResource().getId());
		assertTrue(((ResourceReader) parts.get("soup_client_part")).readObject() instanceof SoupClient);
		// A name with no part in the file gives null from the table.
		assertNull(parts.get("presentation"));
		assertNull(parts.get("DiscussionThreadInfo"));
		// Reading the file back must leave no extra file in the folder; the single entry is
		// sun.ivml.
		assertEquals(1, folder.getRoot().list().length);
	}

	@Test(expected = TransformerException.class)
	public void unknownIVMLVersionIsRefused() throws Exception {
		File ivml = folder.newFile("old.ivml");
		// This is a bare IVML root whose only content is version 0.9.
		Files.write(ivml.toPath(), "<ivml:ivml xmlns:ivml='urn:ivml' version='0.9'/>".getBytes());
		IVMLHelper.toCXL(ivml, null);
	}
}
