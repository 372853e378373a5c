package core.base;

import javax.swing.KeyStroke;

/**
 * A menu item: label, order within its menu, mnemonic and accelerator.
 */
public class MenuItemParams extends MenuParams {
	/**
	 * Null means the item has no accelerator.
	 */
	public KeyStroke _accelerator;

	public MenuItemParams(String label, int order) {
		// A mnemonic of 0 means none; MenuItems skips setMnemonic for it.
		this(label, order, 0, null);
	}

	public MenuItemParams(String label, int order, int mnemonic) {
		this(label, order, mnemonic, null);
	}

	public MenuItemParams(String label, int order, int mnemonic, KeyStroke accelerator) {
		super(label, order, mnemonic);
		_accelerator = accelerator;
	}
}
