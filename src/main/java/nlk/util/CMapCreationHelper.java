package nlk.util;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;

/**
 * Builds a concept map piece by piece, as a map reader finds its parts. Each entity keeps the
 * extra properties of both tables it is given. The parameters that readers pass as null (the
 * model objects an editor would hand in) are not used.
 */
public class CMapCreationHelper {
	/** The type of stored concept maps. */
	public static MIMEType CmapMIMEType = new MIMEType("x-cmap", "x-cmap");

	/**
	 * A new, empty map.
	 * @param ri the map's description, null for none
	 * @param defaultStyle the sheet "_Default_"; latestChanges the sheet "_LatestChanges_";
	 *            defaultNamed the named sheet new entities take (each may be null)
	 */
	public static GraphicalConceptMap createCmap(ResourceInfo ri, Object unused, String header,
			String footer, int width, int height, StyleSheet defaultStyle, StyleSheet latestChanges,
			StyleSheet defaultNamed, Hashtable extraInfo, Hashtable extraGInfo) {
		// The ConceptMap made from ri goes into the graphical map, so both are made in this one
		// step.
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap(ri), header, footer, width,
				height, defaultStyle, latestChanges, defaultNamed);
		// Both tables go to the same entity, extraInfo first, then extraGInfo.
		putExtraInfo(gcm, extraInfo, extraGInfo);
		return gcm;
	}

	/**
	 * @param width -1 (with height -1) for a node sized to its label
	 */
	public static GraphicalNode addConcept(GraphicalConceptMap gcm, ObjectId id, Object unused1,
			String label, Object unused2, String shortComment, String longComment, Object unused3,
			String uri, Vector localStyles, StyleSheet style, int x, int y, int width, int height,
			Object unused4, boolean expanded, Hashtable extraInfo, Hashtable extraGInfo) {
		// The rectangle is built straight from x, y, width and height, so a -1 width and height
		// reach the node as they are.
		GraphicalNode gn = new GraphicalConcept(gcm, id, label, shortComment, longComment, uri,
				localStyles, style, new Rectangle(x, y, width, height), expanded);
		// Concepts and linking phrases are kept in separate lists of the map, so each kind must be
		// added through its own method.
		gcm.getConcepts().addElement(gn);
		putExtraInfo(gn, extraInfo, extraGInfo);
		return gn;
	}

	public static GraphicalNode addLinkingPhrase(GraphicalConceptMap gcm, ObjectId id,
			Object unused1, String label, Object unused2, String shortComment, String longComment,
			Object unused3, String uri, Vector localStyles, StyleSheet style, int x, int y,
			int width, int height, Object unused4, boolean expanded, Hashtable extraInfo,
			Hashtable extraGInfo) {
		GraphicalNode gn = new GraphicalLinkingPhrase(gcm, id, label, shortComment, longComment,
				uri, localStyles, style, new Rectangle(x, y, width, height), expanded);
		gcm.getLinkingPhrases().addElement(gn);
		putExtraInfo(gn, extraInfo, extraGInfo);
		return gn;
	}

	/**
	 * Joins two nodes of the same map.
	 * @param ctrlPts ExtPoints the line bends through, or null
	 */
	public static GraphicalConnection addConnection(ObjectId id, Object unused, GraphicalNode from,
			int fromPos, GraphicalNode to, int toPos, StyleSheet style, boolean bidirectional,
			Vector ctrlPts, Hashtable extraInfo, Hashtable extraGInfo) {
		GraphicalConnection gc = new GraphicalConnection(id, from, fromPos, to, toPos, style,
				bidirectional, ctrlPts);
		// The connection goes into the list of the from node's map only, so from and to must share
		// a map.
		from.getGraphicalConceptMapRef().getConnections().addElement(gc);
		putExtraInfo(gc, extraInfo, extraGInfo);
		return gc;
	}

	/**
	 * Makes the node open the resource itself.
	 */
	public static void setNodeShortCut(GraphicalNode gn, ObjectId id, ResourceReference rr,
			String label, String description, String cachedName, MIMEType mimeType,
			ObjectId focus, Hashtable extraInfo) {
		// The shortcut has no resource group, web address or style; its ResourceLink points at rr.
		GraphicalResourceLink shortcut = new GraphicalResourceLink(id, null,
				new ResourceLink(rr, label, null, cachedName, mimeType, null), description, null, focus,
				null);
		// A shortcut takes only plain extra info; it has no graphical table, so null is passed for
		// it.
		putExtraInfo(shortcut, extraInfo, null);
		gn.setShortcut(shortcut);
	}

	/**
	 * @param iconName "rg:" and the kind of the group's resources, such as "rg:image"
	 */
	public static GraphicalResourceGroup addResourceGroup(GraphicalNode parent, ObjectId id,
			Object unused1, String iconName, Object unused2, Object unused3, Hashtable extraInfo,
			Hashtable extraGInfo, boolean unused4) {
		// The group gets its parent here, and the next line puts the group in the parent's list,
		// so the link runs both ways.
		GraphicalResourceGroup grg = new GraphicalResourceGroup(id, parent, iconName);
		parent.getResourceGroups().addElement(grg);
		putExtraInfo(grg, extraInfo, extraGInfo);
		return grg;
	}

	/**
	 * @param rr the stored resource, or null for a web address
	 * @param label shown in the group's menu
	 * @param cachedName the target's name as last seen
	 */
	public static GraphicalResourceLink addResourceLink(GraphicalResourceGroup grg, ObjectId id,
			Object unused1, ResourceReference rr, String label, String description,
			String cachedName, String url, MIMEType mimeType, ObjectId focus, StyleSheet style,
			Hashtable extraInfo, Hashtable extraGInfo, boolean unused2) {
		// The ResourceLink keeps rr, the label, the cached name and the type; the url, focus and
		// style stay on the graphical link.
		GraphicalResourceLink grl = new GraphicalResourceLink(id, grg,
				new ResourceLink(rr, label, null, cachedName, mimeType, null), description, url, focus,
				style);
		grg.getResourceLinks().addElement(grl);
		putExtraInfo(grl, extraInfo, extraGInfo);
		return grl;
	}

	/** Nests the child in the parent. */
	public static void setNodeParent(GraphicalNode child, GraphicalNode parent) {
		child.setParentNode(parent);
	}

	private static void putExtraInfo(GraphicalEntity ge, Hashtable extraInfo,
			Hashtable extraGInfo) {
		ge.putExtraInfo(extraInfo);
		ge.putExtraInfo(extraGInfo);
	}
}
