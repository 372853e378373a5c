package nlk.base;

/**
 * A link in a resource group (or a node's shortcut): the stored resource or web address it opens,
 * its label and description, and the entity to show first when the target is a map.
 */
public class GraphicalResourceLink extends GraphicalEntity {
	/**
	 * Null when this link is a node's shortcut rather than a member of a group.
	 */
	private final GraphicalResourceGroup _group;
	private final ResourceLink _link;
	private final String _description;
	/**
	 * Null when the link opens a stored resource rather than a web address.
	 */
	private final String _url;
	/**
	 * Null when no entity of the target map is to be shown first.
	 */
	private final ObjectId _focus;

	/**
	 * @param group null for a node's shortcut
	 * @param link the target, with the label as its resource name
	 */
	public GraphicalResourceLink(ObjectId id, GraphicalResourceGroup group, ResourceLink link,
			String description, String url, ObjectId focus, StyleSheet style) {
		super(id, style);
		_group = group;
		_link = link;
		_description = description;
		_url = url;
		_focus = focus;
	}

	public GraphicalResourceGroup getGraphicalResourceGroupRef() {
		return _group;
	}

	public ResourceLink getResourceLinkRef() {
		return _link;
	}

	public String getDescription() {
		return _description;
	}

	/** The web address, or null for a stored resource. */
	public String getURL() {
		return _url;
	}

	/** The entity of the target map to show first, or null. */
	public ObjectId getFocusEntityId() {
		return _focus;
	}
}
