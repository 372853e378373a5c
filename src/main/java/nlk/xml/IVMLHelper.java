/*
 * Converts between a concept map with its companion parts (annotations, presentations, topical
 * links and soup links) and a single IVML file, in both directions. toIVML writes each part as its
 * own XML file in a temporary folder, runs an XSL stylesheet over cmap.xml, re-serializes the
 * result with a fixed set of namespace prefixes, and escapes newlines inside attribute values into
 * the output file. toCXL runs a chain of stylesheets that upgrade the input and split it into
 * per-part files, decodes each file back into objects, and bundles them into in-memory resource
 * readers. Stylesheets load external documents through MyURIResolver, which maps each href to a
 * file in a given folder, and input XML is parsed through getParsedSource. Every stage first
 * checks the optional progress dialog for an abort, and the temporary folder is deleted in a
 * finally block.
 */
package nlk.xml;

import core.util.CoreProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nlk.annotate.Annotations;
import nlk.base.ConceptMap;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.dtclient.DTLinksPart;
import nlk.mapHistory.MapHistory;
import nlk.presentation.PresentationList;
import nlk.soup.client.SoupClient;
import nlk.xml.annotate.AnnotationsXMLHelper;
import nlk.xml.dt.DTLinksPartXMLHelper;
import nlk.xml.presentation.PresentationXMLHelper;
import nlk.xml.soup.SoupClientXMLHelper;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;
import org.xml.sax.InputSource;

/**
 * Helper class to convert between CXL and IVML.
 */
public class IVMLHelper {

    /**
     * Written in place of each line feed found inside a double-quoted attribute value. XML
     * attribute-value normalization turns a literal newline into a space when the file is read
     * back, but the numeric reference for code point 10 survives as a real newline.
     */
    public static final String ESCAPED_NEW_LINE = "&#10;";

    /**
     * Writes out a set of objects in IVML format.
     * @param out
     * @param map
     * @param annotations
     * @param presentations
     * @param topicalLinks
     * @param soupLinks
     * @param recorder
     * @param dialog
     * @throws java.io.IOException
     * @throws javax.xml.stream.XMLStreamException
     * @throws javax.xml.stream.FactoryConfigurationError
     * @throws nlk.exception.ItemNotFoundXcp
     * @throws java.lang.IllegalArgumentException
     * @throws javax.xml.transform.TransformerFactoryConfigurationError
     * @throws javax.xml.transform.TransformerException
     * @throws org.xml.sax.SAXException
     */
    public static void toIVML(
        File out,
        ConceptMap map,
        Annotations annotations,
        PresentationList presentations,
        DTLinksPart topicalLinks,
        SoupClient soupLinks,
        MapHistory recorder,
        CoreProgressDialog dialog)
        throws
            java.io.IOException,
            javax.xml.stream.XMLStreamException,
            javax.xml.stream.FactoryConfigurationError,
            nlk.exception.ItemNotFoundXcp,
            java.lang.IllegalArgumentException,
            javax.xml.transform.TransformerFactoryConfigurationError,
            javax.xml.transform.TransformerException,
            org.xml.sax.SAXException {

        // Declared outside the try so the finally block can delete whatever folder was made. If
        // out has no parent, getParentFile returns null and File(File, String) then places the
        // folder relative to the working directory.
        File tempDir = null;
        try {
            // The folder is named IVML2CXL in this direction too; getTempDir adds a counter when
            // that name is taken, so two conversions in the same folder get separate directories.
            tempDir = getTempDir("IVML2CXL",out.getParentFile());

            // Collects one timing line per completed stage. The lines are printed after step 2
            // only when nothing has thrown.
            ArrayList instruments = new ArrayList();

            // STEP 1 - Output XML for individual objects
            // ===========================================================
            // The basic idea is to relate the objects back to the CXL Map
            // using a custom URI resolver.
            if ((dialog == null) || (!dialog.checkAbort())) {
                // Each stage is guarded by the same abort test. A null dialog means the work is
                // never cancelled, and a cancelled dialog skips the remaining stages, including
                // the write to out.
                long startTime = System.currentTimeMillis();
                // The map goes through CXLExporter instead of an OMElement. The resulting cmap.xml
                // is the document the stylesheet in step 2 runs on.
                writeOutXMLPart("cmap.xml",tempDir,map);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                // Milliseconds are divided by 1000.0 so the division is in floating point; for
                // example, 1534 ms prints as 1.534 seconds.
                instruments.add("IVMLHelper::toIVML ->         Cmap Part "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                // When annotations is null the element stays null and writeOutXMLPart writes
                // "<empty/>", so annotations.xml exists in the folder either way.
                OMElement omAnnotations = null;
                if (annotations != null) {
                    omAnnotations = AnnotationsXMLHelper.toXML(annotations);
                }
                // A second abort test between building the element and writing it lets a cancel
                // that arrives during toXML skip the file write.
                if ((dialog == null) || (!dialog.checkAbort())) {
                    writeOutXMLPart("annotations.xml",tempDir,omAnnotations);
                }
                long finishTime = System.currentTimeMillis();
                long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->  Annotations Part "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                OMElement omPresentations = null;
                if (presentations != null) {
                    // Unlike the other parts, the presentation conversion also receives the map
                    // and the annotations.
                    omPresentations = PresentationXMLHelper.toXML(presentations,map,annotations);
                }
                if ((dialog == null) || (!dialog.checkAbort())) {
                    writeOutXMLPart("presentations.xml",tempDir,omPresentations);
                }
                long finishTime = System.currentTimeMillis();
                long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML -> Presentation Part "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                OMElement omDTLKPart = null;
                if (topicalLinks != null) {
                    // The topical-link part is written as dt.xml, the same name that toCXL later
                    // produces with ivml2dt.xsl.
                    omDTLKPart = DTLinksPartXMLHelper.toXML(topicalLinks);
                }
                if ((dialog == null) || (!dialog.checkAbort())) {
                    writeOutXMLPart("dt.xml",tempDir,omDTLKPart);
                }
                long finishTime = System.currentTimeMillis();
                long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->           DT Part "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                OMElement omSoup = null;
                if (soupLinks != null) {
                    // The soup part is written as soup.xml, again matching the file name used on
                    // the reading side.
                    omSoup = SoupClientXMLHelper.toXML(soupLinks);
                }
                if ((dialog == null) || (!dialog.checkAbort())) {
                    writeOutXMLPart("soup.xml",tempDir,omSoup);
                }
                long finishTime = System.currentTimeMillis();
                long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->         Soup Part "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                // omRecorder is never assigned, so recorder.xml is always written as "<empty/>"
                // and a file of that name is always present in the folder.
                OMElement omRecorder = null;
                if ((dialog == null) || (!dialog.checkAbort())) {
                    writeOutXMLPart("recorder.xml",tempDir,omRecorder);
                }
            }

            // STEP 2 - Use XSL to convert from CXL to IVML
            // ===========================================================
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                // Intermediate output stays in the temporary folder. Only the last stage writes to
                // the caller's file.
                File ivmlFile = new File(tempDir,"ivml.xml");
                // tempDir is passed as the source folder, so any non-empty href the stylesheet
                // loads is resolved by MyURIResolver to a file of that name written in step 1, for
                // example annotations.xml.
                applyTransform(
                    "/nlk/xml/xslt/cxl2ivml.xsl",
                    new File(tempDir,"cmap.xml"),
                    ivmlFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->      cxl2ivml.xsl "+(executionTime / 1000.0)+" seconds");
                startTime = System.currentTimeMillis();
                File optimizedIvmlFile = new File(tempDir,"optimized-ivml.xml");
                // Re-serializes the transform output so that the root element declares the fixed
                // prefixes and later elements reuse them.
                optimize(ivmlFile,optimizedIvmlFile);
                finishTime = System.currentTimeMillis();
                executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->     optimization2 "+(executionTime / 1000.0)+" seconds");
                startTime = System.currentTimeMillis();
                // The caller's file is written only here, so an abort or an exception in an
                // earlier stage leaves out untouched by this method.
                escapeNewLinesInAttributes(optimizedIvmlFile,out);
                finishTime = System.currentTimeMillis();
                executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toIVML ->  escapingNewLines "+(executionTime / 1000.0)+" seconds");
            }

            // Timing report on standard output. It is printed even when the dialog aborted part
            // way, in which case it lists only the stages that ran.
            System.out.println(
                "========================== IVMLHelper::Instrumentation ====================== ");
            for (int i=0; i < instruments.size();i++) {
                System.out.println((String)instruments.get(i));
            }
            System.out.println(
                "============================================================================= ");
        } finally {
            // STEP 4 - Cleanup
            // ===========================================================
            cleanUpTempFiles(tempDir);
        }
    }

    /**
     * Creates CXL from IVML.
     *
     * IVML is implemented as a set transforms.
     *
     * @param ivmlFile
     * @return 
     * @throws javax.xml.transform.TransformerFactoryConfigurationError
     * @throws javax.xml.transform.TransformerException
     * @throws java.io.IOException
     * @throws javax.xml.stream.XMLStreamException
     * @throws javax.xml.stream.FactoryConfigurationError
     * @throws java.lang.IllegalArgumentException
     * @throws nlk.exception.InvalidParameterXcp
     * @throws nlk.exception.DuplicateElementXcp
     */
    public static ResourceReader toCXL(
        File ivmlFile,
        CoreProgressDialog dialog)
        throws
            javax.xml.transform.TransformerFactoryConfigurationError,
            javax.xml.transform.TransformerException,
            java.io.IOException,
            javax.xml.stream.XMLStreamException,
            javax.xml.stream.FactoryConfigurationError,
            java.lang.IllegalArgumentException,
            nlk.exception.InvalidParameterXcp,
            nlk.exception.DuplicateElementXcp {

        // Stays null when the dialog aborts before the final bundling or when no map was decoded,
        // so callers must handle a null reader.
        ResourceReader resReader = null;

        // Step 1
        // Create Intermediate File
        // ---------------------------
        File tempDir = null;
        try {
            // The temporary folder sits next to the input file. The part file names below match
            // the ones toIVML writes.
            tempDir = getTempDir("IVML2CXL",ivmlFile.getParentFile());
            File ivml17File = new File(tempDir,"ivml17.ivml");
            File cxlFile2 = new File(tempDir,"cmap-step1.xml");
            File cxlFile3 = new File(tempDir,"cmap.xml");
            File topicsFile = new File(tempDir,"dt.xml");
            File soupFile = new File(tempDir,"soup.xml");
            File annotationsFile = new File(tempDir,"annotations.xml");
            File presentationsFile = new File(tempDir,"presentations.xml");
            File recorderFile = new File(tempDir,"recorder.xml");

            // Timing lines, printed after decoding when nothing has thrown.
            ArrayList instruments = new ArrayList();


            // Step 2
            // Split Files
            // ---------------------------
            if ((dialog == null) || (!dialog.checkAbort())) {
                // The first transform is given the input file's own folder, not tempDir, as its
                // source folder, so hrefs loaded by this stylesheet resolve next to the original
                // file.
                long startTime = System.currentTimeMillis();
                // Transform v1.2 IVML to v1.7.
                applyTransform(
                    "/nlk/xml/xslt/ivml-1.2_to_ivml-1.7.xsl",
                    ivmlFile,
                    ivml17File,
                    ivmlFile.getParentFile());
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                // Every later stylesheet reads ivml17.ivml, so this upgrade step must run first.
                // If it is skipped by an abort, the later stages are skipped by the same test.
                instruments.add("IVMLHelper::toCXL -> ivml-1.2_to_ivml-1.7.xsl "+(executionTime / 1000.0)+" seconds");
            }
            // Separate each part of the IVML XML so we can do conversions
            // on the individual parts.
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                // Produces an intermediate map, cmap-step1.xml, which the position-translation
                // pass below turns into the cmap.xml that is decoded in step 3.
                applyTransform(
                    "/nlk/xml/xslt/ivml2cxl.xsl",
                    ivml17File,
                    cxlFile2,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->             ivml2cxl.xsl "+(executionTime / 1000.0)+" seconds");
            }
            // Translate the X and Y locations in the CXL.
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                // Must run after ivml2cxl.xsl because it reads that stylesheet's output file.
                applyTransform(
                    "/nlk/xml/xslt/cxl_pos_translation.xsl",
                    cxlFile2,
                    cxlFile3,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->  cxl_pos_translation.xsl "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                // This and the following part stylesheets each read the upgraded file
                // independently and write one part file. Their relative order does not matter.
                applyTransform(
                    "/nlk/xml/xslt/ivml2dt.xsl",
                    ivml17File,
                    topicsFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->              ivml2dt.xsl "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                applyTransform(
                    "/nlk/xml/xslt/ivml2soup.xsl",
                    ivml17File,
                    soupFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->            ivml2soup.xsl "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                applyTransform(
                    "/nlk/xml/xslt/ivml2annotations.xsl",
                    ivml17File,
                    annotationsFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->     ivml2annotations.xsl "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                applyTransform(
                    "/nlk/xml/xslt/ivml2presentation.xsl",
                    ivml17File,
                    presentationsFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->    ivml2presentation.xsl "+(executionTime / 1000.0)+" seconds");
            }
            if ((dialog == null) || (!dialog.checkAbort())) {
                long startTime = System.currentTimeMillis();
                applyTransform(
                    "/nlk/xml/xslt/ivml2recorder.xsl",
                    ivml17File,
                    recorderFile,
                    tempDir);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                instruments.add("IVMLHelper::toCXL ->        ivml2recorder.xsl "+(executionTime / 1000.0)+" seconds");
            }


            // Step 3
            // Generate Objects from parts
            // ---------------------------
            InputStream is = null;
            // If the map is not decoded, the topical-link and annotation parts below fall back to
            // the fromXML overloads that take no map id.
            ConceptMap cmap = null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // CmapPart
                    is = new FileInputStream(cxlFile3);
                    long startTime = System.currentTimeMillis();
                    // Decodes the final cmap.xml from the stream opened just above.
                    cmap = CXLImporter.getDecodedMap(is);
                    long finishTime = System.currentTimeMillis();
                    long executionTime = (finishTime-startTime);
                    instruments.add("IVMLHelper::toCXL ->             Decoding CXL "+(executionTime / 1000.0)+" seconds");
                }
            } finally {
                // Each part has its own try/finally so the shared stream variable is closed and
                // cleared before the next part reopens it.
                if (is != null) {
                    is.close();
                    is = null;
                }
            }

            DTLinksPart dtLinksPart=null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // DT Part
                    is = new FileInputStream(topicsFile);
                    // The loaded element may be null. In that case dtLinksPart stays null and no
                    // timing line is recorded.
                    OMElement omDiscussionThreadInfoPart = XMLHelper.loadXML(is);
                    if (omDiscussionThreadInfoPart != null) {
                        long startTime = System.currentTimeMillis();
                        // When a map exists, its id is passed along with the element so the
                        // decoded part is built with it.
                        if (cmap != null) {
                            dtLinksPart =
                                DTLinksPartXMLHelper.fromXML(omDiscussionThreadInfoPart,cmap.getId());
                        } else {
                            dtLinksPart =
                                DTLinksPartXMLHelper.fromXML(omDiscussionThreadInfoPart);
                        }
                        long finishTime = System.currentTimeMillis();
                        long executionTime = (finishTime-startTime);
                        instruments.add("IVMLHelper::toCXL ->              Decoding DT "+(executionTime / 1000.0)+" seconds");
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
            SoupClient soup = null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // Soup Part
                    is = new FileInputStream(soupFile);
                    // The soup part is decoded without a map id, whether or not a map exists.
                    OMElement omSoupPart = XMLHelper.loadXML(is);
                    if (omSoupPart != null) {
                        long startTime = System.currentTimeMillis();
                        soup = SoupClientXMLHelper.fromXML(omSoupPart);
                        long finishTime = System.currentTimeMillis();
                        long executionTime = (finishTime-startTime);
                        instruments.add("IVMLHelper::toCXL ->            Decoding Soup "+(executionTime / 1000.0)+" seconds");
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
            Annotations annotations=null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // Annotations Part
                    is = new FileInputStream(annotationsFile);
                    OMElement omAnnotationsPart = XMLHelper.loadXML(is);
                    if (omAnnotationsPart != null) {
                        long startTime = System.currentTimeMillis();
                        if (cmap != null) {
                            // Same map-id rule as the topical-link part above.
                            annotations =
                                AnnotationsXMLHelper.fromXML(omAnnotationsPart, cmap.getId());
                        } else {
                            annotations =
                                AnnotationsXMLHelper.fromXML(omAnnotationsPart);
                        }
                        long finishTime = System.currentTimeMillis();
                        long executionTime = (finishTime-startTime);
                        instruments.add("IVMLHelper::toCXL ->     Decoding Annotations "+(executionTime / 1000.0)+" seconds");
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
            PresentationList presList=null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // presentations Part
                    is = new FileInputStream(presentationsFile);
                    OMElement omPresentationsPart = XMLHelper.loadXML(is);
                    if (omPresentationsPart != null) {
                        long startTime = System.currentTimeMillis();
                        // The result of fromXML is cast to PresentationList, so decoding yields an
                        // object of that type here.
                        presList =
                            (PresentationList) PresentationXMLHelper.fromXML(omPresentationsPart);
                        long finishTime = System.currentTimeMillis();
                        long executionTime = (finishTime-startTime);
                        instruments.add("IVMLHelper::toCXL ->   Decoding Presentations "+(executionTime / 1000.0)+" seconds");
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }

            MapHistory recorder = null;
            try {
                if ((dialog == null) || (!dialog.checkAbort())) {
                    // recorder Part
                    is = new FileInputStream(recorderFile);
                    OMElement omMapHistoryPart = XMLHelper.loadXML(is);
                    if (omMapHistoryPart != null) {
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }

            if ((dialog == null) || (!dialog.checkAbort())) {
                // The bundle is built only around a decoded map. Without one, every other decoded
                // part is dropped and null is returned.
                if (cmap != null) {
                    // The primary reader reports the map's own resource info and returns the map
                    // from readResource and readObject.
                    MyResourceReader cmapRR =
                        new MyResourceReader( cmap.getResourceInfoRef(), cmap );
                    // Secondary readers are keyed by fixed strings. A part that failed to load or
                    // was skipped simply has no entry.
                    Hashtable ht = new Hashtable();
                    if (dtLinksPart != null) {
                        ht.put(
                            "DiscussionThreadInfo",
                            new MyResourceReader(dtLinksPart.getResourceInfoRef(),dtLinksPart));
                    }
                    if (soup != null) {
                        // Soup and presentation readers are built without resource info, so their
                        // getResourceInfo returns null.
                        ht.put("soup_client_part",new MyResourceReader(soup));
                    }
                    if (annotations != null) {
                        ht.put("Annotations",new MyResourceReader(annotations.getResourceInfoRef(),annotations));
                    }
                    if (presList != null) {
                        ht.put("presentation",new MyResourceReader(presList));
                    }
                    if (recorder != null) {
                        ht.put("MapHistory",new MyResourceReader(presList));
                    }
                    // The table is stored as is. Callers reach the parts through
                    // getSecondaryResourceReaders on the returned reader.
                    cmapRR.putSecondaryResourceReaders(ht);

                    resReader = cmapRR;
                }
            }

            System.out.println(
                "========================== IVMLHelper::Instrumentation ====================== ");
            for (int i=0; i < instruments.size();i++) {
                System.out.println((String)instruments.get(i));
            }
            System.out.println(
                "============================================================================= ");
        } finally {
            // Runs whether or not decoding succeeded. The decoded objects are already in memory,
            // so deleting the part files does not affect the result.
            cleanUpTempFiles(tempDir);
        }
        return resReader;
    }



    /**
     * Writes the map as UTF-8 text through CXLExporter, replacing any existing file of that name.
     */
    private static void writeOutXMLPart(
        String fileName,
        File tempDir,
        ConceptMap cmapPart)
        throws java.io.IOException,
               org.xml.sax.SAXException {

        FileOutputStream fo = null;
        OutputStreamWriter w = null;

        // Open file
        File f = new File(tempDir,fileName);
        try {
            fo = new FileOutputStream(f);
            w = new OutputStreamWriter(fo,"UTF-8");

            CXLExporter.writeEncodedMap(cmapPart,w);
        } finally {
            // Cleanup
            if (w != null) {
                // Flushing before closing makes buffered characters reach the file stream. Closing
                // the writer also closes fo, and the second close below has no further effect.
                w.flush();
                w.close();
            }
            if (fo != null) {
                // Covers the case where the writer was never created, for example if constructing
                // the OutputStreamWriter threw.
                fo.close();
            }
        }
    }


    /**
     * Writes the given text as UTF-8. A null string still creates the file, but leaves it empty.
     */
    private static void writeOutXMLPart(
        String fileName,
        File tempDir,
        String xml)
        throws java.io.IOException {

        FileOutputStream fo = null;
        OutputStreamWriter w = null;

        // Open file
        File returnFile = new File(tempDir,fileName);
        try {
            fo = new FileOutputStream(returnFile);
            w = new OutputStreamWriter(fo,"UTF-8");

            if (xml != null) {
                w.write(xml);
            }
        } finally {
            // Cleanup
            if (w != null) {
                w.flush();
                w.close();
            }
            if (fo != null) {
                fo.close();
            }
        }
    }



    /**
     * Writes an OMElement part through XMLHelper. A null part is replaced by the text "<empty/>",
     * so the file always holds a one-element document that later parsing can read.
     */
    private static void writeOutXMLPart(
        String fileName,
        File tempDir,
        OMElement omPart)
        throws
            java.io.IOException,
            javax.xml.stream.XMLStreamException,
            javax.xml.stream.FactoryConfigurationError {

        if (omPart == null) {
            writeOutXMLPart(fileName,tempDir,"<empty/>");
            return;
        }

        FileOutputStream fo = null;

        // Open file
        File returnFile = new File(tempDir,fileName);
        try {
            fo = new FileOutputStream(returnFile);
            XMLHelper.saveXML(omPart,fo,true);
        } finally {
            // Cleanup
            if (fo != null) {
                fo.close();
            }
        }
    }

    /**
     * Tries the folder name .temp plus name first, then appends 0, 1, 2 and so on until a name is
     * free. For example, if .tempIVML2CXL and .tempIVML2CXL0 both exist, the folder .tempIVML2CXL1
     * is created and returned.
     */
    private static File getTempDir(String name, File parentDir) {
        File dir = new File(parentDir,".temp"+name);
        int i=0;
        while (dir.exists()) {
            dir = new File(parentDir,".temp"+name+i);
            i++;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * Accepts null or a missing folder and then does nothing. Only entries directly inside are
     * deleted, and File.delete on the folder succeeds only once it is empty.
     */
    private static void cleanUpTempFiles(File tempDir) {
        if ((tempDir != null) && (tempDir.exists()) && (tempDir.isDirectory())) {
            System.out.println(
                "IVMLMod::cleanUpTempFiles deleting temporary files");
            File files[] = tempDir.listFiles();
            for (int i=0; i < files.length; i++) {
                files[i].delete();
            }
            tempDir.delete();
        }
    }

    /**
     * Wraps the stream without parsing it. applyTransform uses this to read the stylesheet itself.
     */
    private static Source getSource(InputStream is) throws java.io.IOException {
        return new StreamSource(is);
    }

    /**
     * Transform output goes straight to the given stream.
     */
    private static Result getResult(OutputStream out)
        throws java.io.IOException {
        return new StreamResult(out);
    }

    /**
     * Builds a SAXSource on a namespace-aware SAX parser with external general entities, external
     * parameter entities and external DTD loading turned off. Both transform inputs and documents
     * loaded through MyURIResolver are parsed this way, and configuration failures are rethrown as
     * TransformerException so callers deal with one exception type.
     */
    private static Source getParsedSource(InputSource input)
        throws javax.xml.transform.TransformerException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // setFeature throws a SAXException subtype on a parser that does not recognize a
            // feature name. That exception reaches the catch below and becomes a
            // TransformerException.
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return new SAXSource(spf.newSAXParser().getXMLReader(), input);
        } catch (ParserConfigurationException e) {
            throw new javax.xml.transform.TransformerException(e);
        } catch (org.xml.sax.SAXException e) {
            throw new javax.xml.transform.TransformerException(e);
        }
    }

    /**
     * Applies one classpath stylesheet to inFile and writes the result to outFile, replacing it.
     * When sourceFolder is given, hrefs the stylesheet loads are resolved as files in that folder.
     */
    private static void applyTransform(
        String xslPath,
        File inFile,
        File outFile,
        File sourceFolder)
        throws java.io.IOException,
        javax.xml.transform.TransformerFactoryConfigurationError,
        javax.xml.transform.TransformerException {

        FileInputStream in = null;
        FileOutputStream out = null;
        InputStream xsl = null;

        try {
            // A path starting with "/" is looked up from the classpath root. getResourceAsStream
            // returns null when no such resource exists.
            xsl = IVMLHelper.class.getResourceAsStream(xslPath);
            Source xslt = getSource(xsl);

            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            // The input document goes through the configured SAX parser, while the stylesheet is
            // read through a plain StreamSource.
            Source source = getParsedSource(new InputSource(in));
            Result dest = getResult(out);

            // A new factory and transformer are built on every call, so no parameters or resolver
            // carry over between transforms.
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xslt);
            if (sourceFolder != null) {
                // The input file is also handed to the resolver, which returns it for an empty
                // href.
                transformer.setURIResolver(new MyURIResolver(sourceFolder,inFile));
            }
            transformer.transform(source, dest);
        } finally {
            // All three streams are closed even if the transform throws. A partly written outFile
            // is left in place.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (xsl != null) {
                xsl.close();
            }
        }
    }


    /**
     * Copies a document event by event with StAX so that the root element declares six fixed
     * namespaces, and every later element and attribute takes the prefix the writer has bound for
     * its namespace URI. Namespace declarations whose URI already has a prefix are dropped, and
     * clashing prefixes get a numeric suffix. Only start and end elements, character data, entity
     * references and processing instructions are copied, so comments and the source's own document
     * declaration do not appear in the output.
     */
    private static void optimize(File inFile, File outFile)
        throws
            java.io.IOException,
            javax.xml.stream.XMLStreamException,
            javax.xml.stream.FactoryConfigurationError {

        FileInputStream in = null;
        FileOutputStream out = null;
        XMLEventReader reader = null;
        XMLEventWriter writer = null;
        XMLEventFactory events = XMLEventFactory.newInstance();
        try {
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            reader = XMLInputFactory.newInstance().createXMLEventReader(in);
            writer = XMLOutputFactory.newInstance().createXMLEventWriter(out,"UTF-8");

            // setDefaultNamespace and setPrefix only bind names in the writer's namespace context
            // so that getPrefix can find them. The xmlns declarations themselves are emitted by
            // the namespace events added to the root element below.
            writer.setDefaultNamespace("http://cmap.ihmc.us/xml/cmap/");
            writer.setPrefix("cxl","http://cmap.ihmc.us/xml/cmap/");
            writer.setPrefix("ivml","urn:ivml");
            writer.setPrefix("dcterms","http://purl.org/dc/terms/");
            writer.setPrefix("dc","http://purl.org/dc/elements/1.1/");
            writer.setPrefix("vcard","http://www.w3.org/2001/vcard-rdf/3.0#");

            // The writer emits its own UTF-8 declaration. The reader's start-document event is
            // never copied, because only the event types tested in the loop are written.
            writer.add(events.createStartDocument("UTF-8","1.0"));

            // Ensures the fixed namespace declarations go only on the first start element, the
            // root.
            boolean firstTime = true;

            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();

                    ArrayList namespaces = new ArrayList();
                    if (firstTime) {
                        namespaces.add(events.createNamespace("http://cmap.ihmc.us/xml/cmap/"));
                        namespaces.add(events.createNamespace("cxl","http://cmap.ihmc.us/xml/cmap/"));
                        namespaces.add(events.createNamespace("ivml","urn:ivml"));
                        namespaces.add(events.createNamespace("dcterms","http://purl.org/dc/terms/"));
                        namespaces.add(events.createNamespace("dc","http://purl.org/dc/elements/1.1/"));
                        namespaces.add(events.createNamespace("vcard","http://www.w3.org/2001/vcard-rdf/3.0#"));
                        firstTime = false;
                    }
                    // Each declaration on the source element is kept only when its URI has no
                    // prefix in the writer yet. A source prefix that is already bound to another
                    // URI gets a counter appended; for example, if "a" is taken, the loop tries
                    // "a0", then "a1", until one is free. It then binds that prefix and declares
                    // it on this element.
                    Iterator it = startElement.getNamespaces();
                    while (it.hasNext()) {
                        Namespace n = (Namespace)it.next();
                        String prefix = n.getPrefix();
                        String namespaceURI = n.getNamespaceURI();
                        if (writer.getPrefix(namespaceURI) == null) {
                            String newPrefix = prefix;
                            String current = writer.getNamespaceContext().getNamespaceURI(prefix);
                            int i=0;
                            while (current != null) {
                                newPrefix = prefix+i;
                                i++;
                                current =
                                    writer.getNamespaceContext().getNamespaceURI(newPrefix);
                            }
                            writer.setPrefix(newPrefix,namespaceURI);
                            namespaces.add(events.createNamespace(newPrefix, namespaceURI));
                        }
                    }


                    // Namespaced attributes take the writer's prefix for their URI, falling back
                    // to "cxl" when the writer has none. Attributes with no namespace are copied
                    // without a prefix.
                    ArrayList attributes = new ArrayList();
                    it = startElement.getAttributes();
                    while (it.hasNext()) {
                        Attribute attribute = (Attribute)it.next();
                        String attributeValue = attribute.getValue();
                        String attributeName = attribute.getName().getLocalPart();
                        String namespaceURI = attribute.getName().getNamespaceURI();
                        if ((namespaceURI != null) && (namespaceURI.length() > 0)) {
                            // The namespace isn't empty.  We are going to assume
                            // that certain namespaces already exist.
                            String prefix = writer.getPrefix(namespaceURI);
                            if ((prefix == null) || (prefix.length() <= 0)){
                                prefix = "cxl";
                            }
                            attributes.add(
                                events.createAttribute(
                                    prefix,
                                    namespaceURI,
                                    attributeName,
                                    attributeValue));
                        } else {
                            attributes.add(
                                events.createAttribute(
                                    attributeName,
                                    attributeValue));
                        }
                    }
                    // The element's original prefix is discarded. Instead the prefix the writer
                    // currently maps to the element's namespace URI is used, together with the
                    // attributes and declarations gathered above.
                    writer.add(
                        events.createStartElement(
                            writer.getPrefix(startElement.getName().getNamespaceURI()),
                            startElement.getName().getNamespaceURI(),
                            startElement.getName().getLocalPart(),
                            attributes.iterator(),
                            namespaces.iterator()));
                } else if (event.isEndElement()) {
                    EndElement endElement = event.asEndElement();
                    // End elements use the same prefix lookup as start elements, so the closing
                    // tag uses the same prefix as its opening tag.
                    writer.add(
                        events.createEndElement(
                            writer.getPrefix(endElement.getName().getNamespaceURI()),
                            endElement.getName().getNamespaceURI(),
                            endElement.getName().getLocalPart()));
                } else if (event.isCharacters()) {
                    // Character events also include CDATA and whitespace events, so these are
                    // copied as well.
                    writer.add(event.asCharacters());
                } else if (event.isEntityReference()) {
                    writer.add(event);
                } else if (event.isProcessingInstruction()) {
                    writer.add(event);
                }
            }
            writer.add(events.createEndDocument());
            writer.close();
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (out != null) {
                out.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (in != null) {
                in.close();
            }
        }

    }

    /**
     * Resolves every non-empty href to a file of that exact name under baseDir, ignoring the base
     * argument. An empty href is resolved to baseFile. For example, with baseDir set to the
     * temporary folder, an href of soup.xml is read from soup.xml inside that folder.
     */
    static class MyURIResolver implements javax.xml.transform.URIResolver {

        /**
         * Both fields are set only by the constructor.
         */
        private File baseDir;
        private File baseFile;

        public MyURIResolver(File baseDir, File baseFile) {
            this.baseDir = baseDir;
            this.baseFile = baseFile;
        }

        public javax.xml.transform.Source resolve(String href, String base)
            throws javax.xml.transform.TransformerException {

            Source s = null;
            File f = null;
            if ((href != null) && (href.length() > 0)) {
                f = new File(baseDir,href);
            } else {
                f = baseFile;
            }
            // The InputSource carries the file's URI rather than an open stream, so the parser
            // opens the file itself. The document goes through the same parser settings as the
            // transform input.
            s = getParsedSource(new InputSource(f.toURI().toString()));
            return s;
        }
    }

    /**
     * Opens both files as UTF-8 and delegates to the reader/writer overload. newFile is replaced
     * if it exists.
     */
    public static void escapeNewLinesInAttributes(
        File original,
        File newFile)
        throws java.io.IOException {

        FileInputStream oIn = null;
        FileOutputStream oOut = null;
        InputStreamReader oRd = null;
        OutputStreamWriter oWr = null;
        try {
            oIn = new FileInputStream(original);
            oOut = new FileOutputStream(newFile);
            oRd = new InputStreamReader(oIn,"UTF-8");
            oWr = new OutputStreamWriter(oOut,"UTF-8");
            escapeNewLinesInAttributes(oRd,oWr);
        } finally {
            if (oWr != null) {
                // The writer is closed before its underlying stream so that buffered characters
                // are flushed into oOut first.
                oWr.close();
            }
            if (oOut != null) {
                oOut.close();
            }
            if (oRd != null) {
                oRd.close();
            }
            if (oIn != null) {
                oIn.close();
            }
        }
    }

    public static void escapeNewLinesInAttributes(
        InputStreamReader inRd,
        OutputStreamWriter outWr)
        throws java.io.IOException {

        // Single pass over the serialized text, tracking only whether we are inside a tag and
        // inside a double-quoted value. For example, <a b="x\ny"> comes out as <a b="x&#10;y">,
        // while newlines in text content or between attributes pass through unchanged. Only '"'
        // toggles the literal state, so a newline in a single-quoted value is copied as is.
        boolean inStartTag = false;
        // Both flags start false, so newlines before the first '<' are always copied as they are.
        boolean inLiteral = false;
        // read the current character
        int i = inRd.read();
        while (i >= 0) {
            // Works on UTF-16 units. Only ASCII characters are tested, so halves of a surrogate
            // pair are copied unchanged.
            char c = (char)i;
            // A quote toggles the literal state only inside a tag. Quotes in text content are
            // ignored.
            if ((c == '"') && (inStartTag)) {
                inLiteral = !inLiteral;
            } else if (c == '<') {
                // Any '<' starts tag state, including end tags, comments and processing
                // instructions, and resets the literal flag.
                inStartTag = true;
                inLiteral = false; //just in case
            } else if (c == '>') {
                // '>' leaves tag state, so the next quote in text content cannot start a literal.
                inStartTag = false;
                inLiteral = false;
            }

            if ((c == '\n') && (inStartTag) && (inLiteral)) {
                // Writes all five characters of the reference in place of the single newline.
                outWr.write(ESCAPED_NEW_LINE,0,ESCAPED_NEW_LINE.length());
            } else {
                outWr.write(c);
            }
            // read returns -1 at end of input, which ends the loop. The writer is neither flushed
            // nor closed here, so the caller must do that.
            i = inRd.read();
        }
    }


    /**
     * Read-only ResourceReader over an object that is already decoded and held in memory.
     * readResource and readObject return the wrapped object, while the URL and token id are null,
     * the length is 0, byte reads return 0, and setURLString, readResource(String) and
     * closeResource do nothing. It also keeps a key/value cache and a table of secondary readers
     * that the caller fills.
     */
    static class MyResourceReader implements ResourceReader {
        private ResourceInfo _ri = null;
        private Object _resource = null;
        private Hashtable _resourceReaders = null;
        /**
         * Filled only through put. As a Hashtable it throws NullPointerException on a null key or
         * value.
         */
        private Hashtable _objectCache = new Hashtable();

        /**
         * Leaves the resource info null until setResourceInfoRef is called.
         */
        MyResourceReader(Object obj) {
            _resource = obj;
        }

        MyResourceReader(ResourceInfo ri, Object obj) {
            _ri = ri;
            _resource = obj;
        }

        /**
         * Returns null for an id that was never put.
         */
        public Object get(Object id) {
            return _objectCache.get(id);
        }

        /**
         * Keeps a reference to the caller's table itself, so later changes to that table are
         * visible through getSecondaryResourceReaders.
         */
        public void putSecondaryResourceReaders(Hashtable hashtable) {
            _resourceReaders = hashtable;
        }

        /**
         * Returns the value previously stored under the key, or null if there was none.
         */
        public Object put(Object key, Serializable obj) {
            return _objectCache.put(key,obj);
        }

        public nlk.base.ObjectId getTokenId() {
            return null;
        }

        public void setURLString(String urlString) {
        }

        public void setResourceInfoRef(nlk.base.ResourceInfo resourceInfo) {
            _ri = resourceInfo;
        }

        public java.net.URL getURLToResource() throws java.net.MalformedURLException {
            return null;
        }

        public long getResourceLength() throws nlk.exception.resio.ResioXcp {
            return 0;
        }

        public nlk.base.ResourceInfo getResourceInfo() {
            return _ri;
        }

        public Hashtable getSecondaryResourceReaders() {
            return _resourceReaders;
        }

        public void readResource(String destinationUrl) throws java.io.IOException,
                                                               nlk.exception.resio.ResioXcp {
        }

        public nlk.base.Resource readResource() throws java.io.IOException,
                                                       nlk.exception.resio.ResioXcp {
            // The cast throws ClassCastException when the wrapped object is not a Resource.
            // readObject below returns the same object without a cast.
            return (Resource)_resource;
        }

        public int readResourceBytes(byte[] buffer, int offset, int length) throws nlk.exception.resio.ResioXcp,
                                                                     java.io.IOException {
            return 0;
        }

        public void closeResource() {
        }

        public Object readObject() throws java.io.IOException,
                                          nlk.exception.resio.ResioXcp {
            // Returns the wrapped object as given to the constructor, for example the decoded map
            // or presentation list.
            return _resource;
        }
    }

}
