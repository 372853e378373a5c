package nlk.xml;

import com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl;

import java.awt.font.TextAttribute;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LocalStyleInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.util.CMapCreationHelper;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.util.Base64;
import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CXLImporter {
	/**
	 * Separates the number from its unit in the extent text, so "2048 bytes" yields 2048 in
	 * generateResourceInfo.
	 */
	public static final String SIZE_UNITS_DELIMITER = " ";

	/**
	 * Set up in the constructor; it stays null if parser configuration fails, because those
	 * failures are only printed.
	 */
	protected Digester _d = null;
	protected ConceptMap _cmap = null;
	protected InputStream _inputStream = null;
	/**
	 * Map-level values from the map element, plus the extra property table whose id matches the
	 * resource id.
	 */
	protected MapInfo _mi = new MapInfo();
	/**
	 * Resource metadata gathered from res-meta elements and turned into a ResourceInfo by
	 * generateResourceInfo.
	 */
	protected MetaInfo _meta = new MetaInfo();
	/**
	 * Concepts keyed by ObjectId, filled by addConcept and addConceptAppearance in either order,
	 * since both create the NodeInfo when it is missing.
	 */
	protected Hashtable _concepts = new Hashtable(11);
	/**
	 * Linking phrases are kept apart from concepts; addNodeAppearance tells the two tables apart
	 * by identity to choose the style type.
	 */
	protected Hashtable _linkingPhrases = new Hashtable(11);
	protected Hashtable _connections = new Hashtable(11);
	/**
	 * Resource groups in document order, held in a Vector because the XML gives groups no id to
	 * key them by.
	 */
	protected Vector _resourceGroups = new Vector(11);
	/**
	 * Every resource link by id, used by appearances and extra properties; which group a link
	 * belongs to comes from _vResourceLinks instead.
	 */
	protected Hashtable _resourceLinks = new Hashtable(11);
	/**
	 * All style sheet infos by id, including the private sheets made for each node, connection and
	 * resource link appearance, so the image loop in fixUpReferences and the parent lookups in
	 * StyleSheetInfo.getStyleSheet reach them all.
	 */
	protected Hashtable _styleSheets = new Hashtable(11);
	/**
	 * Image entries by id, shared between style references and image elements, so whichever comes
	 * first creates the entry and the other finds it.
	 */
	protected Hashtable _images = new Hashtable(5);
	/**
	 * Plain extra property tables by owner id, matched to the map, nodes, connections or links in
	 * fixUpReferences.
	 */
	protected Hashtable _htExtraProps = new Hashtable(5);
	/**
	 * Graphical property tables by owner id; these also carry style sheet group entries and the
	 * user-set size flag, which fixUpReferences takes out before attaching the rest.
	 */
	protected Hashtable _htExtraGProps = new Hashtable(5);
	/**
	 * Groups built from the map's StyleSheetGroup_ graphical properties, added to the map at the
	 * end of generateConceptMap.
	 */
	protected Vector _vStyleSheetGroups = new Vector(2);
	/**
	 * Pending styles from the children of one style-sheet element; addStyleSheet takes this table
	 * and starts a new one.
	 */
	protected Hashtable _htStyles = new Hashtable(23);
	/**
	 * Pending localized styles from localized-style elements, handed to the enclosing node
	 * appearance when it ends.
	 */
	protected Vector _vLocalStyles = new Vector(11);
	/**
	 * Pending control points, handed to the enclosing connection appearance when it ends.
	 */
	protected Vector _vConnectionCtrlPts = new Vector(2);
	/**
	 * Pending resource links, handed to the enclosing resource group when it ends.
	 */
	protected Vector _vResourceLinks = new Vector(5);
	/**
	 * Pending key/value pairs, handed to the enclosing extra or extra graphical property list when
	 * it ends.
	 */
	protected Hashtable _htProperties = new Hashtable(5);
	
	/**
	 * Builds a namespace-aware parser that skips external entities and external DTDs, wraps it in
	 * a Digester with this importer on top of the stack, then registers the rules. Nothing is
	 * parsed until readCXL.
	 */
	public CXLImporter (InputStream inputStream) {
		_inputStream = inputStream;
		SAXParserFactory spf = SAXParserFactoryImpl.newInstance();
		spf.setNamespaceAware(true); // rules match local names, so prefixed metadata (dc:title) is read
		try {
			// do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			_d = new Digester(sp);
			_d.setValidating(false);
			// Call-method rules invoke their method on the top stack object, so pushing this
			// routes every matched element to the setters below.
			_d.push(this);
			addRules();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException sxe) {
			sxe.printStackTrace();
		}
	}

	/**
	 * Each call builds a fresh importer, since the tables and pending fields keep state from one
	 * parse.
	 */
	public static ConceptMap getDecodedMap(InputStream inputStream) {
		CXLImporter importer = new CXLImporter(inputStream);
		return importer.getDecodedMap();
	}

	/**
	 * Like getDecodedMap, but read and parse errors reach the caller instead of being printed and
	 * turned into null.
	 */
	public static ConceptMap getDecodedMapWithXcp(InputStream inputStream) throws IOException, SAXException {
		CXLImporter importer = new CXLImporter(inputStream);
		return importer.getDecodedMapWithXcp();
	}

	/**
	 * Builds a fresh importer and returns only the stream's metadata.
	 */
	public static ResourceInfo getDecodedResourceInfo(InputStream inputStream) {
		CXLImporter importer = new CXLImporter(inputStream);
		return importer.getDecodedResourceInfo();
	}

	/**
	 * Runs the same parse and fixUpReferences as the map path but builds only metadata; any read,
	 * parse or missing-data error is printed and gives null.
	 */
	public ResourceInfo getDecodedResourceInfo() {
		ResourceInfo ri = null;
		try {
			readCXL();
			fixUpReferences();
			ri = generateResourceInfo();
		} catch (IOException ioe) {
			System.out.println("Error reading input file:" + ioe.getMessage());
		} catch (SAXException sxe) {
			System.out.println("Error parsing input file:" + sxe.getMessage());
		} catch (InvalidParameterXcp ipx) {
			System.out.println("Error missing data in input file:" + ipx.getMessage());
		}		
		return ri;
	}

	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/**
	 * Generate a resource info.
	 */
	protected ResourceInfo generateResourceInfo() throws InvalidParameterXcp {
		// Starts from the map MIME type; the format text from res-meta replaces it only when
		// MIMEType accepts it.
		MIMEType mtRes = CMapCreationHelper.CmapMIMEType;
		if (_meta.mimetype != null) {
			try {
				mtRes = new MIMEType(_meta.mimetype);
			} catch (InvalidParameterXcp ipx) {
				// a format that is no MIME type leaves the map's type
			}
		}
		// Missing title, description, owner and creator names get defaults here, because the
		// ResourceInfo constructor takes all of them.
		if (_meta.title == null) {
			_meta.title = "Untitled";
		}
		if (_meta.description == null) {
			_meta.description = "";
		}
		if (_meta.owner_name == null) {
			_meta.owner_name = "";
		}
		if (_meta.creator_name == null) {
			_meta.creator_name = "";
		}
		ResourceInfo ri = new ResourceInfo(_meta.title, _meta.description, _meta.owner_name, _meta.creator_name, mtRes);
		ri.setResourceOwnerInfo(_meta.owner_name, _meta.owner_email, _meta.owner_org);
		ri.setResourceCreatorInfo(_meta.creator_name, _meta.creator_email, _meta.creator_org);
		ri.setResourceAuthorInfo(_meta.author_name, _meta.author_email, _meta.author_org);
		if (_meta.otherTypeInfo != null) {
			ri.setResourceOtherTypeInfo(_meta.otherTypeInfo);
		}
		// rid, sid and pid are set only by setSource, and only when the source text did not hold
		// the default marker for that part.
		if (_meta.rid != null) {
			ri.setNewResourceId(_meta.rid);
		}
		if (_meta.sid != null) {
			ri.cacheServerId(_meta.sid);
		}
		if (_meta.pid != null) {
			ri.cacheProjectId(_meta.pid);
		}
		if (_meta.keywords != null) {
			ri.setKeywords(_meta.keywords);
		}
		// With no modified date, the resource's added date is taken as its modified date too.
		if (_meta.dateCreated != null) {
			ri.setTimeResourceAddedRef(_meta.dateCreated);
		} else {
			ri.setTimeResourceAddedRef(new ExtDate());
		}
		if (_meta.dateModified != null) {
			ri.setTimeResourceModifiedRef(_meta.dateModified);
		} else {
			ri.setTimeResourceModifiedRef(ri.getTimeResourceAddedRef());
		}
		// Language and country come from setResLanguage, which splits a tag such as en-US at the
		// hyphen.
		if (_meta.language != null) {
			Locale locale = null;
			if (_meta.country != null) {
				locale = new Locale(_meta.language, _meta.country);
			} else {
				locale = new Locale(_meta.language);
			}
			ri.setLocale(locale);
		}
		// The size counts only when a number comes before the first space: "2048 bytes" gives
		// 2048, while "2048" alone or text that starts with a space keeps -1.
		if ((_meta.sizeBytesStr != null) && (_meta.sizeBytesStr.length() > 0)) {
			long lValue = -1;
			int ind = _meta.sizeBytesStr.indexOf(SIZE_UNITS_DELIMITER); // " "
			if (ind > 0) {
				String szValue = _meta.sizeBytesStr.substring(0, ind);
				if ((szValue != null) && (szValue.length() > 0)) {
					try {
						lValue = Long.valueOf(szValue);
					} catch (NumberFormatException nfe) {
						// not a whole number of bytes: the size stays unknown
					}
				}
			}
			// -1 is stored whenever no number could be read, so present but unreadable size text
			// still sets a size.
			ri.setResourceSize(lValue);
		}
		if (_meta.refURI != null) {}
		if (_meta.locURL != null) {}
		// refresh hashtables
		ri.updateHashtable();

		return ri;
	}
	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/**
	 * Parse title and all the pieces to put into a ConceptMap, then return the result
	 */
	public ConceptMap getDecodedMap() {
		// fixUpReferences must run between parsing and generateConceptMap, since it completes
		// style sheets and attaches extra properties the builder reads. Read and parse errors are
		// printed and give null.
		try {
			readCXL();
			fixUpReferences();
			return generateConceptMap();
		} catch (IOException ioe) {
			System.out.println("Error reading input file:" + ioe.getMessage());
		} catch (SAXException sxe) {
			System.out.println("Error parsing input file:" + sxe.getMessage());
		}
		return null;
	}

	/**
	 * Same three steps as getDecodedMap; the catch blocks rethrow the exceptions unchanged.
	 */
	public ConceptMap getDecodedMapWithXcp() throws IOException, SAXException {
		try {
			readCXL();
			fixUpReferences();
			return generateConceptMap();
		} catch (IOException ioe) {
			throw(ioe);
		} catch (SAXException sxe) {
			throw(sxe);
		}
	}

	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/**
	 * Read in a cxl from the input stream
	 */
	public void readCXL() throws IOException, SAXException {
		// Runs the Digester once over the stream; each matched element calls one of the setters
		// below when it ends, so child elements always report before their parent.
		_d.parse(_inputStream);
	}

	/**
	 * Match up references that were collected during the parse
	 */
	protected void fixUpReferences() {
	    StyleSheetInfo ssi = null;
	    String text = null;
	    Enumeration enumSS;
	    Enumeration enumStyle;
	    Object ni;
	    Enumeration enumX;
	    ObjectId id;
		
	    // match up style sheets and attached images
	    enumSS = _styleSheets.elements();
	    while (enumSS.hasMoreElements()) {
	    	ssi = (StyleSheetInfo)enumSS.nextElement();
	    	enumStyle = ssi.styles.keys();
	    	while (enumStyle.hasMoreElements()) {
	    		text = (String)enumStyle.nextElement();
	    		ni = ssi.styles.get(text);
				if (ni instanceof ImageInfo) {
					ExtIcon img = ((ImageInfo)ni).image;
					if (img == null) {
						// remove broken links
						ssi.styles.remove(text);
					} else {
						ssi.styles.put(text, img);
					}
				}
	    	}
	    }
	
	    // complete style sheets, the first time, to make sure images are put in correctly
	    enumSS = _styleSheets.elements();
	    while (enumSS.hasMoreElements()) {
	    	ssi = (StyleSheetInfo)enumSS.nextElement();
	    	ssi.getStyleSheet();
	    }
	
	    // match up extra properties with their corresponding NodeInfo
	    enumX = _htExtraProps.keys();
	    while (enumX.hasMoreElements()) {
	    	id = (ObjectId)enumX.nextElement();
	    	ni = _htExtraProps.get(id);
	    	if (ni == null)
	    		continue;
	    	// _meta.rid comes from the source element; without one, no property list is taken as
	    	// the map's.
	    	if (id.equals(_meta.rid)) {
	    		_mi.htExtraInfo = (Hashtable)ni;
	    	} else if (_concepts.containsKey(id)) {
	    		((NodeInfo)_concepts.get(id)).htExtraInfo = (Hashtable)ni;
	    	} else if (_linkingPhrases.containsKey(id)) {
	    		((NodeInfo)_linkingPhrases.get(id)).htExtraInfo = (Hashtable)ni;
	    	} else if (_connections.containsKey(id)) {
	    		((ConnectionInfo)_connections.get(id)).htExtraInfo = (Hashtable)ni;
	    	} else if (_resourceLinks.containsKey(id)) {
	    		((ResourceLinkInfo)_resourceLinks.get(id)).htExtraInfo = (Hashtable)ni;
	    	}
	    }
	
	    // match up extra graphical properties with their corresponding NodeInfo
	    enumX = _htExtraGProps.keys();
	    // For graphical properties, empty tables are skipped; the map's table loses its
	    // StyleSheetGroup_ entries and node tables lose user.set.width.height, and whatever is
	    // left becomes the owner's htExtraInfo.
	    while (enumX.hasMoreElements()) {
	    	id = (ObjectId)enumX.nextElement();
	    	ni = _htExtraGProps.get(id);
	    	if (ni == null)
	    		continue;
	    	if (((Hashtable)ni).isEmpty())
	    		continue;
	    	if (id.equals(_meta.rid)) {
	    		Hashtable htNode = (Hashtable)ni;
	    		Enumeration propertyNamesEnum = htNode.keys();
	    		while (propertyNamesEnum.hasMoreElements()) {
	    			String propertyName = (String)propertyNamesEnum.nextElement();
	    			if (!propertyName.startsWith("StyleSheetGroup_")) {
						continue;
					}
		    		Object value = htNode.get(propertyName);
		    		htNode.remove(propertyName);
		    		
					// value is "name:styleSheetId:styleSheetId:..."
					StringTokenizer st = new StringTokenizer((String)value, ":");
					// The value splits at colons: "Group1:ss1:ss2" gives a group named Group1
					// holding sheets ss1 and ss2, and sheet ids not seen before get new empty
					// StyleSheetInfo entries from getStyleSheetInfo.
					StyleSheetGroupInfo sg = new StyleSheetGroupInfo();
					sg.name = st.nextToken(); //name of group in this case
					StyleSheetInfo layer = null;
					while (st.hasMoreTokens()) {
						layer = this.getStyleSheetInfo(st.nextToken()); // stylesheet id
						sg.styleSheets.add(layer);
					}
					_vStyleSheetGroups.add(sg);
					// Building the group now links each member sheet to it and sets its type,
					// before generateConceptMap reads the sheets.
					sg.getStyleSheetGroup(); //set up styles and link together
				}
	    		// Only leftover entries replace the map's extra info, so a table that held nothing
	    		// but groups leaves it unchanged.
	    		if (!htNode.isEmpty()) {
		    		_mi.htExtraInfo = htNode;
	    		}
	    	} else if (_concepts.containsKey(id)) {
	    		NodeInfo nodeInfo = (NodeInfo)_concepts.get(id);
	    		Hashtable htNode = (Hashtable)ni;
	    		Enumeration propertyNamesEnum = htNode.keys();
	    		while (propertyNamesEnum.hasMoreElements()) {
	    			String propertyName = (String)propertyNamesEnum.nextElement();
	    			// The flag lives on the NodeInfo so generateConceptMap keeps the stored width
	    			// and height; the property is removed whatever its value, and only "true" sets
	    			// the flag.
	    			if (propertyName.equals("user.set.width.height")) {
			    		Object value = htNode.get(propertyName);
			    		if (value.equals("true")) {
			    			nodeInfo.bUserSetWidthHeight = true;
			    		}
			    		htNode.remove(propertyName);
	    			}
	    		}
				if (!htNode.isEmpty()) {
		    		nodeInfo.htExtraInfo = htNode;
				}
	    	} else if (_linkingPhrases.containsKey(id)) {
	    		NodeInfo nodeInfo = (NodeInfo)_linkingPhrases.get(id);
	    		Hashtable htNode = (Hashtable)ni;
	    		Enumeration propertyNamesEnum = htNode.keys();
	    		while (propertyNamesEnum.hasMoreElements()) {
	    			String propertyName = (String)propertyNamesEnum.nextElement();
	    			if (propertyName.equals("user.set.width.height")) {
			    		Object value = htNode.get(propertyName);
			    		if (value.equals("true")) {
			    			nodeInfo.bUserSetWidthHeight = true;
			    		}
			    		htNode.remove(propertyName);
	    			}
	    		}
				if (!htNode.isEmpty()) {
		    		nodeInfo.htExtraInfo = htNode;
				}
	    	} else if (_connections.containsKey(id)) {
	    		((ConnectionInfo)_connections.get(id)).htExtraInfo = (Hashtable)ni;
	    	} else if (_resourceLinks.containsKey(id)) {
	    		((ResourceLinkInfo)_resourceLinks.get(id)).htExtraInfo = (Hashtable)ni;
	    	}
	    }
	}

	/**
	 * Grow the concepts into a map
	 */
	protected ConceptMap generateConceptMap() {
		StyleSheet ss = null;
		StyleSheet ssLatest = null;
	
		// The default and latest-changes sheets exist once setMapInfo has run; the default named
		// sheet is also null when the map has no default-stylesheet-id.
		ss = (_mi.styleSheet == null) ? null : _mi.styleSheet.getStyleSheet();
		ssLatest = (_mi.latestChangesSS == null) ? null : _mi.latestChangesSS.getStyleSheet();
		StyleSheet ssDefault = (_mi.defaultNamedStyleSheet == null) ? null : _mi.defaultNamedStyleSheet.getStyleSheet();

		ResourceInfo ri = null;
		try {
			// The map's own MIME type replaces any format from the metadata; if
			// generateResourceInfo throws, ri stays null and is passed to createCmap as is.
			ri = generateResourceInfo();
			ri.setResourceMIMETypeRef(CMapCreationHelper.CmapMIMEType);
		} catch (InvalidParameterXcp ipx) {
			ipx.printStackTrace();
		}
		
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap(ri, null, _mi.header, _mi.footer, _mi.width, _mi.height, ss, ssLatest, ssDefault, _mi.htExtraInfo, _mi.htExtraGInfo);
		Enumeration enumX = null;
		NodeInfo ni = null;
		int iCtr = 0;
		Object[] ooii = null;
		Vector vParentsNeedToBeSet = new Vector(11);

		// Nodes are added in Hashtable order, not document order, which is why parents are set in
		// a later pass.
		enumX = _concepts.elements();
		while (enumX.hasMoreElements()) {
			ni = (NodeInfo)enumX.nextElement();
			Vector vLocalStyles = ni.localStyles;
			StyleSheetInfo ssii = ni.styleSheet;
			StyleSheet style = ssii != null ? ssii.getStyleSheet() : null;
			// Without the user-set flag the stored size is reset to -1; both minimums, when set,
			// then replace it, so a concept with a minimum of 80 by 40 gets width 80 and height 40
			// whatever the flag. Linking phrases below skip the minimum step.
			if (!ni.bUserSetWidthHeight) {
				ni.width = -1;
				ni.height = -1;
			}
			if ((ni.minWidth != -1) && (ni.minHeight != -1)) {
				ni.width = ni.minWidth;
				ni.height = ni.minHeight;
			}
			ni.gn = CMapCreationHelper.addConcept(gcm, ni.id, null, ni.label, null,
												  ni.shortComment, ni.longComment, null, ni.uri, vLocalStyles,
												  style, ni.x, ni.y, ni.width, ni.height, null, ni.bExpanded,
												  ni.htExtraInfo, ni.htExtraGInfo);
			if (ni.gn == null) {
				System.out.println("*** CXLImporter:GeneratingMap: Error adding Concept: id = " + ni.id);
				continue;
			}
			// Parent links wait until every node has its GraphicalNode, because a parent may come
			// later in table order.
			if (ni.parent_id != null) {
				vParentsNeedToBeSet.add(ni);
			}
		}

		enumX = _linkingPhrases.elements();
		while (enumX.hasMoreElements()) {
			ni = (NodeInfo)enumX.nextElement();
			Vector vLocalStyles = ni.localStyles;
			StyleSheetInfo ssii = ni.styleSheet;
			StyleSheet style = ssii != null ? ssii.getStyleSheet() : null;
			if (!ni.bUserSetWidthHeight) {
				ni.width = -1;
				ni.height = -1;
			}
			ni.gn = CMapCreationHelper.addLinkingPhrase(gcm, ni.id, null, ni.label, null,
													  	ni.shortComment, ni.longComment, null, ni.uri, vLocalStyles,
													  	style, ni.x, ni.y, ni.width, ni.height, null, ni.bExpanded,
													  	ni.htExtraInfo, ni.htExtraGInfo);
			if (ni.gn == null) {
				System.out.println("*** CXLImporter:GeneratingMap: Error adding LinkingPhrase: id = " + ni.id);
				continue;
			}
			if (ni.parent_id != null) {
				vParentsNeedToBeSet.add(ni);
			}
		}

		ConnectionInfo ci = null;
		enumX = _connections.elements();
		while (enumX.hasMoreElements()) {
			GraphicalNode from = null;
			GraphicalNode to = null;
			ci = (ConnectionInfo)enumX.nextElement();
			// Each endpoint id is looked up among concepts and then linking phrases; a node whose
			// add failed has a null gn and is reported here as not found.
			ni = (NodeInfo)_concepts.get(ci.firstNode_id);
			if (ni == null) {
				ni = (NodeInfo)_linkingPhrases.get(ci.firstNode_id);
			}
			if (ni != null) {
				from = ni.gn;
			}
			ni = (NodeInfo)_concepts.get(ci.secondNode_id);
			if (ni == null) {
				ni = (NodeInfo)_linkingPhrases.get(ci.secondNode_id);
			}
			if (ni != null) {
				to = ni.gn;
			}
			if ((from == null) || (to == null)) {
				if (from == null)
					System.out.println("*** CXLImporter:GeneratingMap: Error adding Connection: can't find from = " + ci.firstNode_id);
				if (to == null)
					System.out.println("*** CXLImporter:GeneratingMap: Error adding Connection: can't find to = " + ci.secondNode_id);
			} else {
				StyleSheetInfo ssii = ci.styleSheet;
				StyleSheet style = ssii != null ? ssii.getStyleSheet() : null;
				// Connection points and control points come from the connection appearance;
				// without one the points stay -1 and vCtrlPts stays null.
				ci.gCon = CMapCreationHelper.addConnection(ci.id, null, from, ci.firstConnPt, to, ci.secondConnPt,
														   style, ci.bBidirectional, ci.vCtrlPts,
														   ci.htExtraInfo, ci.htExtraGInfo);
				if (ci.gCon == null) {
					System.out.println("*** CXLImporter:GeneratingMap: Error adding Connection: id = " + ci.id);
				}
			}
		}

		ResourceGroupInfo rgi = null;
		ResourceLinkInfo rli = null;
		enumX = _resourceGroups.elements();
		while (enumX.hasMoreElements()) {
			GraphicalNode parent = null;
			rgi = (ResourceGroupInfo)enumX.nextElement();
			// A group needs a parent node that was added; other groups are reported and skipped.
			if (rgi.parent_id == null) {
				System.out.println("*** CXLImporter:GeneratingMap: Error adding ResGrp: no parent = " + rgi.iconName);
				continue;
			}
			ni = (NodeInfo)_concepts.get(rgi.parent_id);
			if (ni == null) {
				ni = (NodeInfo)_linkingPhrases.get(rgi.parent_id);
			}
			if (ni != null) {
				parent = ni.gn;
			}
			if (parent == null) {
				System.out.println("*** CXLImporter:GeneratingMap: Error adding ResGrp: can't find parent = " + rgi.parent_id);
				continue;
			}
			// A group of type shortcut becomes the node's shortcut, taken from its first link,
			// instead of a resource group; getResourceGroupType returns that bare word for such
			// groups.
			if ((rgi.iconName != null) && (rgi.iconName.trim().toLowerCase().equals("shortcut"))) {
				ni.shortcut = (ResourceLinkInfo)rgi.vResourceLinkInfos.firstElement();
				// addResourceGroup only stores groups with at least one pending link, so
				// firstElement has an element to return.
				if (ni.shortcut == null) {
					System.out.println("*** CXLImporter:GeneratingMap: Error setting Shortcut: can't find resLink = " + ni.shortcut);
					continue;
				}
				CMapCreationHelper.setNodeShortCut(ni.gn, ni.shortcut.id, ni.shortcut.rr, ni.shortcut.label, ni.shortcut.description, ni.shortcut.cachedName, ni.shortcut.mimeType, ni.shortcut.focus, ni.shortcut.htExtraInfo);
			} else {
				// Any other group is attached to its parent node, then each of its links is added
				// with the link's own style sheet.
				rgi.grg = CMapCreationHelper.addResourceGroup(parent, rgi.id, null, rgi.iconName, null, null,
															   rgi.htExtraInfo, rgi.htExtraGInfo, false);
				if (rgi.grg == null) {
					System.out.println("*** CXLImporter:GeneratingMap: Error adding ResGrp: id = " + rgi.iconName + ":" + rgi.parent_id);
					continue;
				}
				Enumeration enumRL = rgi.vResourceLinkInfos.elements();
				while (enumRL.hasMoreElements()) {
					rli = (ResourceLinkInfo)enumRL.nextElement();
					StyleSheetInfo ssii = rli.styleSheet;
					StyleSheet style = ssii != null ? ssii.getStyleSheet() : null;
					rli.grl = CMapCreationHelper.addResourceLink(rgi.grg, rli.id, null, rli.rr, rli.label,
																 rli.description, rli.cachedName, rli.resourceURL,
																 rli.mimeType, rli.focus, style, rli.htExtraInfo,
																 rli.htExtraGInfo, false);
					if (rli.grl == null) {
						System.out.println("*** CXLImporter:GeneratingMap: Error adding ResLink: id = " + rli.id);
					}
				}
			}
		}
		// A parent id may name a concept or a linking phrase; both tables are searched, and each
		// missing piece is reported separately.
		if (!vParentsNeedToBeSet.isEmpty()) {
			ooii = vParentsNeedToBeSet.toArray();
			for (iCtr = 0; iCtr < ooii.length; iCtr++) {
				ni = (NodeInfo)ooii[iCtr];
				GraphicalNode parent = null;
				NodeInfo parentInfo = (NodeInfo)_concepts.get(ni.parent_id);
				if (parentInfo == null) {
					parentInfo = (NodeInfo)_linkingPhrases.get(ni.parent_id);
				}
				if (parentInfo != null) {
					parent = parentInfo.gn;
				}
				if ((ni.gn == null) || (parentInfo == null) || (parent == null)) {
					if (ni.gn == null)
						System.out.println("*** CXLImporter:GeneratingMap: Error setting Parent: No GraphicalRep = " + ni.id);
					if (parentInfo == null)
						System.out.println("*** CXLImporter:GeneratingMap: Error setting Parent: can't find parent = " + ni.parent_id);
					else if (parent == null)
						System.out.println("*** CXLImporter:GeneratingMap: Error setting Parent: No parent GraphicalRep = " + parentInfo.id);
				} else {
					CMapCreationHelper.setNodeParent(ni.gn, parent);
				}
			}
		}
		// Groups were built in fixUpReferences, so getStyleSheetGroup returns the cached objects
		// here; a group the map already holds is skipped.
		if (!_vStyleSheetGroups.isEmpty()) {
			StyleSheetGroupInfo sgi = null;
			ooii = _vStyleSheetGroups.toArray();
			StyleSheetGroup sg = null;
			for (iCtr = 0; iCtr < ooii.length; iCtr++) {
				sgi = (StyleSheetGroupInfo)ooii[iCtr];
				sg = sgi.getStyleSheetGroup();
				if (sg != null) {
					try {
						gcm.addStyleSheetGroup(sg);
					} catch (DuplicateElementXcp dupex) {
					}
				}
			}
		}
		// The finished map is also kept in _cmap.
		_cmap = gcm.getConceptMapRef();
		return _cmap;
	}

	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/* Methods to set info from XML */
	
	/* *** META DATA *** */
	
	public void setResTitle(String resTitle) {
		_meta.title = resTitle;
		return;
	}

	public void setResDescription(String resDescription) {
		_meta.description = resDescription;
		return;
	}

	/**
	 * Receives the FN, EMAIL and ORG/Orgname child texts in that order, as wired in addRules; an
	 * absent child gives null.
	 */
	public void setResOwner(String resOwnerName, String resOwnerEmail, String resOwnerOrg) {
		_meta.owner_name = resOwnerName;
		_meta.owner_email = resOwnerEmail;
		_meta.owner_org = resOwnerOrg;
		return;
	}

	public void setResCreator(String resCreatorName, String resCreatorEmail, String resCreatorOrg) {
		_meta.creator_name = resCreatorName;
		_meta.creator_email = resCreatorEmail;
		_meta.creator_org = resCreatorOrg;
		return;
	}

	public void setResAuthor(String resAuthorName, String resAuthorEmail, String resAuthorOrg) {
		_meta.author_name = resAuthorName;
		_meta.author_email = resAuthorEmail;
		_meta.author_org = resAuthorOrg;
		return;
	}

	/**
	 * Dates go through parseISO8601Date, which falls back to the current time on unreadable text,
	 * so a malformed date never stops the import.
	 */
	public void setResDateCreated(String resDateCreated) {
		_meta.dateCreated = new ExtDate(parseISO8601Date(resDateCreated));
		return;
	}

	public void setResDateModified(String resDateModified) {
		_meta.dateModified = new ExtDate(parseISO8601Date(resDateModified));
		return;
	}

	public void setResLanguage(String resLanguage) {
		if ((resLanguage == null) || (resLanguage.length() <= 0)) {
			return;
		}
		// "en-US" gives language en and country US; any further hyphen parts are ignored.
		String[] args = resLanguage.split("-");
		_meta.language = args[0];
		if (args.length > 1) {
			_meta.country = args[1];
		}
		return;
	}

	public void setResMimeType(String resMimeType) {
		_meta.mimetype = resMimeType;
		return;
	}

	public void setResOtherTypeInfo(String resOtherTypeInfo) {
		_meta.otherTypeInfo = resOtherTypeInfo;
		return;
	}

	/**
	 * Needs exactly four colon-separated parts; the first is not used, and the next three give the
	 * server, folder and resource ids unless they equal the ?SID?, ?FID? or ?RID? markers,
	 * compared ignoring case.
	 */
	public void setSource(String source) {
		if (source == null) return;
		String[] args = source.split(":");
		if (args.length != 4) return;
		// only set these pieces if they aren't defaults
		if (!args[1].equalsIgnoreCase("?SID?")) {
			_meta.sid = new ObjectId(args[1]);
		}
		if (!args[2].equalsIgnoreCase("?FID?")) {
			_meta.pid = new ObjectId(args[2]);
		}
		if (!args[3].equalsIgnoreCase("?RID?")) {
			_meta.rid = new ObjectId(args[3]);
		}
		return;
	}
	
	public void setResReferenceURI(String resReferenceURI) {
		_meta.refURI = resReferenceURI;
		return;
	}

	public void setResLocationURL(String resLocationURL) {
		_meta.locURL = resLocationURL;
		return;
	}

	public void setResSize(String resSize) {
		_meta.sizeBytesStr = resSize;
		return;
	}

	/**
	 * The tokenizer drops empty pieces, so "a,,b" gives two keywords; spaces around each keyword
	 * are kept.
	 */
	public void setResKeywords(String resKeywords) {
		StringTokenizer st = new StringTokenizer(resKeywords, ",");
		_meta.keywords = new Vector(st.countTokens());
		while (st.hasMoreTokens()) {
			_meta.keywords.add(st.nextToken());
		}
		return;
	}

	/* *** MAP DATA *** */
	public void setMapInfo(String rootId, String header, String footer, String width, String height, String defString) {
		// Each value first goes through XMLHelper.b64decodeIfNeeded; a width or height that is not
		// an integer becomes -1, the same as an absent one.
		if (rootId != null) {
			_mi.rootConcept_id = new ObjectId(rootId);
		}
		_mi.header = XMLHelper.b64decodeIfNeeded(header);
		_mi.footer = XMLHelper.b64decodeIfNeeded(footer);
		try {
			if (width != null) {
				_mi.width = Integer.parseInt(XMLHelper.b64decodeIfNeeded(width));
			}
		} catch (NumberFormatException nfe) {
			_mi.width = -1;
		}
		try {
			if (height != null) {
				_mi.height = Integer.parseInt(XMLHelper.b64decodeIfNeeded(height));
			}
		} catch (NumberFormatException nfe) {
			_mi.height = -1;
		}
		// Finding or creating the two reserved sheets here lets node and link appearances, whose
		// sheets default to parent _Default_, resolve that parent later.
		_mi.defaultNamedStyleSheet = getStyleSheetInfo(defString);
		_mi.styleSheet = getStyleSheetInfo("_Default_");
		_mi.latestChangesSS = getStyleSheetInfo("_LatestChanges_");
		return;
	}

	/* *** CONCEPT DATA *** */
	public void addConcept(String id, String parentId, String label, String shortComment, String longComment, String uri) {
		// addNode takes the label before parentId, so the two arguments swap places here.
		addNode(id, label, parentId, shortComment, longComment, uri, _concepts);
		return;
	}

	public void addLinkingPhrase(String id, String parentId, String label, String shortComment, String longComment, String uri) {
		addNode(id, label, parentId, shortComment, longComment, uri, _linkingPhrases);
		return;
	}

	/**
	 * A connection needs both endpoints; one without an id gets a fresh ObjectId, which no
	 * connection appearance can later name. An appearance may already have created the entry.
	 */
	public void addConnection(String id, String parent, String from, String to, String isBidirectional) {
		if (from == null || to == null) {
			return;
		}
		ConnectionInfo ci = null;
		ObjectId oi = null;
		if (id == null) {
			oi = new ObjectId();
		} else {
			oi = new ObjectId(id);
		}
		ci = (ConnectionInfo)_connections.get(oi);
		if (ci == null) {
			ci = new ConnectionInfo();
			ci.id = oi;
			_connections.put(oi, ci);
		}
		ci.firstNode_id = new ObjectId(from);
		ci.secondNode_id = new ObjectId(to);
		if (isBidirectional != null) {
			// Only a decoded value equal to true, in any case, sets the flag; anything else leaves
			// it false.
			ci.bBidirectional = XMLHelper.b64decodeIfNeeded(isBidirectional).equalsIgnoreCase("true");
		}
		return;
	}

	/**
	 * Runs as the resource-group element ends, after its resource children have filled
	 * _vResourceLinks. With no parent or no links it returns early and the pending links stay for
	 * the next group.
	 */
	public void addResourceGroup(String parent, String type) {
		if (parent == null || _vResourceLinks.isEmpty()) {
			return;
		}
		ResourceGroupInfo rgi = new ResourceGroupInfo();
		rgi.parent_id = new ObjectId(parent);
		type = XMLHelper.b64decodeIfNeeded(type);
		type = getResourceGroupType(type);
		rgi.iconName = type;
		// The group keeps this Vector itself, so a new one replaces it rather than clearing it.
		rgi.vResourceLinkInfos = _vResourceLinks;
		_vResourceLinks = new Vector(5); // reset with a new one while emptying the current one
		_resourceGroups.add(rgi);
		return;
	}

	/**
	 * Maps a group-type word, trimmed and lowercased, to an icon name; null and unknown words give
	 * rg:text/html, the same as text-and-image.
	 */
	public String getResourceGroupType(String type) {
		String str = "rg:text/html";
		if (type == null) {
			return str;
		}
		type = type.trim().toLowerCase();
		if (type.equals("unknown")) {
			str = "rg:x-unknown/x-unknown";
		} else if (type.equals("image")) {
			str = "rg:image";
		} else if (type.equals("soup")) {
			str = "rg:x-soup/x-storable";
		} else if (type.equals("html")) {
			str = "rg:x-compositehtml/x-storable";
		} else if (type.equals("cmap")) {
			str = "rg:x-cmap/x-storable";
		} else if (type.equals("text")) {
			str = "rg:text/plain";
		} else if (type.equals("text-and-image")) {
			str = "rg:text/html";
		} else if (type.equals("audio")) {
			str = "rg:audio";
		} else if (type.equals("video")) {
			str = "rg:video";
		} else if (type.equals("executable")) {
			str = "rg:x-exec";
		} else if (type.equals("discussion-thread")) {
			str = "rg:x-cdt/x-mbx";
		} else if (type.equals("organizer")) {
			str = "rg:x-org/x-storable";
		} else if (type.equals("email")) {
			str = "rg:x-orgemail/x-storable";
		} else if (type.equals("shortcut")) {
			str = "shortcut";
		}
		return str;
	}

	/**
	 * A link needs either all three of server, folder and resource ids, or a URL; without these it
	 * is dropped.
	 */
	public void addResourceLink(String id, String label, String description, String cachedName, String mimeType, String serverId, String projectId, String resourceId, String resourceURL, String focusEntityId) {
		if ((serverId == null || projectId == null || resourceId == null) && (resourceURL == null)) {
			return;
		}
		ResourceLinkInfo rli = null;
		ObjectId oi = null;
		if (id == null) {
			oi = new ObjectId();
		} else {
			oi = new ObjectId(id);
		}
		// A link seen again by id is updated in place; it joins the pending group list only when
		// this call creates it, so an entry made first by an appearance does not join.
		rli = (ResourceLinkInfo)_resourceLinks.get(oi);
		if (rli == null) {
			rli = new ResourceLinkInfo();
			rli.id = oi;
			_resourceLinks.put(oi, rli);
			_vResourceLinks.add(rli);
		}
		rli.label = XMLHelper.b64decodeIfNeeded(label);
		rli.description = XMLHelper.b64decodeIfNeeded(description);
		rli.cachedName = XMLHelper.b64decodeIfNeeded(cachedName);
		if (mimeType != null) {
			try {
				// An invalid MIME type leaves mimeType null, which the field allows.
				rli.mimeType = new MIMEType(XMLHelper.b64decodeIfNeeded(mimeType));
			} catch (InvalidParameterXcp ipx) {}
		}
		// The three ids are joined as "serverId=S;projectId=P;resourceId=R;" for
		// ResourceReference; a link with only a URL gets no reference.
		String strRID = "";
		if ((serverId != null) && (projectId != null) && (resourceId != null)) {
			strRID += "serverId=" + serverId + ";";
			strRID += "projectId=" + projectId + ";";
			strRID += "resourceId=" + resourceId + ";";
		}
		if (resourceURL != null) {
			rli.resourceURL = XMLHelper.b64decodeIfNeeded(resourceURL);
		}
		if (strRID.length() > 0) {
			try {
				rli.rr = new ResourceReference(strRID);
			} catch (InvalidParameterXcp ipx) {}
		}
		if (focusEntityId != null) {
			rli.focus = new ObjectId(focusEntityId);
		}
		return;
	}

	public void addConceptAppearance(String id, String x, String y, String width, String height, String minWidth, String minHeight, String expanded, String displayOrder, String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor, String styleSheetId) {
		addNodeAppearance(id, x, y, width, height, minWidth, minHeight, expanded, displayOrder, fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, styleSheetId, _concepts);
		return;
	}

	public void addLinkingPhraseAppearance(String id, String x, String y, String width, String height, String minWidth, String minHeight, String expanded, String displayOrder, String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor, String styleSheetId) {
		addNodeAppearance(id, x, y, width, height, minWidth, minHeight, expanded, displayOrder, fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, styleSheetId, _linkingPhrases);
		return;
	}

	/**
	 * Each present attribute becomes its own LocalStyleInfo over the same range; begin and end
	 * stay -99 when absent or not integers. The entries wait in _vLocalStyles until the enclosing
	 * appearance element ends.
	 */
	public void addLocalizedStyle(String begin, String end, String fontName, String fontSize, String fontStyle, String fontColor) {
		String fontStyleText = null;
		int start = -99;
		int finish = -99;
		
		if (begin != null) {
			try {
				start = Integer.parseInt(XMLHelper.b64decodeIfNeeded(begin));
			} catch (NumberFormatException nfe) {}
		}
		if (end != null) {
			try {
				finish = Integer.parseInt(XMLHelper.b64decodeIfNeeded(end));
			} catch (NumberFormatException nfe) {}
		}
		LocalStyleInfo lsi = null;
		if (fontName != null) {
			lsi = new LocalStyleInfo();
			lsi._startIndex = start;
			lsi._endIndex = finish;
			lsi._attrib = TextAttribute.FAMILY;
			lsi._value = XMLHelper.b64decodeIfNeeded(fontName);
			_vLocalStyles.add(lsi);
		}
		if (fontSize != null) {
			try {
				// A font size that is not a number adds nothing.
				Float f = new Float(XMLHelper.b64decodeIfNeeded(fontSize));
				lsi = new LocalStyleInfo();
				lsi._startIndex = start;
				lsi._endIndex = finish;
				lsi._attrib = TextAttribute.SIZE;
				lsi._value = f;
				_vLocalStyles.add(lsi);
			} catch (NumberFormatException nfe) {}
		}
		if (fontColor != null) {
			lsi = new LocalStyleInfo();
			lsi._startIndex = start;
			lsi._endIndex = finish;
			lsi._attrib = TextAttribute.FOREGROUND;
			lsi._value = getRGBAColor(XMLHelper.b64decodeIfNeeded(fontColor));
			_vLocalStyles.add(lsi);
		}
		if (fontStyle != null) {
			fontStyleText = XMLHelper.b64decodeIfNeeded(fontStyle);
			// plain resets weight, posture, underline and superscript together, four entries in
			// all.
			if (fontStyleText.trim().toLowerCase().equals("plain")) {
				lsi = new LocalStyleInfo();
				lsi._startIndex = start;
				lsi._endIndex = finish;
				lsi._attrib = TextAttribute.WEIGHT;
				lsi._value = TextAttribute.WEIGHT_REGULAR;
				_vLocalStyles.add(lsi);
				lsi = new LocalStyleInfo();
				lsi._startIndex = start;
				lsi._endIndex = finish;
				lsi._attrib = TextAttribute.POSTURE;
				lsi._value = TextAttribute.POSTURE_REGULAR;
				_vLocalStyles.add(lsi);
				lsi = new LocalStyleInfo();
				lsi._startIndex = start;
				lsi._endIndex = finish;
				lsi._attrib = TextAttribute.UNDERLINE;
				lsi._value = GraphicalNode.UNDERLINE_OFF;
				_vLocalStyles.add(lsi);
				lsi = new LocalStyleInfo();
				lsi._startIndex = start;
				lsi._endIndex = finish;
				lsi._attrib = TextAttribute.SUPERSCRIPT;
				lsi._value = GraphicalNode.SUPERSCRIPT_OFF;
				_vLocalStyles.add(lsi);
			} else {
				// Other styles are a |-separated list: "bold|italic" adds one weight and one
				// posture entry. Unknown words reach continue before the add, and underline and
				// script words match by prefix.
				String[] styles = fontStyleText.split("\\|");
				String str = "";
				for (int iCtr = 0; iCtr < styles.length; iCtr++) {
					str = styles[iCtr];
					str = str.trim().toLowerCase();
					lsi = new LocalStyleInfo();
					lsi._startIndex = start;
					lsi._endIndex = finish;
					if (str.equals("bold")) {
						lsi._attrib = TextAttribute.WEIGHT;
						lsi._value = TextAttribute.WEIGHT_BOLD;
					} else if (str.equals("not-bold")) {
						lsi._attrib = TextAttribute.WEIGHT;
						lsi._value = TextAttribute.WEIGHT_REGULAR;
					} else if (str.equals("italic")) {
						lsi._attrib = TextAttribute.POSTURE;
						lsi._value = TextAttribute.POSTURE_OBLIQUE;
					} else if (str.equals("not-italic")) {
						lsi._attrib = TextAttribute.POSTURE;
						lsi._value = TextAttribute.POSTURE_REGULAR;
					} else if (str.startsWith("underline")) {
						lsi._attrib = TextAttribute.UNDERLINE;
						lsi._value = TextAttribute.UNDERLINE_LOW_ONE_PIXEL;
					} else if (str.startsWith("not-underline")) {
						lsi._attrib = TextAttribute.UNDERLINE;
						lsi._value = GraphicalNode.UNDERLINE_OFF;
					} else if (str.startsWith("superscript")) {
						lsi._attrib = TextAttribute.SUPERSCRIPT;
						lsi._value = TextAttribute.SUPERSCRIPT_SUPER;
					} else if (str.startsWith("subscript")) {
						lsi._attrib = TextAttribute.SUPERSCRIPT;
						lsi._value = TextAttribute.SUPERSCRIPT_SUB;
					} else if (str.startsWith("not-supersubscript")) {
						lsi._attrib = TextAttribute.SUPERSCRIPT;
						lsi._value = GraphicalNode.SUPERSCRIPT_OFF;
					} else {
						continue;
					}
					_vLocalStyles.add(lsi);
				}
			}
		}
		return;
	}

	/**
	 * An appearance without id is ignored; one read before its connection creates the entry that
	 * addConnection later fills.
	 */
	public void addConnectionAppearance(String id, String fromPos, String toPos, String displayOrder, String color, String style, String thickness, String type, String arrowhead, String styleSheetId) {
		if (id == null) {
			return;
		}
		ConnectionInfo ci = null;
		ObjectId oi = new ObjectId(id);
		ci = (ConnectionInfo)_connections.get(oi);
		if (ci == null) {
			ci = new ConnectionInfo();
			ci.id = oi;
			_connections.put(oi, ci);
		}
		if (fromPos != null) {
			// Connection points that are not integers become 0.
			ci.firstConnPt = getInteger(XMLHelper.b64decodeIfNeeded(fromPos), 0).intValue();
		}
		if (toPos != null) {
			ci.secondConnPt = getInteger(XMLHelper.b64decodeIfNeeded(toPos), 0).intValue();
		}
		// store the appearance as the connection's own style sheet
		ci.styleSheet = getConnectionStyleSheet(color, style, thickness, type, arrowhead);
		// set up unique ids
		oi = new ObjectId();
		// Each appearance sheet gets its own fresh id and is stored in _styleSheets so
		// fixUpReferences reaches it; its parent is the named sheet, or _Default_ when none is
		// given.
		ci.styleSheet.id = oi;
		_styleSheets.put(oi, ci.styleSheet);
		if (styleSheetId == null) {
			styleSheetId = "_Default_";
		}
		ci.styleSheet.parent_ss_id = new ObjectId(styleSheetId);
		// Control points are taken only when some were read; otherwise vCtrlPts stays null.
		if (!_vConnectionCtrlPts.isEmpty()) {
			ci.vCtrlPts = _vConnectionCtrlPts;
			_vConnectionCtrlPts = new Vector(2); // reset the Vector
		}
		return;
	}

	/**
	 * Both coordinates must be integers after decoding, or the point is skipped.
	 */
	public void addConnectionPoint(String x, String y) {
		if ((x != null) && (y != null)) {
			try {
				int xx = Integer.parseInt(XMLHelper.b64decodeIfNeeded(x));
				int yy = Integer.parseInt(XMLHelper.b64decodeIfNeeded(y));
				_vConnectionCtrlPts.add(new ExtPoint(xx, yy));
			} catch (NumberFormatException nfe) {}
		}
		return;
	}

	/**
	 * Mirrors addConnectionAppearance: an entry is created if missing, and the appearance becomes
	 * a private sheet with a fresh id whose parent is the named sheet or _Default_.
	 */
	public void addResourceLinkAppearance(String id, String fontName, String fontSize, String fontStyle, String fontColor, String backgroundColor, String styleSheetId) {
		if (id == null) {
			return;
		}
		ResourceLinkInfo rli = null;
		ObjectId oi = new ObjectId(id);
		rli = (ResourceLinkInfo)_resourceLinks.get(oi);
		if (rli == null) {
			rli = new ResourceLinkInfo();
			rli.id = oi;
			_resourceLinks.put(oi, rli);
		}
		// store the appearance as the resource link's own style sheet
		rli.styleSheet = getResourceLinkStyleSheet(fontName, fontSize, fontStyle, fontColor, backgroundColor);
		// set up unique ids
		oi = new ObjectId();
		rli.styleSheet.id = oi;
		_styleSheets.put(oi, rli.styleSheet);
		if (styleSheetId == null) {
			styleSheetId = "_Default_";
		}
		rli.styleSheet.parent_ss_id = new ObjectId(styleSheetId);
		return;
	}

	/**
	 * Runs as the style-sheet element ends, so its map, concept, linking-phrase, connection and
	 * resource style children have already filled _htStyles. A missing id gets a fresh one.
	 */
	public void addStyleSheet(String id, String name, String parent) {
		if (id == null) {
			id = (new ObjectId()).toString();
		}
		StyleSheetInfo ssi = getStyleSheetInfo(id);
		if (name != null) {
			name = XMLHelper.b64decodeIfNeeded(name);
		}
		ssi.name = name;
		// Every sheet except one named _Default_ inherits from _Default_ when no parent-id is
		// given.
		if (parent == null) {
			// set default parent
			if (name == null || !name.equals("_Default_")) {
				parent = "_Default_";
			}
		}
		ssi.parent_ss_id = new ObjectId(parent);
		// An empty pending table is left in place, and the sheet keeps any styles it already had.
		if (!_htStyles.isEmpty()) {
			ssi.styles = _htStyles;
			_htStyles = new Hashtable(23);
		}
		return;
	}

	/**
	 * An image name of none is skipped; any other value becomes an ImageInfo entry that
	 * fixUpReferences later turns into an icon.
	 */
	public void addStyleSheetMapStyle(String backgroundColor, String image, String imageStyle, String coord1, String coord2) {
		if (backgroundColor != null) {
			_htStyles.put("nlk.base.graphicalconceptmap.background.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(backgroundColor)));
		}
		if ((image != null) && (!image.trim().toLowerCase().equals("none"))) {
			_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap", getImageInfo(image));
		}
		if (imageStyle != null) {
			_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", getImageDrawMode(XMLHelper.b64decodeIfNeeded(imageStyle)));
		}
		if (coord1 != null) {
			// top-left (and optional bottom-right) image position, each as "x,y"
			StringTokenizer st = new StringTokenizer(XMLHelper.b64decodeIfNeeded(coord1), ",");
			// "10,20" gives x1 10 and y1 20; bottom-right is read only with a top-left. A missing
			// or non-number part is printed and stops here, keeping what was stored before it.
			try {
				_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer((st.nextToken()).trim()));
				_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer((st.nextToken()).trim()));
				if (coord2 != null) {
					st = new StringTokenizer(XMLHelper.b64decodeIfNeeded(coord2), ",");
					_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer((st.nextToken()).trim()));
					_htStyles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer((st.nextToken()).trim()));
				}
			} catch (Exception eee) {
				System.out.println("***>>> Error parsing map background position. (" + coord1 + ")" + ((coord2 == null)? "" : "(" + coord2 + ")"));
				eee.printStackTrace();
			}
		}
		return;
	}

	public void addStyleSheetConceptStyle(String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor) {
		addStyleSheetNodeStyle(fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, GraphicalConcept.getEntityStyleType());
		return;
	}

	public void addStyleSheetLinkingPhraseStyle(String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor) {
		addStyleSheetNodeStyle(fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, GraphicalLinkingPhrase.getEntityStyleType());
		return;
	}

	/**
	 * Connection and resource styles reuse the appearance builders and merge their entries into
	 * the pending table; a later key overwrites an earlier one.
	 */
	public void addStyleSheetConnectionStyle(String color, String style, String thickness, String type, String arrowhead) {
		StyleSheetInfo ssi = null;
		ssi = getConnectionStyleSheet(color, style, thickness, type, arrowhead);
		_htStyles.putAll(ssi.styles);
		return;
	}

	public void addStyleSheetResourceStyle(String fontName, String fontSize, String fontStyle, String fontColor, String backgroundColor) {
		StyleSheetInfo ssi = null;
		ssi = getResourceLinkStyleSheet(fontName, fontSize, fontStyle, fontColor, backgroundColor);
		_htStyles.putAll(ssi.styles);
		return;
	}

	/**
	 * Types a raw value by key suffix: bitmap keys become image entries, color and insets keys
	 * become ExtColor and ExtInsets, true and false become Booleans, and anything else becomes an
	 * Integer if Integer.decode accepts it (so "0x10" gives 16) or stays a string.
	 */
	public void addStyleSheetStyle(String key, String data) {
		if ((key == null) || (data == null)) {
			return;
		}
		if (key.endsWith("bitmap")) {
			ObjectId oi = new ObjectId(data);
			ImageInfo ii = (ImageInfo)_images.get(oi);
			if (ii == null) {
				ii = new ImageInfo();
				ii.id = oi;
				_images.put(oi, ii);
			}
			_htStyles.put(key, ii);
		} else if (key.endsWith("color")) {
			ExtColor ec = new ExtColor(data);
			_htStyles.put(key, ec);
		} else if (key.endsWith("insets")) {
			ExtInsets ei = new ExtInsets(data);
			_htStyles.put(key, ei);
		} else if ((data.equals("false")) || (data.equals("true"))) {
			_htStyles.put(key, new Boolean(data));
		} else { // try to handle number for integers
			try {
				Integer i = Integer.decode(data);
				if (i != null) {
					_htStyles.put(key, i);
				}
			} catch (NumberFormatException nfe) {
				_htStyles.put(key, data);
			}
		}
		return;
	}

	/**
	 * The Base64 text is decoded by Axiom; the ImageInfo may already exist from a style reference,
	 * which then sees the icon.
	 */
	public void addImage(String id, String bytes) {
		if ((id == null) || (bytes == null)) {
			return;
		}
		ImageInfo ii = null;
		ObjectId oi = new ObjectId(id);
		ii = (ImageInfo)_images.get(oi);
		if (ii == null) {
			ii = new ImageInfo();
			ii.id = oi;
			_images.put(oi, ii);
		}
		byte[] ba = Base64.decode(bytes);
		ii.image = new ExtIcon(ba);
		return;
	}

	/**
	 * Runs as the properties-list ends, after its property children; an empty list stores nothing,
	 * leaving that id without extra properties.
	 */
	public void addExtraPropertyList(String id) {
		if (_htProperties.isEmpty()) {
			return;
		}
		Object oi = new ObjectId(id);
		_htExtraProps.put(oi, _htProperties);
		_htProperties = new Hashtable(5); // reset Hashtable
		return;
	}

	/**
	 * Same as addExtraPropertyList but files the collected pairs under the graphical table.
	 */
	public void addExtraGraphicalPropertyList(String id) {
		if (_htProperties.isEmpty()) {
			return;
		}
		Object oi = new ObjectId(id);
		_htExtraGProps.put(oi, _htProperties);
		_htProperties = new Hashtable(5); // reset Hashtable
		return;
	}

	/**
	 * Key and value are decoded; the value is checked by ValueCheck and only then read by
	 * XMLDecoder. Any failure, including text that is not XML such as hello, stores the decoded
	 * string itself.
	 */
	public void addExtraProperty(String key, String data) {
		if ((key == null) || (data == null)) {
			return;
		}
		key = XMLHelper.b64decodeIfNeeded(key);
		data = XMLHelper.b64decodeIfNeeded(data);
		try {
			ByteArrayInputStream fis = new ByteArrayInputStream(data.getBytes());
			// The check reads its own stream so fis stays unread for the decoder; String.getBytes
			// uses the platform charset.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data.getBytes()), new ValueCheck());
			XMLDecoder decoder = new XMLDecoder(fis);
			Object value = decoder.readObject();
			_htProperties.put(key, value);
		} catch (Exception e) {
			_htProperties.put(key, data);
		}
		return;
	}

	/**
	 * Passes only the bean XML of a string, number, boolean or null value (as CXLExporter writes a
	 * string) on to XMLDecoder, which would make the objects and call the methods a file names.
	 */
	private static class ValueCheck extends DefaultHandler {
		/**
		 * The allowed names are padded with spaces so only whole names match: int passes, while in
		 * or java.lang fail. A class attribute passes only when it equals java.beans.XMLDecoder.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String type = attributes.getValue("class");
			if ((" java null string char boolean byte short int long float double ".indexOf(" " + qName + " ") == -1)
					|| ((type != null) && !type.equals("java.beans.XMLDecoder"))) {
				throw new SAXException("Not a value: " + qName);
			}
		}
	}

	/**
	 * Chooses a SimpleDateFormat from the text's shape. Without a T, the hyphen count decides: one
	 * part is a year, two a year and month, three a full date.
	 */
	public Date parseISO8601Date(String dateStr) {
		Date dt = null;
		try {
			String dateStrTemp = dateStr;
			String suppliedDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SZ";
			if (dateStr.indexOf("T") == -1) {
				String dateParts[] = dateStr.split("-");
				if (dateParts.length == 1) {
					suppliedDateFormat = "yyyy";
				} else if (dateParts.length == 2) {
					suppliedDateFormat = "yyyy-MM";
				} else {
					suppliedDateFormat = "yyyy-MM-dd";
				}
			} else {
				// With a T, a trailing Z becomes +00:00 so the offset always has the hh:mm form
				// the next line expects.
				dateStrTemp = dateStr.replaceFirst("Z$", "+00:00"); // a "Z" offset is UTC
				// Drops the colon in the offset, because the Z pattern reads +0100: a time ending
				// T10:20:30+01:00 becomes T10:20:30+0100.
				dateStrTemp = dateStrTemp.substring(0, dateStrTemp.length() - 3) + dateStrTemp.substring(dateStrTemp.length() - 2, dateStrTemp.length());
				// Without a fraction, two colon parts (the offset colon is gone) pick HH:mm and
				// three pick HH:mm:ss. With one, the fraction is padded or cut to three digits
				// before the five-character offset, so .5 becomes .500 and .123456 becomes .123,
				// read by the default pattern.
				if (dateStrTemp.indexOf(".") == -1) {
					String timeParts[] = dateStrTemp.split(":");
					if (timeParts.length == 2) {
						suppliedDateFormat = "yyyy-MM-dd'T'HH:mmZ";
					} else {
						suppliedDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
					}
				} else {
					// the fraction as three digits of milliseconds
					dateStrTemp = (dateStrTemp.substring(0, dateStrTemp.length() - 5) + "00").substring(0, dateStrTemp.indexOf(".") + 4) + dateStrTemp.substring(dateStrTemp.length() - 5, dateStrTemp.length());
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat(suppliedDateFormat); // could throw exception
			dt = sdf.parse(dateStrTemp); // could throw exception
		} catch (Exception e) {
			e.printStackTrace();
			dt = new Date();
		}
		return dt;
	}

	/**
	 * Add (or update) a concept or linking phrase in the given table
	 */
	protected void addNode(String id, String label, String parentId, String shortComment, String longComment, String uri, Hashtable htNodes) {
		NodeInfo ni = null;
		String labelText = XMLHelper.b64decodeIfNeeded(label);
		String shortText = XMLHelper.b64decodeIfNeeded(shortComment);
		String longText = XMLHelper.b64decodeIfNeeded(longComment);
		String uriText = XMLHelper.b64decodeIfNeeded(uri);
		ObjectId oi = null;
		// Without an id the label becomes the table key but the node gets a fresh ObjectId, so a
		// later id-less node with the same label updates this entry. Appearances, which need an
		// id, only find nodes stored under a real id.
		if (id == null) {
			if (labelText != null) {
				oi = new ObjectId(labelText);
			} else {
				oi = new ObjectId();
			}
		} else {
			oi = new ObjectId(id);
		}
		ni = (NodeInfo)htNodes.get(oi);
		if (ni == null) {
			ni = new NodeInfo();
			htNodes.put(oi, ni);
		}
		ni.label = labelText;
		// An empty label replaces null so the map builder always gets text.
		if (ni.label == null) {
			ni.label = "";
		}
		ni.id = oi;
		if (id == null) {
			ni.id = new ObjectId();
		}
		if (parentId != null) {
			ni.parent_id = new ObjectId(parentId);
		}
		ni.shortComment = shortText;
		ni.longComment = longText;
		ni.uri = uriText;
		return;
	}

	/**
	 * Add (or update) the appearance of a concept or linking phrase in the given table
	 */
	protected void addNodeAppearance(String id, String x, String y, String width, String height, String minWidth, String minHeight, String expanded, String displayOrder, String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor, String styleSheetId, Hashtable htNodes) {
		// Appearance needs an id; it finds or creates the node in the given table, so it works
		// whether the node element came first or not.
		if (id == null) {
			return;
		}
		NodeInfo ni = null;
		ObjectId oi = new ObjectId(id);
		ni = (NodeInfo)htNodes.get(oi);
		if (ni == null) {
			ni = new NodeInfo();
			ni.id = oi;
			htNodes.put(oi, ni);
		}
		// Positions and sizes that do not parse become -1, the unset value; absent ones keep what
		// the node already had.
		if (x != null) {
			try {
				ni.x = Integer.parseInt(XMLHelper.b64decodeIfNeeded(x));
			} catch (NumberFormatException nfe) {
				ni.x = -1;
			}
		}
		if (y != null) {
			try {
				ni.y = Integer.parseInt(XMLHelper.b64decodeIfNeeded(y));
			} catch (NumberFormatException nfe) {
				ni.y = -1;
			}
		}
		if (width != null) {
			try {
				ni.width = Integer.parseInt(XMLHelper.b64decodeIfNeeded(width));
			} catch (NumberFormatException nfe) {
				ni.width = -1;
			}
		}
		if (height != null) {
			try {
				ni.height = Integer.parseInt(XMLHelper.b64decodeIfNeeded(height));
			} catch (NumberFormatException nfe) {
				ni.height = -1;
			}
		}
		if (minWidth != null) {
			try {
				ni.minWidth = Integer.parseInt(XMLHelper.b64decodeIfNeeded(minWidth));
			} catch (NumberFormatException nfe) {
				ni.minWidth = -1;
			}
		}
		if (minHeight != null) {
			try {
				ni.minHeight = Integer.parseInt(XMLHelper.b64decodeIfNeeded(minHeight));
			} catch (NumberFormatException nfe) {
				ni.minHeight = -1;
			}
		}
		if (expanded != null) {
			ni.bExpanded = XMLHelper.b64decodeIfNeeded(expanded).equalsIgnoreCase("true");
		}
		if (displayOrder != null) {
			try {
				// Draw order is parsed without base64 decoding and falls back to 0.
				ni.drawOrder = Integer.parseInt(displayOrder);
			} catch (NumberFormatException nfe) {
				ni.drawOrder = 0;
			}
		}
		String styleType = null;
		// The table passed in decides whether concept or linking-phrase style keys are used.
		if (htNodes == _concepts) {
			styleType = GraphicalConcept.getEntityStyleType();
		} else {
			styleType = GraphicalLinkingPhrase.getEntityStyleType();
		}
		// store the appearance as the node's own style sheet
		ni.styleSheet = getNodeStyleSheet(fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, styleType);
		// set up unique ids
		oi = new ObjectId();
		ni.styleSheet.id = oi;
		_styleSheets.put(oi, ni.styleSheet);
		if (styleSheetId == null) {
			styleSheetId = "_Default_";
		}
		ni.styleSheet.parent_ss_id = new ObjectId(styleSheetId);
		// The localized styles collected from this appearance's children move to the node, and a
		// new pending Vector is started.
		if (!_vLocalStyles.isEmpty()) {
			ni.localStyles = _vLocalStyles;
			_vLocalStyles = new Vector(5); // reset the Vector
		}
		return;
	}

	public void addStyleSheetNodeStyle(String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor, String styleType) {
		StyleSheetInfo ssi = null;
		ssi = getNodeStyleSheet(fontName, fontSize, fontStyle, fontColor, margin, align, bitmapColor, bitmapName, bitmapStyle, borderColor, borderStyle, borderThickness, borderStyleShape, shadowColor, styleType);
		_htStyles.putAll(ssi.styles);
		return;
	}

	/**
	 * Each key is the style type plus a suffix; font size defaults to 12 and border thickness to 1
	 * when the text is not an integer.
	 */
	public StyleSheetInfo getNodeStyleSheet(String fontName, String fontSize, String fontStyle, String fontColor, String margin, String align, String bitmapColor, String bitmapName, String bitmapStyle, String borderColor, String borderStyle, String borderThickness, String borderStyleShape, String shadowColor, String styleType) {
		StyleSheetInfo ssi = new StyleSheetInfo();
		if (fontName != null) {
			ssi.styles.put(styleType + "." + "text.font.name", XMLHelper.b64decodeIfNeeded(fontName));
		}
		if (fontSize != null) {
			ssi.styles.put(styleType + "." + "text.font.size", getInteger(XMLHelper.b64decodeIfNeeded(fontSize), 12));
		}
		if (fontStyle != null) {
			ssi.styles.put(styleType + "." + "text.font.style", getNodeFontStyle(XMLHelper.b64decodeIfNeeded(fontStyle)));
		}
		if (fontColor != null) {
			ssi.styles.put(styleType + "." + "text.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(fontColor)));
		}
		if (margin != null) {
			ssi.styles.put(styleType + "." + "insets", getInsets(XMLHelper.b64decodeIfNeeded(margin)));
		}
		if (align != null) {
			String alignText = XMLHelper.b64decodeIfNeeded(align);
			// One alignment text sets both axes: top-left gives horizontal 2 and vertical 4, while
			// center gives 1 for both.
			ssi.styles.put(styleType + "." + "text.horizontal_alignment", getHorizontalAlignment(alignText));
			ssi.styles.put(styleType + "." + "text.vertical_alignment", getVerticalAlignment(alignText));
		}
		if (bitmapColor != null) {
			ssi.styles.put(styleType + "." + "background.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(bitmapColor)));
		}
		if (bitmapStyle != null) {
			ssi.styles.put(styleType + "." + "background.bitmap.draw_mode", getImageDrawMode(XMLHelper.b64decodeIfNeeded(bitmapStyle)));
		}
		if ((bitmapName != null) && (!bitmapName.trim().toLowerCase().equals("none"))) {
			ssi.styles.put(styleType + "." + "background.bitmap", getImageInfo(bitmapName));
		}
		if (borderColor != null) {
			ssi.styles.put(styleType + "." + "line.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(borderColor)));
		}
		if (borderStyle != null) {
			ssi.styles.put(styleType + "." + "line.type", getLineStyle(XMLHelper.b64decodeIfNeeded(borderStyle)));
		}
		if (borderThickness != null) {
			ssi.styles.put(styleType + "." + "line.thickness", getInteger(XMLHelper.b64decodeIfNeeded(borderThickness), 1));
		}
		if (borderStyleShape != null) {
			ssi.styles.put(styleType + "." + "border.shape", getBorderShape(XMLHelper.b64decodeIfNeeded(borderStyleShape)));
		}
		if (shadowColor != null) {
			String shadowText = XMLHelper.b64decodeIfNeeded(shadowColor);
			// none turns the shadow off; stylesheet-shadow-color turns it on with no color; text
			// after the if-stylesheet-has-shadow prefix sets only a color, where substring(25)
			// skips the prefix's 24 characters and one separator; any other text is a color and
			// turns the shadow on.
			if (shadowText.equalsIgnoreCase("none")) {
				ssi.styles.put(styleType + "." + "border.has.shadow", new Boolean(false));
			} else if (shadowText.equalsIgnoreCase("stylesheet-shadow-color")) {
				ssi.styles.put(styleType + "." + "border.has.shadow", new Boolean(true));
			} else if (shadowText.startsWith("if-stylesheet-has-shadow")) {
				// the color follows the prefix and a separator
				ssi.styles.put(styleType + "." + "border.shadow.color", getRGBAColor(shadowText.substring(25)));
			} else {
				ssi.styles.put(styleType + "." + "border.has.shadow", new Boolean(true));
				ssi.styles.put(styleType + "." + "border.shadow.color", getRGBAColor(shadowText));
			}
		}
		return ssi;
	}

	/**
	 * Builds a style sheet from connection appearance values; thickness defaults to 1 when not an
	 * integer.
	 */
	public StyleSheetInfo getConnectionStyleSheet(String color, String style, String thickness, String type, String arrowhead) {
		StyleSheetInfo ssi = new StyleSheetInfo();
		if (color != null) {
			ssi.styles.put("nlk.base.graphicalconnection.line.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(color)));
		}
		if (style != null) {
			ssi.styles.put("nlk.base.graphicalconnection.line.type", getLineStyle(XMLHelper.b64decodeIfNeeded(style)));
		}
		if (thickness != null) {
			ssi.styles.put("nlk.base.graphicalconnection.line.thickness", getInteger(XMLHelper.b64decodeIfNeeded(thickness), 1));
		}
		if (type != null) {
			ssi.styles.put("nlk.base.graphicalconnection.line.style", getLineType(XMLHelper.b64decodeIfNeeded(type)));
		}
		if (arrowhead != null) {
			ssi.styles.put("nlk.base.graphicalconnection.direction", getArrowheadType(XMLHelper.b64decodeIfNeeded(arrowhead)));
		}
		return ssi;
	}

	/**
	 * Builds a style sheet from resource link values; font style uses the same bit flags as nodes.
	 */
	public StyleSheetInfo getResourceLinkStyleSheet(String fontName, String fontSize, String fontStyle, String fontColor, String backgroundColor) {
		StyleSheetInfo ssi = new StyleSheetInfo();
		if (fontName != null) {
			ssi.styles.put("nlk.base.graphicalresourcelink.text.font.name", XMLHelper.b64decodeIfNeeded(fontName));
		}
		if (fontSize != null) {
			ssi.styles.put("nlk.base.graphicalresourcelink.text.font.size", getInteger(XMLHelper.b64decodeIfNeeded(fontSize), 12));
		}
		if (fontStyle != null) {
			ssi.styles.put("nlk.base.graphicalresourcelink.text.font.style", getNodeFontStyle(XMLHelper.b64decodeIfNeeded(fontStyle)));
		}
		if (fontColor != null) {
			ssi.styles.put("nlk.base.graphicalresourcelink.text.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(fontColor)));
		}
		if (backgroundColor != null) {
			ssi.styles.put("nlk.base.graphicalresourcelink.background.color", getRGBAColor(XMLHelper.b64decodeIfNeeded(backgroundColor)));
		}
		return ssi;
	}

	/**
	 * A null value also gives the default, since the Integer(String) constructor throws
	 * NumberFormatException for null.
	 */
	public Integer getInteger(String value, int defaultValue) {
		try {
			return new Integer(value);
		} catch (NumberFormatException nfe) {
			return new Integer(defaultValue);
		}
	}

	public Integer getNodeFontStyle(String fontStyle) {
		// bit flags: 1 = bold, 2 = italic, 4 = underline
		int style = 0;
		// Words are trimmed and lowercased and underline matches by prefix, so "Bold|Underline"
		// gives 1 | 4 = 5; unknown words add nothing.
		String[] styles = fontStyle.split("\\|");
		String str = "";
		for (int iCtr = 0; iCtr < styles.length; iCtr++) {
			str = styles[iCtr].trim().toLowerCase();
			if (str.equals("italic")) {
				style |= 2;
			} else if (str.equals("bold")) {
				style |= 1;
			} else if (str.startsWith("underline")) {
				style |= 4;
			}
		}
		return new Integer(style);
	}

	/**
	 * Parse "r,g,b,a"; an alpha of 0 makes the color transparent, anything unparsable is black
	 */
	public ExtColor getRGBAColor(String rgba) {
		// "255,0,0,0" gives red marked transparent, while any other alpha leaves the color opaque.
		// "255,0,0" has only three parts and becomes black, as does any non-integer part; parts
		// beyond four are ignored.
		String[] parts = rgba.split(",");
		if (parts.length >= 4) {
			try {
				int r = Integer.parseInt(parts[0].trim());
				int g = Integer.parseInt(parts[1].trim());
				int b = Integer.parseInt(parts[2].trim());
				int a = Integer.parseInt(parts[3].trim());
				ExtColor ec = new ExtColor(r, g, b);
				if (a == 0) {
					ec.setTransparent(true);
				}
				return ec;
			} catch (NumberFormatException nfe) {}
		}
		return new ExtColor(0, 0, 0);
	}

	public ExtInsets getInsets(String margin) {
		// Starts at 4 on every side; "6" sets all four to 6, and unreadable text is printed and
		// keeps 4.
		ExtInsets ei = new ExtInsets(4, 4, 4, 4);
		try {
			int value = Integer.parseInt(margin.trim());
			ei.top = value;
			ei.bottom = value;
			ei.left = value;
			ei.right = value;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return ei;
	}

	/**
	 * Checks the end of the text, right before left; anything else gives 1.
	 */
	public Integer getHorizontalAlignment(String align) {
		int alignment = 1;
		String str = align.trim().toLowerCase();
		if (str.endsWith("right")) {
			alignment = 3;
		} else if (str.endsWith("left")) {
			alignment = 2;
		}
		return new Integer(alignment);
	}

	/**
	 * Checks the start of the text, top before bottom; anything else gives 1.
	 */
	public Integer getVerticalAlignment(String align) {
		int alignment = 1;
		String str = align.trim().toLowerCase();
		if (str.startsWith("top")) {
			alignment = 4;
		} else if (str.startsWith("bottom")) {
			alignment = 5;
		}
		return new Integer(alignment);
	}

	/**
	 * Maps a draw-mode name to its code; unknown names give 5.
	 */
	public Integer getImageDrawMode(String drawMode) {
		int mode = 5;
		String str = drawMode.trim().toLowerCase();
		if (str.equals("not-drawn")) {
			mode = 1;
		} else if (str.equals("cropped")) {
			mode = 4;
		} else if (str.equals("scaled")) {
			mode = 3;
		} else if (str.equals("tiled")) {
			mode = 2;
		}
		return new Integer(mode);
	}

	/**
	 * Maps a line style name to its code; unknown names give 2.
	 */
	public Integer getLineStyle(String lineStyle) {
		int style = 2;
		String str = lineStyle.trim().toLowerCase();
		if (str.equals("none")) {
			style = 1;
		} else if (str.equals("dotted")) {
			style = 3;
		} else if (str.equals("dashed")) {
			style = 4;
		} else if (str.equals("dash-dot")) {
			style = 5;
		} else if (str.equals("dash-dot-dot")) {
			style = 6;
		}
		return new Integer(style);
	}

	/**
	 * Maps a border shape name to its code; unknown names give 2.
	 */
	public Integer getBorderShape(String borderShape) {
		int shape = 2;
		String str = borderShape.trim().toLowerCase();
		if (str.equals("oval")) {
			shape = 3;
		} else if (str.equals("rectangle")) {
			shape = 1;
		}
		return new Integer(shape);
	}

	/**
	 * Finds or creates the image entry by id, shared with addImage so reference and image data
	 * meet whatever their order.
	 */
	public ImageInfo getImageInfo(String id) {
		ObjectId oi = new ObjectId(id);
		ImageInfo ii = (ImageInfo)_images.get(oi);
		if (ii == null) {
			ii = new ImageInfo();
			ii.id = oi;
			_images.put(oi, ii);
		}
		return ii;
	}

	/**
	 * Maps a connection line type to its code; unknown names give 1.
	 */
	public Integer getLineType(String lineType) {
		int type = 1;
		String str = lineType.trim().toLowerCase();
		if (str.equals("vector")) {
			type = 4;
		} else if (str.equals("bezier-3pt")) {
			type = 2;
		} else if (str.equals("bezier-4pt")) {
			type = 3;
		} else if (str.equals("spline")) {
			type = 5;
		}
		return new Integer(type);
	}

	/**
	 * Maps an arrowhead name to its code; unknown names give 6, the same as
	 * if-to-concept-and-slopes-up.
	 */
	public Integer getArrowheadType(String arrowhead) {
		int type = 6;
		String str = arrowhead.trim().toLowerCase();
		if (str.equals("yes")) {
			type = 1;
		} else if (str.equals("no")) {
			type = 4;
		} else if (str.equals("if-to-concept")) {
			type = 5;
		} else if (str.equals("if-to-concept-and-slopes-up")) {
			type = 6;
		}
		return new Integer(type);
	}

	/**
	 * Find the style sheet info for the given id, creating it if needed
	 */
	protected StyleSheetInfo getStyleSheetInfo(String id) {
		// Null gives null, which is how an absent default-stylesheet-id ends up as no sheet; the
		// two reserved ids get their names on every call.
		if (id == null) {
			return null;
		}
		ObjectId oi = new ObjectId(id);
		StyleSheetInfo ssi = (StyleSheetInfo)_styleSheets.get(oi);
		if (ssi == null) {
			ssi = new StyleSheetInfo();
			ssi.id = oi;
			_styleSheets.put(oi, ssi);
		}
		if (id.equals("_Default_")) {
			ssi.name = "_Default_";
		} else if (id.equals("_LatestChanges_")) {
			ssi.name = "_LatestChanges_";
		}
		return ssi;
	}


	/**************************************************************************/
	/**************************************************************************/
	/**************************************************************************/
	/**
	 * Convenience class for tracking map information
	 */
	public class MapInfo {
		public ObjectId rootConcept_id = null;
		public String header = null;
		public String footer = null;
		/**
		 * -1 when the map element lacks the value or it is not an integer.
		 */
		public int width = -1;
		public int height = -1;
		public StyleSheetInfo defaultNamedStyleSheet = null;
		public StyleSheetInfo styleSheet = null;
		public StyleSheetInfo latestChangesSS = null;
		/**
		 * Filled in fixUpReferences from the property list whose id equals the resource id.
		 */
		public Hashtable htExtraInfo = null;
		public Hashtable htExtraGInfo = null;
		public MapInfo() {}
	}

	/**
	 * Convenience class for tracking meta info
	 */
	public class MetaInfo {
		public String title = null;
		public String description = null;
		public Vector keywords = null;
			/**
			 * Raw format text; generateResourceInfo falls back to the map type when it is not a
			 * valid MIME type.
			 */
			public String mimetype = null;
			public String otherTypeInfo = null;
		public String owner_name = null;
		public String owner_email = null;
		public String owner_org = null;
		public String creator_name = null;
		public String creator_email = null;
		public String creator_org = null;
		public String author_name = null; //contributor
		public String author_email = null;
		public String author_org = null;
		public ExtDate dateCreated = null;
		public ExtDate dateModified = null;
		public String language = null;
			public String country = null;
		/**
		 * Raw extent text, a number, a space, then a unit.
		 */
		public String sizeBytesStr = null;
		/**
		 * These three come from setSource and stay null for default markers.
		 */
		public ObjectId sid = null;
		public ObjectId pid = null;
		public ObjectId rid = null;
		public String refURI = null;
		public String locURL = null;
		public MetaInfo() {}
	}
	
	/**
	 * Convenience class for tracking node (concept/linking phrase *) information
	 */
	public class NodeInfo {
		public ObjectId id = null;
		public String label = null;
		public ObjectId parent_id = null;
		public String shortComment = null;
		public String longComment = null;
		public String uri = null;
		/**
		 * Set from the user.set.width.height graphical property; without it generateConceptMap
		 * discards the stored width and height.
		 */
		public boolean bUserSetWidthHeight = false;
		/**
		 * -1 means unset for positions and sizes.
		 */
		public int x = -1;
		public int y = -1;
		public int width = -1;
		public int height = -1;
		/**
		 * Used only when both minimums are set, and only for concepts.
		 */
		public int minWidth = -1;
		public int minHeight = -1;
		public boolean bExpanded = false;
		public int drawOrder = 0;
		/**
		 * Private sheet built from this node's appearance, parented to the named sheet.
		 */
		public StyleSheetInfo styleSheet = null;
		/**
		 * Localized style entries from the appearance, or null when there were none.
		 */
		public Vector localStyles = null;
		/**
		 * Set only when a shortcut group names this node as parent.
		 */
		public ResourceLinkInfo shortcut = null;
		public Vector ResourceGroupInfos = null;
		public Hashtable htExtraInfo = null;
		public Hashtable htExtraGInfo = null;
		/**
		 * The created node, set in generateConceptMap and read by connections, resource groups and
		 * parent links.
		 */
		public GraphicalNode gn = null;
		public NodeInfo () {}
	}

	/**
	 * Convenience class for tracking connection information
	 * Note: convenience class stores connection style info as a style sheet for convenience
	 */
	public class ConnectionInfo {
		public ObjectId id = null;
		public ObjectId parent_id = null;
		public ObjectId firstNode_id = null;
		public ObjectId secondNode_id = null;
		public boolean bBidirectional = false;
		/**
		 * -1 until an appearance sets them.
		 */
		public int firstConnPt = -1;
		public int secondConnPt = -1;
		public int drawOrder = 0;
		public StyleSheetInfo styleSheet = null;
		/**
		 * Null when the appearance had no control points.
		 */
		public Vector vCtrlPts = null;
		public Hashtable htExtraInfo = null;
		public Hashtable htExtraGInfo = null;
		public GraphicalConnection gCon = null;
		public ConnectionInfo () {}
	}

	/**
	 * Convenience class for tracking resource group information
	 */
	public class ResourceGroupInfo {
		public ObjectId id = null;
		/**
		 * Icon name from getResourceGroupType, or shortcut.
		 */
		public String iconName = null;
		public ObjectId parent_id = null;
		/**
		 * Links collected before the group element ended; addResourceGroup never stores an empty
		 * one.
		 */
		public Vector vResourceLinkInfos = null;
		public Hashtable htExtraInfo = null;
		public Hashtable htExtraGInfo = null;
		public GraphicalResourceGroup grg = null;
		public ResourceGroupInfo () {}
	}

	/**
	 * Convenience class for tracking resource link information
	 */
	public class ResourceLinkInfo {
		public ObjectId id = null;
		public String label = null;
		public String description = null;
		public String cachedName = null;
		public String resourceURL = null;
		public MIMEType mimeType = null; /* 'null' is a valid value */
		/**
		 * Built only when all three ids were given.
		 */
		public ResourceReference rr = null;
		public ObjectId focus = null;
		public StyleSheetInfo styleSheet = null;
		public Hashtable htExtraInfo = null;
		public Hashtable htExtraGInfo = null;
		public GraphicalResourceLink grl = null;
		public ResourceLinkInfo () {}
	}

	/**
	 * Holds a named group of style sheets read from a StyleSheetGroup_ property and builds its
	 * StyleSheetGroup once.
	 */
	public class StyleSheetGroupInfo {
		public ObjectId id = null;
		public String name = null;
		public Vector styleSheets = new Vector(3);
		protected StyleSheetGroup _ssg = null;

		/**
		 * Builds once and caches: gives the group a fresh id if it has none, names it, then builds
		 * each member sheet, links it to the group, sets its type to an empty string and adds it;
		 * a duplicate is ignored. Later calls return the cached group, so members added afterwards
		 * are left out.
		 */
		public StyleSheetGroup getStyleSheetGroup() {
			if (id == null) {
				id = new ObjectId();
			}
			if (_ssg == null) {
				_ssg = new StyleSheetGroup(id);
				if (name != null) {
					_ssg.setName(name);
				}
				if (styleSheets != null) {
					Object[] ooii = styleSheets.toArray();
					StyleSheetInfo ssi = null;
					StyleSheet ss = null;
					for (int iCtr = 0; iCtr < ooii.length; iCtr++) {
						ssi = (StyleSheetInfo)ooii[iCtr];
						ss = ssi.getStyleSheet();
						ss.setStyleGroup(_ssg);
						ss.setType("");
						try {
							_ssg.addStyleSheet(ss.getType(), ss);
						} catch (DuplicateElementXcp dupex) {}
					}
				}
			}
			return _ssg;
		}
	}

	/**
	 * Convenience class for tracking style sheet information
	 */
	public class StyleSheetInfo {
		public ObjectId id = null;
		public String name = null;
		public ObjectId parent_ss_id = null;
		/**
		 * Raw values by style key; they may hold ImageInfo objects until fixUpReferences swaps
		 * them for icons.
		 */
		public Hashtable styles = new Hashtable(11);
		protected StyleSheet _ss = null;

		public StyleSheetInfo() {}

		public StyleSheet getStyleSheet() {
			return getStyleSheet(null);
		}
		/**
		 * Builds once and caches: copies non-null styles, records its own id on the chain, then
		 * builds the parent found in _styleSheets unless that id is already on the chain. With A's
		 * parent B and B's parent A, building A records A, then B, and B sees A already there, so
		 * B gets no parent. A parent id not in _styleSheets also leaves no parent.
		 */
		public StyleSheet getStyleSheet(Vector vProcessedIds) {
			if (_ss == null) {
				_ss = new StyleSheet();
				if (id != null) {
					// The sheet keeps the id from the XML so parent links and group references
					// match it.
					_ss.setIdToNewId(id);
				}
				if (name != null) {
					_ss.setName(name);
				}
				Object oii = null;
				Enumeration enumX = styles.keys();
				String key;
				while (enumX.hasMoreElements()) {
					key = (String)enumX.nextElement();
					oii = styles.get(key);
					if (oii != null) {
						_ss.put(key, oii);
					}
				}
				
				if (vProcessedIds == null) {
					vProcessedIds = new Vector(5);
				}
				
				// ids already on the parent chain, to avoid cycles
				vProcessedIds.add(_ss.getId());
				
				if ( (parent_ss_id != null) && (!vProcessedIds.contains(parent_ss_id)) ) {
					StyleSheetInfo ssi = (StyleSheetInfo)_styleSheets.get(parent_ss_id);
					if (ssi != null) {
						_ss.setParent(ssi.getStyleSheet(vProcessedIds));
					}
				}
			}
			return _ss;
		}
	}

	/**
	 * Convenience class for storing image information
	 */
	public class ImageInfo {
		public ObjectId id = null;
		public ResourceReference rr = null;
		/**
		 * Icon from addImage; null until the image element is read.
		 */
		public ExtIcon image = null;
		public ImageInfo () {}
	}

	/**************************************************************************/
	/**************************************************************************/
	/**************************************************************************/

	/* parse rules */
	
	private void addRules() {
		_d.addSetProperties("CMap");
		_d.setNamespaceAware(true);
		
		// RESOURCE META-DATA
		//title
		_d.addCallMethod("*/res-meta/title", "setResTitle", 0);
		//description
		_d.addCallMethod("*/res-meta/description", "setResDescription", 0);
		//keywords
		_d.addCallMethod("*/res-meta/subject", "setResKeywords", 0);
		//owner
		_d.addCallMethod("*/res-meta/rightsHolder", "setResOwner", 3);
		// Child element texts fill the owner's three params, and the call waits until rightsHolder
		// itself ends.
		_d.addCallParam("*/res-meta/rightsHolder/FN", 0);
		_d.addCallParam("*/res-meta/rightsHolder/EMAIL", 1);
		_d.addCallParam("*/res-meta/rightsHolder/ORG/Orgname", 2);
		//creator
		_d.addCallMethod("*/res-meta/creator", "setResCreator", 3);
		_d.addCallParam("*/res-meta/creator/FN", 0);
		_d.addCallParam("*/res-meta/creator/EMAIL", 1);
		_d.addCallParam("*/res-meta/creator/ORG/Orgname", 2);
		//author (contributor)
		_d.addCallMethod("*/res-meta/contributor", "setResAuthor", 3);
		_d.addCallParam("*/res-meta/contributor/FN", 0);
		_d.addCallParam("*/res-meta/contributor/EMAIL", 1);
		_d.addCallParam("*/res-meta/contributor/ORG/Orgname", 2);
		//size in bytes
		_d.addCallMethod("*/res-meta/extent", "setResSize", 0);
		//creation date
		_d.addCallMethod("*/res-meta/created", "setResDateCreated", 0);
		//modification date
		_d.addCallMethod("*/res-meta/modified", "setResDateModified", 0);
		//locale
		_d.addCallMethod("*/res-meta/language", "setResLanguage", 0);
		//MIME Type
		_d.addCallMethod("*/res-meta/format", "setResMimeType", 0);
		//MIME Other Type Info
		_d.addCallMethod("*/res-meta/type", "setResOtherTypeInfo", 0);
		//source
		_d.addCallMethod("*/res-meta/source", "setSource", 0);
		//reference uri
		_d.addCallMethod("*/res-meta/identifier", "setResReferenceURI", 0);
		//location url
		_d.addCallMethod("*/res-meta/relation", "setResLocationURL", 0);
		
		// CMAP

		// MAP
		//map info
		_d.addCallMethod("cmap/map", "setMapInfo", 6);
		// All six params are attributes of the map element itself.
		_d.addCallParam("cmap/map", 0, "root-id");
		_d.addCallParam("cmap/map", 1, "header");
		_d.addCallParam("cmap/map", 2, "footer");
		_d.addCallParam("cmap/map", 3, "width");
		_d.addCallParam("cmap/map", 4, "height");
		_d.addCallParam("cmap/map", 5, "default-stylesheet-id");
		
		// CONCEPTS
		//concept
		_d.addCallMethod("cmap/map/concept-list/concept", "addConcept", 6);
		// Attribute params fill addConcept in the order id, parent-id, label, short-comment,
		// long-comment, uri.
		_d.addCallParam("cmap/map/concept-list/concept", 0, "id");
		_d.addCallParam("cmap/map/concept-list/concept", 1, "parent-id");
		_d.addCallParam("cmap/map/concept-list/concept", 2, "label");
		_d.addCallParam("cmap/map/concept-list/concept", 3, "short-comment");
		_d.addCallParam("cmap/map/concept-list/concept", 4, "long-comment");
		_d.addCallParam("cmap/map/concept-list/concept", 5, "uri");
		
		// LINKING PHRASES
		//linking phrase
		_d.addCallMethod("cmap/map/linking-phrase-list/linking-phrase", "addLinkingPhrase", 6);
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 0, "id");
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 1, "parent-id");
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 2, "label");
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 3, "short-comment");
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 4, "long-comment");
		_d.addCallParam("cmap/map/linking-phrase-list/linking-phrase", 5, "uri");
		
		// CONNECTIONS
		_d.addCallMethod("cmap/map/connection-list/connection", "addConnection", 5);
		_d.addCallParam("cmap/map/connection-list/connection", 0, "id");
		_d.addCallParam("cmap/map/connection-list/connection", 1, "parent-id");
		_d.addCallParam("cmap/map/connection-list/connection", 2, "from-id");
		_d.addCallParam("cmap/map/connection-list/connection", 3, "to-id");
		_d.addCallParam("cmap/map/connection-list/connection", 4, "isBidirectional");

		// RESOURCES (GROUP and LINK)
		_d.addCallMethod("cmap/map/resource-group-list/resource-group", "addResourceGroup", 2);
		// The group call runs after its resource children end, so their links are already pending
		// when addResourceGroup takes them.
		_d.addCallParam("cmap/map/resource-group-list/resource-group", 0, "parent-id");
		_d.addCallParam("cmap/map/resource-group-list/resource-group", 1, "group-type");
		_d.addCallMethod("cmap/map/resource-group-list/resource-group/resource", "addResourceLink", 10);
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 0, "id");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 1, "label");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 2, "description");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 3, "resource-name");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 4, "resource-mimetype");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 5, "resource-server-id");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 6, "resource-folder-id");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 7, "resource-id");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 8, "resource-url");
		_d.addCallParam("cmap/map/resource-group-list/resource-group/resource", 9, "focus-entity-id");
		
		// node appearance
		_d.addCallMethod("cmap/map/concept-appearance-list/concept-appearance", "addConceptAppearance", 24);
		// The 24 attributes follow the parameter order of addConceptAppearance.
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 0, "id");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 1, "x");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 2, "y");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 3, "width");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 4, "height");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 5, "min-width");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 6, "min-height");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 7, "expanded");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 8, "draw-order");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 9, "font-name");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 10, "font-size");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 11, "font-style"); //plain,bold,italic,underline
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 12, "font-color");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 13, "text-margin");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 14, "text-alignment");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 15, "background-color");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 16, "background-image");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 17, "background-image-style");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 18, "border-color");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 19, "border-style");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 20, "border-thickness");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 21, "border-shape");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 22, "shadow-color");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance", 23, "stylesheet-id");

		//local/within text styles
		_d.addCallMethod("cmap/map/concept-appearance-list/concept-appearance/localized-style", "addLocalizedStyle", 6);
		// localized-style children end before their appearance, so _vLocalStyles is filled before
		// addConceptAppearance takes it.
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 0, "begin");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 1, "end");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 2, "font-name");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 3, "font-size");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 4, "font-style");
		_d.addCallParam("cmap/map/concept-appearance-list/concept-appearance/localized-style", 5, "font-color");

		_d.addCallMethod("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", "addLinkingPhraseAppearance", 24);
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 0, "id");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 1, "x");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 2, "y");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 3, "width");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 4, "height");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 5, "min-width");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 6, "min-height");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 7, "expanded");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 8, "draw-order");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 9, "font-name");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 10, "font-size");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 11, "font-style"); //plain,bold,italic,underline
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 12, "font-color");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 13, "text-margin");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 14, "text-alignment");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 15, "background-color");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 16, "background-image");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 17, "background-image-style");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 18, "border-color");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 19, "border-style");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 20, "border-thickness");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 21, "border-shape");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 22, "shadow-color");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance", 23, "stylesheet-id");
		
		//local/within text styles
		_d.addCallMethod("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", "addLocalizedStyle", 6);
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 0, "begin");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 1, "end");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 2, "font-name");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 3, "font-size");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 4, "font-style");
		_d.addCallParam("cmap/map/linking-phrase-appearance-list/linking-phrase-appearance/localized-style", 5, "font-color");

		// connection appearance
		_d.addCallMethod("cmap/map/connection-appearance-list/connection-appearance", "addConnectionAppearance", 10);
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 0, "id");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 1, "from-pos");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 2, "to-pos");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 3, "draw-order");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 4, "color");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 5, "style");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 6, "thickness");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 7, "type");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 8, "arrowhead");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance", 9, "stylesheet-id");

		// Control points end before their connection appearance, filling _vConnectionCtrlPts
		// first.
		_d.addCallMethod("cmap/map/connection-appearance-list/connection-appearance/control-point", "addConnectionPoint", 2);
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance/control-point", 0, "x");
		_d.addCallParam("cmap/map/connection-appearance-list/connection-appearance/control-point", 1, "y");
		
		// resource link appearance
		_d.addCallMethod("cmap/map/resource-appearance-list/resource-appearance", "addResourceLinkAppearance", 7);
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 0, "id");
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 1, "font-name");
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 2, "font-size");
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 3, "font-style"); //plain,bold,italic,underline
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 4, "font-color");
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 5, "background-color");
		_d.addCallParam("cmap/map/resource-appearance-list/resource-appearance", 6, "stylesheet-id");

		// style sheets
		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet", "addStyleSheet", 3);
		// Style children end before their style-sheet element, so _htStyles is full when
		// addStyleSheet runs.
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet", 0, "id");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet", 1, "name");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet", 2, "parent-id");
		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet/map-style", "addStyleSheetMapStyle", 5);
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/map-style", 0, "background-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/map-style", 1, "background-image");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/map-style", 2, "image-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/map-style", 3, "image-top-left");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/map-style", 4, "image-bottom-right");

		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet/concept-style", "addStyleSheetConceptStyle", 14);
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 0, "font-name");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 1, "font-size");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 2, "font-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 3, "font-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 4, "text-margin");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 5, "text-alignment");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 6, "background-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 7, "background-image");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 8, "background-image-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 9, "border-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 10, "border-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 11, "border-thickness");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 12, "border-shape");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/concept-style", 13, "shadow-color");

		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", "addStyleSheetLinkingPhraseStyle", 14);
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 0, "font-name");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 1, "font-size");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 2, "font-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 3, "font-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 4, "text-margin");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 5, "text-alignment");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 6, "background-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 7, "background-image");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 8, "background-image-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 9, "border-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 10, "border-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 11, "border-thickness");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 12, "border-shape");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/linking-phrase-style", 13, "shadow-color");
		
		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet/connection-style", "addStyleSheetConnectionStyle", 5);
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/connection-style", 0, "color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/connection-style", 1, "style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/connection-style", 2, "thickness");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/connection-style", 3, "type");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/connection-style", 4, "arrowhead");

		_d.addCallMethod("cmap/map/style-sheet-list/style-sheet/resource-style", "addStyleSheetResourceStyle", 5);
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/resource-style", 0, "font-name");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/resource-style", 1, "font-size");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/resource-style", 2, "font-style");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/resource-style", 3, "font-color");
		_d.addCallParam("cmap/map/style-sheet-list/style-sheet/resource-style", 4, "background-color");

		// attached data, images, extra properties, information for other applications
		_d.addCallMethod("cmap/map/image-list/image", "addImage", 2);
		_d.addCallParam("cmap/map/image-list/image", 0, "id");
		_d.addCallParam("cmap/map/image-list/image", 1, "bytes");

		// extra properties
		_d.addCallMethod("cmap/map/extra-properties-list/properties-list", "addExtraPropertyList", 1);
		// Property children end first, so _htProperties is full when the list call takes it.
		_d.addCallParam("cmap/map/extra-properties-list/properties-list", 0, "id");
		_d.addCallMethod("cmap/map/extra-properties-list/properties-list/property", "addExtraProperty", 2);
		_d.addCallParam("cmap/map/extra-properties-list/properties-list/property", 0, "key");
		_d.addCallParam("cmap/map/extra-properties-list/properties-list/property", 1, "value");
		_d.addCallMethod("cmap/map/extra-graphical-properties-list/properties-list", "addExtraGraphicalPropertyList", 1);
		_d.addCallParam("cmap/map/extra-graphical-properties-list/properties-list", 0, "id");
		// Both kinds of list share addExtraProperty and _htProperties; the list element that ends
		// decides which table receives the pairs.
		_d.addCallMethod("cmap/map/extra-graphical-properties-list/properties-list/property", "addExtraProperty", 2);
		_d.addCallParam("cmap/map/extra-graphical-properties-list/properties-list/property", 0, "key");
		_d.addCallParam("cmap/map/extra-graphical-properties-list/properties-list/property", 1, "value");
	}
}
