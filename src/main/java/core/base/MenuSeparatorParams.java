package core.base;

/**
 * A separator at the given order; the last segment of its spec is only an id.
 */
public class MenuSeparatorParams extends MenuItemParams {
	public MenuSeparatorParams(int order) {
		// Has no label; MenuItems adds only a separator, so it gets no action and no votes.
		super(null, order);
	}
}
