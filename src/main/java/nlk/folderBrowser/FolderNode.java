package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * A folder. It is never drawn as a leaf: expanding it loads its children the first time.
 */
public class FolderNode extends ViewNode {
	public ResourceInfo _resourceInfo;
	protected boolean _expanded = false;

	/**
	 * @param path not kept: the folder's place in the tree tells it
	 * @param parentId the parent node's id, or null
	 */
	public FolderNode(ResourceInfo resourceInfo, Vector path, ObjectId id, ObjectId parentId) {
		super(resourceInfo.getResourceName(), id, parentId);
		_resourceInfo = resourceInfo;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	/**
	 * True once the children are loaded.
	 */
	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}

	public boolean isKnowledgeModel() {
		// String.valueOf keeps a null MIME type from throwing; a missing type compares as the text
		// "null".
		return EditLinkDialog.KNOWLEDGE_MODEL_TYPE.equals(String.valueOf(_resourceInfo.getResourceMIMETypeRef()));
	}

	public boolean isLeaf() {
		// Always false, even for an empty folder, so the tree shows an expand handle and the first
		// expansion can load the children.
		return false;
	}

	public Icon getIcon(boolean expanded) {
		// Open and closed icons come from the current look and feel.
		return UIManager.getIcon(expanded ? "Tree.openIcon" : "Tree.closedIcon");
	}
}
