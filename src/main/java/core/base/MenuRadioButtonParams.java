package core.base;

/**
 * A radio button item; the items of one group in one window or popup exclude each other.
 */
public class MenuRadioButtonParams extends MenuItemParams {
	public boolean _selected;
	/**
	 * Radio items with this name in one window or popup share one ButtonGroup.
	 */
	public String _groupName;

	public MenuRadioButtonParams(String label, int order, int mnemonic, boolean selected,
			String groupName) {
		super(label, order, mnemonic);
		_selected = selected;
		_groupName = groupName;
	}
}
