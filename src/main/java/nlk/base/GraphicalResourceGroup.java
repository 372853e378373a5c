package nlk.base;

import java.util.Vector;

/**
 * The links of one kind hung on a node, shown as one icon ("rg:" and the kind, such as
 * "rg:image" or "rg:text/html").
 */
public class GraphicalResourceGroup extends GraphicalEntity {
	private final GraphicalNode _node;
	private final String _iconName;
	private final Vector _resourceLinks = new Vector();

	public GraphicalResourceGroup(ObjectId id, GraphicalNode node, String iconName) {
		// A group has no style sheet of its own, and a null id gets a new one.
		super(id, null);
		_node = node;
		// This does not add the group to the node's resource groups.
		_iconName = iconName;
	}

	public GraphicalNode getGraphicalNodeRef() {
		return _node;
	}

	public String getIconName() {
		return _iconName;
	}

	/** The GraphicalResourceLinks of the group. */
	public Vector getResourceLinks() {
		return _resourceLinks;
	}
}
