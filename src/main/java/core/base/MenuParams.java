package core.base;

/**
 * Label, order and mnemonic of a menu (a top menu or a submenu).
 */
public class MenuParams {
	public String _label;
	/**
	 * Sort key among siblings; lower sorts first and ties keep registration order.
	 */
	public int _order;
	public int _mnemonic;

	public MenuParams(String label, int order, int mnemonic) {
		_label = label;
		_order = order;
		_mnemonic = mnemonic;
	}
}
