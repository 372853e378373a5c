package nlk.folderBrowser;

import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * A node of the folder browser trees: a label, an icon and an id, unique among the nodes, under
 * which the module caches it. A node that was cut is not valid and is drawn faded until it is
 * pasted or the cut is undone.
 */
public class ViewNode extends DefaultMutableTreeNode {
	public String _label;
	/**
	 * This is replaced by the protected constructor. The public one keeps a fresh id.
	 */
	public ObjectId _id = new ObjectId();
	protected ObjectId _parentId;
	protected Icon _icon;
	protected boolean _valid = true;

	public ViewNode() {
	}

	protected ViewNode(String label, ObjectId id, ObjectId parentId) {
		_label = label;
		_id = id;
		_parentId = parentId;
	}

	public ObjectId getId() {
		return _id;
	}

	public String getLabel() {
		return _label;
	}

	/**
	 * The id of the parent node, or the parent id given at construction while the node is not in
	 * a tree yet.
	 */
	public ObjectId getParentId() {
		// Once the node sits under a ViewNode, the tree parent wins over _parentId. With no
		// parent, or a parent of another kind, the stored id is used.
		return (parent instanceof ViewNode) ? ((ViewNode)parent).getId() : _parentId;
	}

	public void setIcon(ImageIcon icon) {
		_icon = icon;
	}

	/**
	 * The icon to draw; expanded asks for the open form where a node has one.
	 */
	public Icon getIcon(boolean expanded) {
		// Here expanded is ignored, so both states draw the same icon.
		return _icon;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	/**
	 * The resource infos of the children that have one (folders and resources), for thumbnails.
	 */
	public Vector getChildRIs() {
		Vector infos = new Vector();
		for (Enumeration e = children(); e.hasMoreElements();) {
			// Children with no resource info are skipped, so the result can be shorter than the
			// child count.
			ResourceInfo info = SortableTreeModel.info(e.nextElement());
			if (info != null)
				infos.add(info);
		}
		return infos;
	}

	/**
	 * Puts the children in the collator's order (a ViewNodeCollator compares the nodes).
	 */
	public void sortChildren(Collator collator) {
		// children stays null until a first child is added. The sort reorders the Vector in place
		// and tells no tree model.
		if (children != null)
			Collections.sort(children, collator);
	}

	public String toString() {
		return _label;
	}
}
