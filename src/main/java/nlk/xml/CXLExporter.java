/*
 * Builds the whole CXL document in one StringBuilder and only then hands it to the writer, so a
 * failure part-way writes nothing. writeMap emits the sections in a fixed order: metadata, map
 * attributes, nodes, connections, resource groups, appearances, style sheets, images and extra
 * properties. Two lists fill up while appearances and sheets are written and are emptied only at
 * the end. _styleSheets gathers every sheet an entity or the map leans on, with its parents.
 * _images gathers every icon met in a style value. Because of this, the style-sheet list must
 * follow all appearances, and the image list must follow all style output.
 */
package nlk.xml;

import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LocalStyleInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.xml.util.XMLHelper;

/**
 * Writes a ConceptMap as CXL, in the vocabulary CXLImporter reads, so that reading the text back
 * gives the same map. Attribute values go through XMLHelper.b64encodeIfNeeded; extra property
 * values are written with XMLEncoder; the images in styles are written once each, with the ids
 * "image-1", "image-2" ...
 */
public class CXLExporter {
	/**
	 * Declared once as the default namespace on the root cmap element; no child carries a prefix,
	 * so every element written is in it.
	 */
	public static final String CXL_NAMESPACE = "http://cmap.ihmc.us/xml/cmap/";

	// style words by the value CXLImporter makes of them
	private static final String[] LINE_STYLES = {null, "none", "solid", "dotted", "dashed", "dash-dot", "dash-dot-dot"};
	/**
	 * Each table is indexed by the integer style value; an entry of null makes styleText return
	 * null, so attr leaves the attribute out, and a value past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] DRAW_MODES = {null, "not-drawn", "tiled", "scaled", "cropped", "center"};
	private static final String[] SHAPES = {null, "rectangle", "rounded-rectangle", "oval"};
	private static final String[] LINE_TYPES = {null, "straight", "bezier-3pt", "bezier-4pt", "vector", "spline"};
	/**
	 * ARROWHEADS is an example of those null entries: a value of 2 or 3 writes no arrowhead
	 * attribute at all.
	 */
	private static final String[] ARROWHEADS = {null, "yes", null, null, "no", "if-to-concept", "if-to-concept-and-slopes-up"};
	private static final String[] H_ALIGN = {null, "center", "left", "right"};
	private static final String[] V_ALIGN = {null, "center", null, null, "top", "bottom"};
	/**
	 * Pairs laid out flat: each even index holds the group-type word and the next index the icon
	 * name it stands for, so "rg:image" becomes "image".
	 */
	private static final String[] GROUP_TYPES = {"unknown", "rg:x-unknown/x-unknown", "image", "rg:image",
			"soup", "rg:x-soup/x-storable", "html", "rg:x-compositehtml/x-storable", "cmap", "rg:x-cmap/x-storable",
			"text", "rg:text/plain", "audio", "rg:audio", "video", "rg:video", "executable", "rg:x-exec",
			"discussion-thread", "rg:x-cdt/x-mbx", "organizer", "rg:x-org/x-storable", "email", "rg:x-orgemail/x-storable"};

	// attribute and style key (after the entity's prefix) of each kind of style element
	private static final String[][] NODE_STYLES = {{"font-name", "text.font.name"}, {"font-size", "text.font.size"},
			{"font-style", "text.font.style"}, {"font-color", "text.color"}, {"text-margin", "insets"},
			{"background-color", "background.color"}, {"background-image", "background.bitmap"},
			{"background-image-style", "background.bitmap.draw_mode"}, {"border-color", "line.color"},
			{"border-style", "line.type"}, {"border-thickness", "line.thickness"}, {"border-shape", "border.shape"}};
	/**
	 * Each pair is {attribute name, style key suffix}; writeStyles reads prefix + "." + suffix, so
	 * with CONNECTION the first pair reads "nlk.base.graphicalconnection.line.color" and writes
	 * color="r,g,b,a".
	 */
	private static final String[][] CONNECTION_STYLES = {{"color", "line.color"}, {"style", "line.type"},
			{"thickness", "line.thickness"}, {"type", "line.style"}, {"arrowhead", "direction"}};
	private static final String[][] RESOURCE_STYLES = {{"font-name", "text.font.name"},
			{"font-size", "text.font.size"}, {"font-style", "text.font.style"}, {"font-color", "text.color"},
			{"background-color", "background.color"}};
	/**
	 * writeStyles tests this array by identity to add the two background-image corner attributes,
	 * so a copy of it would lose them.
	 */
	private static final String[][] MAP_STYLES = {{"background-color", "background.color"},
			{"background-image", "background.bitmap"}, {"image-style", "background.bitmap.draw_mode"}};
	/**
	 * Style key prefixes for connections, resource links and the map; concepts and linking phrases
	 * take theirs from getEntityStyleType().
	 */
	private static final String CONNECTION = "nlk.base.graphicalconnection";
	private static final String RESOURCE = "nlk.base.graphicalresourcelink";
	private static final String MAP = "nlk.base.graphicalconceptmap";

	/**
	 * The entire document accumulates here; writeStyleElement also truncates it to undo an element
	 * it started.
	 */
	private final StringBuilder _b = new StringBuilder();
	/**
	 * Icons in the order first met; an icon's position plus one is its id, so the first becomes
	 * "image-1".
	 */
	private final Vector _images = new Vector();
	/**
	 * Each sheet appears once, in collection order, which is also the order of the style-sheet
	 * list.
	 */
	private final Vector _styleSheets = new Vector();

	/**
	 * Writes the map; the writer must write UTF-8. The writer is not closed.
	 */
	public static void writeEncodedMap(ConceptMap cmap, Writer w) throws IOException {
		// A fresh exporter for each call, because all three lists only grow and would otherwise
		// carry over from an earlier map.
		CXLExporter exporter = new CXLExporter();
		exporter.writeMap(cmap);
		w.write(exporter._b.toString());
	}

	private void writeMap(ConceptMap cmap) throws IOException {
		GraphicalConceptMap gcm = cmap.getGraphicalConceptMapRef();
		// Concepts first, then linking phrases, copied into a new Vector so that addAll leaves the
		// map's own list unchanged. This order drives the resource groups, the extra properties
		// and the size flags.
		Vector nodes = new Vector(gcm.getConcepts());
		nodes.addAll(gcm.getLinkingPhrases());
		_b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cmap xmlns=\"" + CXL_NAMESPACE + "\">\n");
		if (cmap.getResourceInfoRef() != null) {
			writeMeta(cmap.getResourceInfoRef(), cmap.getId());
		}
		Rectangle size = gcm.getBounds(null);
		_b.append("<map");
		attr("width", Integer.valueOf(size.width));
		attr("height", Integer.valueOf(size.height));
		attr("header", gcm.getHeader());
		attr("footer", gcm.getFooter());
		// attr drops null values, so a map without a default named sheet writes no attribute.
		attr("default-stylesheet-id", idOf(gcm.getDefaultNamedStyleSheet()));
		_b.append(">\n");
		writeNodes("concept", gcm.getConcepts());
		writeNodes("linking-phrase", gcm.getLinkingPhrases());
		_b.append("<connection-list>\n");
		for (int i = 0; i < gcm.getConnections().size(); i++) {
			GraphicalConnection gc = (GraphicalConnection) gcm.getConnections().elementAt(i);
			start("connection", gc);
			attr("from-id", gc.getFirstGraphicalNodeRef().getId());
			attr("to-id", gc.getSecondGraphicalNodeRef().getId());
			attr("isBidirectional", String.valueOf(gc.getConnectionRef().isBidirectional()));
			_b.append("/>\n");
		}
		_b.append("</connection-list>\n<resource-group-list>\n");
		// Every resource link written in a group is appended here by writeResourceGroup; it is
		// reused later for the resource appearances and the extra properties.
		Vector links = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			for (int j = 0; j < gn.getResourceGroups().size(); j++) {
				GraphicalResourceGroup grg = (GraphicalResourceGroup) gn.getResourceGroups().elementAt(j);
				writeResourceGroup(gn, groupType(grg.getIconName()), grg.getResourceLinks(), links);
			}
			// A node's shortcut is written as its own group of type "shortcut" holding that single
			// link, so it also lands in links.
			if (gn.getShortcut() != null) {
				writeResourceGroup(gn, "shortcut", new Vector(Collections.singletonList(gn.getShortcut())), links);
			}
		}
		_b.append("</resource-group-list>\n");
		writeNodeAppearances("concept", gcm.getConcepts(), GraphicalConcept.getEntityStyleType());
		writeNodeAppearances("linking-phrase", gcm.getLinkingPhrases(), GraphicalLinkingPhrase.getEntityStyleType());
		_b.append("<connection-appearance-list>\n");
		for (int i = 0; i < gcm.getConnections().size(); i++) {
			GraphicalConnection gc = (GraphicalConnection) gcm.getConnections().elementAt(i);
			start("connection-appearance", gc);
			attr("from-pos", Integer.valueOf(gc.getFirstConnectionPoint()));
			attr("to-pos", Integer.valueOf(gc.getSecondConnectionPoint()));
			// Must run before the ">" on the next line, because it appends attributes to the
			// still-open start tag; it also collects the parents of the connection's sheet.
			writeOwnStyle(gc, CONNECTION, CONNECTION_STYLES);
			_b.append(">");
			// A null control-point Vector is treated as having no points.
			for (int j = 0; (gc.getControlPoints() != null) && (j < gc.getControlPoints().size()); j++) {
				ExtPoint pt = (ExtPoint) gc.getControlPoints().elementAt(j);
				_b.append("<control-point");
				attr("x", Integer.valueOf(pt.x));
				attr("y", Integer.valueOf(pt.y));
				_b.append("/>");
			}
			_b.append("</connection-appearance>\n");
		}
		_b.append("</connection-appearance-list>\n<resource-appearance-list>\n");
		for (int i = 0; i < links.size(); i++) {
			GraphicalResourceLink grl = (GraphicalResourceLink) links.elementAt(i);
			// Only links with a sheet of their own get an appearance element; the others are
			// skipped.
			if (grl.getStyleSheet() != null) {
				start("resource-appearance", grl);
				writeOwnStyle(grl, RESOURCE, RESOURCE_STYLES);
				_b.append("/>\n");
			}
		}
		_b.append("</resource-appearance-list>\n");
		// Comes after every appearance so the parents collected there are listed, and before the
		// image list because sheet styles can add icons.
		writeStyleSheets(gcm);
		_b.append("<image-list>\n");
		for (int i = 0; i < _images.size(); i++) {
			_b.append("<image");
			attr("id", "image-" + (i + 1));
			attr("bytes", Base64.getEncoder().encodeToString(((ExtIcon) _images.elementAt(i)).getImageBytes()));
			_b.append("/>\n");
		}
		_b.append("</image-list>\n<extra-properties-list>\n");
		// The map's own extra info goes under the map id, then each node, connection and resource
		// link under its own id. Empty tables write nothing.
		writeProperties(cmap.getId(), gcm.getExtraInfo());
		Vector entities = new Vector(nodes);
		entities.addAll(gcm.getConnections());
		entities.addAll(links);
		for (int i = 0; i < entities.size(); i++) {
			GraphicalEntity ge = (GraphicalEntity) entities.elementAt(i);
			writeProperties(ge.getId(), ge.getExtraInfo());
		}
		_b.append("</extra-properties-list>\n<extra-graphical-properties-list>\n");
		// Each style-sheet group is flattened into one property: "StyleSheetGroup_" plus its
		// 1-based position, with the value being the name followed by ":" and each sheet id. A
		// group named g holding sheets a and b gives "g:a:b", and a null name is written as the
		// text null.
		Hashtable groups = new Hashtable();
		for (int i = 0; i < gcm.getStyleSheetGroups().size(); i++) {
			StyleSheetGroup group = (StyleSheetGroup) gcm.getStyleSheetGroups().elementAt(i);
			String value = String.valueOf(group.getName());
			for (int j = 0; j < group.getStyleSheets().size(); j++) {
				value += ":" + ((StyleSheet) group.getStyleSheets().elementAt(j)).getId();
			}
			groups.put("StyleSheetGroup_" + (i + 1), value);
		}
		writeProperties(cmap.getId(), groups);
		Hashtable userSize = new Hashtable();
		userSize.put("user.set.width.height", "true");
		// A node whose width or height differs from -1 gets the flag "user.set.width.height" =
		// "true"; any other node gets no entry.
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			Rectangle r = gn.getBounds(null);
			if ((r.width != -1) || (r.height != -1)) {
				writeProperties(gn.getId(), userSize);
			}
		}
		_b.append("</extra-graphical-properties-list>\n</map>\n</cmap>\n");
	}

	/**
	 * Each element is written only when its value is non-null, because text skips null.
	 */
	private void writeMeta(ResourceInfo ri, ObjectId rid) {
		_b.append("<res-meta>\n");
		text("title", ri.getResourceName());
		text("description", ri.getResourceDescription());
		if (ri.getKeywords() != null) {
			text("subject", String.join(",", ri.getKeywords()));
		}
		writePerson("rightsHolder", ri, "owner");
		writePerson("creator", ri, "creator");
		writePerson("contributor", ri, "author");
		text("created", isoDate(ri.getTimeResourceAddedRef()));
		text("modified", isoDate(ri.getTimeResourceModifiedRef()));
		Locale locale = ri.getLocale();
		if (locale != null) {
			// A locale with language en and country US gives "en-US"; one with an empty country
			// gives just "en".
			text("language", locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry()));
		}
		text("format", (ri.getResourceMIMETypeRef() == null) ? null : ri.getResourceMIMETypeRef().toString());
		text("type", ri.getResourceOtherTypeInfo());
		// extent is written only when the "size" key is present; its value is the size, then
		// CXLImporter's delimiter, then "bytes".
		if (ri.get("size") != null) {
			text("extent", ri.getResourceSize() + CXLImporter.SIZE_UNITS_DELIMITER + "bytes");
		}
		// Gives "cmap:" + server + ":" + project + ":" + map id, with "?SID?" or "?FID?" standing
		// in for an id that is not cached.
		text("source", "cmap:" + idOr(ri.getCachedServerId(), "?SID?") + ":"
				+ idOr(ri.getCachedProjectId(), "?FID?") + ":" + rid);
		_b.append("</res-meta>\n");
	}

	/**
	 * Reads the keys role, role+"Email" and role+"Organization"; for role "owner" these are
	 * "owner", "ownerEmail" and "ownerOrganization". The element is written only when at least one
	 * of them is set.
	 */
	private void writePerson(String tag, ResourceInfo ri, String role) {
		String name = (String) ri.get(role);
		String email = (String) ri.get(role + "Email");
		String org = (String) ri.get(role + "Organization");
		if ((name != null) || (email != null) || (org != null)) {
			_b.append("<" + tag + ">");
			text("FN", name);
			text("EMAIL", email);
			if (org != null) {
				_b.append("<ORG>");
				text("Orgname", org);
				_b.append("</ORG>");
			}
			_b.append("</" + tag + ">\n");
		}
	}

	/**
	 * Writes "<tag>-list" with one empty element per node; parent-id is written only for nodes
	 * that have a parent node.
	 */
	private void writeNodes(String tag, Vector nodes) {
		_b.append("<" + tag + "-list>\n");
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			start(tag, gn);
			attr("parent-id", (gn.getParentNode() == null) ? null : gn.getParentNode().getId());
			attr("label", gn.getNodeLabel());
			attr("short-comment", gn.getShortComment());
			attr("long-comment", gn.getLongComment());
			attr("uri", gn.getURI());
			_b.append("/>\n");
		}
		_b.append("</" + tag + "-list>\n");
	}

	/**
	 * Besides writing the group, this appends each of its links to links, in order, for the later
	 * sections.
	 */
	private void writeResourceGroup(GraphicalNode gn, String type, Vector groupLinks, Vector links) {
		_b.append("<resource-group");
		attr("parent-id", gn.getId());
		attr("group-type", type);
		_b.append(">");
		for (int i = 0; i < groupLinks.size(); i++) {
			GraphicalResourceLink grl = (GraphicalResourceLink) groupLinks.elementAt(i);
			ResourceLink link = grl.getResourceLinkRef();
			start("resource", grl);
			attr("label", link.getResourceName());
			attr("description", grl.getDescription());
			attr("resource-name", link.getCachedResourceName());
			attr("resource-mimetype", link.getCachedResourceMIMEType());
			// The server, folder and resource ids are written only when the link has a resource
			// reference.
			if (link.getResourceReferenceRef() != null) {
				attr("resource-server-id", link.getResourceReferenceRef().getServerId());
				attr("resource-folder-id", link.getResourceReferenceRef().getProjectId());
				attr("resource-id", link.getResourceReferenceRef().getResourceId());
			}
			attr("resource-url", grl.getURL());
			attr("focus-entity-id", grl.getFocusEntityId());
			_b.append("/>");
			links.addElement(grl);
		}
		_b.append("</resource-group>\n");
	}

	/**
	 * Bounds are written as they are; the styles go into the start tag, and each local style
	 * becomes a child element.
	 */
	private void writeNodeAppearances(String tag, Vector nodes, String prefix) {
		_b.append("<" + tag + "-appearance-list>\n");
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			Rectangle r = gn.getBounds(null);
			start(tag + "-appearance", gn);
			attr("x", Integer.valueOf(r.x));
			attr("y", Integer.valueOf(r.y));
			attr("width", Integer.valueOf(r.width));
			attr("height", Integer.valueOf(r.height));
			attr("expanded", String.valueOf(gn.isExpanded()));
			writeOwnStyle(gn, prefix, NODE_STYLES);
			_b.append(">");
			for (int j = 0; (gn.getLocalStyles() != null) && (j < gn.getLocalStyles().size()); j++) {
				writeLocalStyle((LocalStyleInfo) gn.getLocalStyles().elementAt(j));
			}
			_b.append("</" + tag + "-appearance>\n");
		}
		_b.append("</" + tag + "-appearance-list>\n");
	}

	/**
	 * name defaults to "font-style", which serves weight, posture, underline and superscript. An
	 * attribute matching none of the branches leaves value null, so only begin and end are
	 * written.
	 */
	private void writeLocalStyle(LocalStyleInfo lsi) {
		String name = "font-style";
		Object value = null;
		if (lsi._attrib == TextAttribute.FAMILY) {
			name = "font-name";
			value = lsi._value;
		} else if (lsi._attrib == TextAttribute.SIZE) {
			name = "font-size";
			value = lsi._value;
		} else if (lsi._attrib == TextAttribute.FOREGROUND) {
			name = "font-color";
			value = color((ExtColor) lsi._value);
		} else if (lsi._attrib == TextAttribute.WEIGHT) {
			value = TextAttribute.WEIGHT_BOLD.equals(lsi._value) ? "bold" : "not-bold";
		} else if (lsi._attrib == TextAttribute.POSTURE) {
			value = TextAttribute.POSTURE_OBLIQUE.equals(lsi._value) ? "italic" : "not-italic";
		} else if (lsi._attrib == TextAttribute.UNDERLINE) {
			// Any underline value other than UNDERLINE_OFF counts as underlined.
			value = GraphicalNode.UNDERLINE_OFF.equals(lsi._value) ? "not-underline" : "underline";
		} else if (lsi._attrib == TextAttribute.SUPERSCRIPT) {
			value = TextAttribute.SUPERSCRIPT_SUPER.equals(lsi._value) ? "superscript"
					: TextAttribute.SUPERSCRIPT_SUB.equals(lsi._value) ? "subscript" : "not-supersubscript";
		}
		_b.append("<localized-style");
		// An index of -99 writes no begin or end attribute.
		attr("begin", (lsi._startIndex == -99) ? null : Integer.valueOf(lsi._startIndex));
		attr("end", (lsi._endIndex == -99) ? null : Integer.valueOf(lsi._endIndex));
		attr(name, value);
		_b.append("/>");
	}

	/**
	 * The entity's own styles as attributes, and the named sheet they lean on.
	 */
	private void writeOwnStyle(GraphicalEntity ge, String prefix, String[][] styles) {
		// An entity without a sheet writes neither styles nor stylesheet-id. Its own sheet's
		// values go inline, and only the chain above it is collected for the style-sheet list.
		StyleSheet ss = ge.getStyleSheet();
		if (ss != null) {
			writeStyles(ss, prefix, styles);
			attr("stylesheet-id", idOf(ss.getParent()));
			collectStyleSheet(ss.getParent());
		}
	}

	private void writeStyles(StyleSheet ss, String prefix, String[][] styles) {
		for (int i = 0; i < styles.length; i++) {
			Object value = ss.get(prefix + "." + styles[i][1]);
			if (value != null) {
				attr(styles[i][0], styleText(styles[i][0], value));
			}
		}
		// NODE_STYLES serves both concepts and linking phrases, in appearances and in sheets, so
		// these extras apply to both.
		if (styles == NODE_STYLES) {
			Integer h = (Integer) ss.get(prefix + ".text.horizontal_alignment");
			Integer v = (Integer) ss.get(prefix + ".text.vertical_alignment");
			if (h != null) {
				// The vertical word, a dash, then the horizontal word; vertical 4 with horizontal
				// 2 gives "top-left". A missing vertical value uses index 1, "center". Nothing is
				// written without a horizontal value.
				attr("text-alignment", V_ALIGN[(v == null) ? 1 : v.intValue()] + "-" + H_ALIGN[h.intValue()]);
			}
			Boolean hasShadow = (Boolean) ss.get(prefix + ".border.has.shadow");
			ExtColor shadow = (ExtColor) ss.get(prefix + ".border.shadow.color");
			// An explicit false gives "none". Any other flag gives the color, or
			// "stylesheet-shadow-color" when none is set. A color with no flag gives
			// "if-stylesheet-has-shadow r,g,b,a". With neither present, nothing is written.
			if (Boolean.FALSE.equals(hasShadow)) {
				attr("shadow-color", "none");
			} else if (hasShadow != null) {
				attr("shadow-color", (shadow == null) ? "stylesheet-shadow-color" : color(shadow));
			} else if (shadow != null) {
				attr("shadow-color", "if-stylesheet-has-shadow " + color(shadow));
			}
		} else if (styles == MAP_STYLES) {
			Object x1 = ss.get(MAP + ".background.bitmap.x1");
			Object x2 = ss.get(MAP + ".background.bitmap.x2");
			// Each corner is written only when its x key is present, as "x,y".
			attr("image-top-left", (x1 == null) ? null : x1 + "," + ss.get(MAP + ".background.bitmap.y1"));
			attr("image-bottom-right", (x2 == null) ? null : x2 + "," + ss.get(MAP + ".background.bitmap.y2"));
		}
	}

	/**
	 * The order of tests matters: typed values come first, then font-style flags, then the word
	 * tables chosen by attribute name, and finally toString.
	 */
	private String styleText(String name, Object value) {
		if (value instanceof ExtColor) {
			return color((ExtColor) value);
		} else if (value instanceof ExtIcon) {
			// Icons are compared with contains, so an equal icon met twice shares one id.
			if (!_images.contains(value)) {
				_images.addElement(value);
			}
			return "image-" + (_images.indexOf(value) + 1);
		} else if (value instanceof ExtInsets) {
			// Only the top inset is written.
			return String.valueOf(((ExtInsets) value).top);
		} else if (name.equals("font-style")) {
			int style = ((Integer) value).intValue();
			// The bits are tested in order, and the leading "|" is cut off: style 3 gives
			// "|bold|italic", returned as "bold|italic", and 0 gives "plain".
			String text = (((style & 1) != 0) ? "|bold" : "") + (((style & 2) != 0) ? "|italic" : "")
					+ (((style & 4) != 0) ? "|underline" : "");
			return (style == 0) ? "plain" : text.substring(1);
		}
		// "image-style" is tested before the general "style" suffix, so both image-style
		// attributes use DRAW_MODES. border-style and connection style use LINE_STYLES; font-style
		// never gets here.
		String[] words = name.endsWith("image-style") ? DRAW_MODES : name.equals("border-shape") ? SHAPES
				: name.endsWith("style") ? LINE_STYLES : name.equals("type") ? LINE_TYPES
				: name.equals("arrowhead") ? ARROWHEADS : null;
		return (words == null) ? value.toString() : words[((Integer) value).intValue()];
	}

	private static String color(ExtColor c) {
		// Alpha is 0 for a transparent color and 255 otherwise; opaque red gives "255,0,0,255".
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (c.isTransparent() ? 0 : 255);
	}

	private void collectStyleSheet(StyleSheet ss) {
		// Walks up the parents and stops at the first sheet already held, since its ancestors were
		// added with it; this also ends the walk on a parent cycle.
		while ((ss != null) && (!_styleSheets.contains(ss))) {
			_styleSheets.addElement(ss);
			ss = ss.getParent();
		}
	}

	/**
	 * The map's own sheets, the named sheets its entities lean on, the layers of its groups and
	 * the parents of all of them.
	 */
	private void writeStyleSheets(GraphicalConceptMap gcm) {
		// The map's own sheet, its latest-changes sheet and its default named sheet are collected,
		// then every layer of every group; the parents of entity sheets were already collected
		// while writing appearances.
		collectStyleSheet(gcm.getStyleSheet());
		collectStyleSheet(gcm.getLatestChangesStyleSheet());
		collectStyleSheet(gcm.getDefaultNamedStyleSheet());
		for (int i = 0; i < gcm.getStyleSheetGroups().size(); i++) {
			Vector layers = ((StyleSheetGroup) gcm.getStyleSheetGroups().elementAt(i)).getStyleSheets();
			for (int j = 0; j < layers.size(); j++) {
				collectStyleSheet((StyleSheet) layers.elementAt(j));
			}
		}
		_b.append("<style-sheet-list>\n");
		for (int i = 0; i < _styleSheets.size(); i++) {
			StyleSheet ss = (StyleSheet) _styleSheets.elementAt(i);
			_b.append("<style-sheet");
			attr("id", ss.getId());
			attr("name", ss.getName());
			attr("parent-id", idOf(ss.getParent()));
			_b.append(">");
			// Each sheet writes up to five elements, and writeStyleElement drops any that would be
			// empty.
			writeStyleElement("map-style", ss, MAP, MAP_STYLES);
			writeStyleElement("concept-style", ss, GraphicalConcept.getEntityStyleType(), NODE_STYLES);
			writeStyleElement("linking-phrase-style", ss, GraphicalLinkingPhrase.getEntityStyleType(), NODE_STYLES);
			writeStyleElement("connection-style", ss, CONNECTION, CONNECTION_STYLES);
			writeStyleElement("resource-style", ss, RESOURCE, RESOURCE_STYLES);
			_b.append("</style-sheet>\n");
		}
		_b.append("</style-sheet-list>\n");
	}

	/** The element is left out when the sheet holds none of its styles. */
	private void writeStyleElement(String tag, StyleSheet ss, String prefix, String[][] styles) {
		// Remembers where the tag started. If writeStyles appended no attribute, the buffer is cut
		// back to that mark: a sheet with no connection keys leaves no trace of
		// "<connection-style".
		int mark = _b.length();
		_b.append("<" + tag);
		int attributes = _b.length();
		writeStyles(ss, prefix, styles);
		if (_b.length() == attributes) {
			_b.setLength(mark);
		} else {
			_b.append("/>");
		}
	}

	private void writeProperties(ObjectId id, Hashtable properties) throws IOException {
		// An empty table writes no properties-list element at all.
		if (properties.isEmpty()) {
			return;
		}
		_b.append("<properties-list");
		attr("id", id);
		_b.append(">");
		// Hashtable gives keys in no set order, so property order may differ between runs.
		for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Each value is encoded by its own XMLEncoder into a complete XML text, read back as
			// UTF-8 and stored escaped inside the value attribute.
			XMLEncoder encoder = new XMLEncoder(bytes);
			encoder.writeObject(properties.get(key));
			encoder.close();
			_b.append("<property");
			attr("key", key);
			attr("value", bytes.toString("UTF-8"));
			_b.append("/>");
		}
		_b.append("</properties-list>\n");
	}

	private static String groupType(String iconName) {
		// Steps over the pairs and compares only the icon names; a null or unknown name gives
		// "text-and-image".
		for (int i = 0; i < GROUP_TYPES.length; i += 2) {
			if (GROUP_TYPES[i + 1].equals(iconName)) {
				return GROUP_TYPES[i];
			}
		}
		return "text-and-image";
	}

	private static String isoDate(Date date) {
		// The Z pattern yields an offset such as "+0530"; the regex puts a colon before its last
		// two digits, giving "+05:30". Formatting uses the default time zone.
		return (date == null) ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date).replaceFirst("(\\d\\d)$", ":$1");
	}

	/**
	 * Returns Object so either the id or the placeholder text can be concatenated.
	 */
	private static Object idOr(ObjectId id, String notSet) {
		return (id == null) ? notSet : id;
	}

	private static ObjectId idOf(StyleSheet ss) {
		return (ss == null) ? null : ss.getId();
	}

	/**
	 * Opens the tag and writes its id; the caller adds more attributes and closes the tag.
	 */
	private void start(String tag, GraphicalEntity ge) {
		_b.append("<" + tag);
		attr("id", ge.getId());
	}

	/**
	 * Element text is escaped but never base64-encoded; only attributes go through
	 * b64encodeIfNeeded.
	 */
	private void text(String tag, String value) {
		if (value != null) {
			_b.append("<" + tag + ">" + escape(value) + "</" + tag + ">\n");
		}
	}

	/**
	 * Null values are skipped, which is how every optional attribute is left out; the base64 step
	 * runs before escaping.
	 */
	private void attr(String name, Object value) {
		if (value != null) {
			_b.append(" " + name + "=\"" + escape(XMLHelper.b64encodeIfNeeded(value.toString())) + "\"");
		}
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				// Newline, carriage return and tab become character references, because an XML
				// parser turns them into spaces when they appear literally in an attribute value.
				case '\n': escaped.append("&#10;"); break;
				case '\r': escaped.append("&#13;"); break;
				case '\t': escaped.append("&#9;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
