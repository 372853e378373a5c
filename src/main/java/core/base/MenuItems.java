package core.base;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menu items of one window or popup, built from the specs registered with the core, with
 * their enable votes: an item is enabled only while every module that votes on it votes yes.
 */
class MenuItems {
	protected Hashtable _items = new Hashtable();	// spec -> JMenuItem
	protected Hashtable _votes = new Hashtable();	// spec -> Hashtable(Module -> Boolean)
	protected Hashtable _groups = new Hashtable();	// radio group name -> ButtonGroup

	/**
	 * One menu, item or separator of the tree built from the specs.
	 */
	protected static class Node {
		String _spec;
		MenuParams _params;
		Vector _children = new Vector();
	}

	/**
	 * Builds the entries (Object[] {spec, MenuParams}, in registration order) into root, a
	 * JMenuBar or a JPopupMenu. A menu named in a spec but never added is made from its path
	 * segment; menus left without items are not shown. Each item's action command is its spec.
	 */
	MenuItems(JComponent root, Vector entries, Hashtable voters, ActionListener listener) {
		Node top = new Node();
		Hashtable nodes = new Hashtable();
		for (Enumeration e = entries.elements(); e.hasMoreElements();) {
			Object[] entry = (Object[])e.nextElement();
			MenuParams params = (MenuParams)entry[1];
			node(top, nodes, (String)entry[0], params, params._order);
		}
		addChildren(root, top, listener);
		for (Enumeration e = voters.keys(); e.hasMoreElements();) {
			String spec = (String)e.nextElement();
			_votes.put(spec, new Hashtable((Hashtable)voters.get(spec)));
			update(spec);
		}
	}

	/**
	 * Creates missing ancestors recursively. For example, "File/Recent/One" with order 50 also
	 * makes "File" and "File/Recent" with placeholder labels "File" and "Recent" and order 50.
	 */
	protected Node node(Node top, Hashtable nodes, String spec, MenuParams params, int order) {
		Node n = (Node)nodes.get(spec);
		if (n == null) {
			int slash = spec.lastIndexOf('/');
			Node parent = slash < 0 ? top : node(top, nodes, spec.substring(0, slash), null, order);
			n = new Node();
			n._spec = spec;
			nodes.put(spec, n);
			parent._children.add(n);
		}
		// Explicit params always replace earlier ones, placeholders included; the last
		// registration for a spec wins.
		if (params != null)
			n._params = params;
		else if (n._params == null)
			n._params = new MenuParams(spec.substring(spec.lastIndexOf('/') + 1), order, 0);
		return n;
	}

	protected void add(JComponent parent, Node n, ActionListener listener) {
		MenuParams p = n._params;
		// Checked before MenuItemParams, since separators are a subclass of it.
		if (p instanceof MenuSeparatorParams) {
			parent.add(new JPopupMenu.Separator());
			return;
		}
		JMenuItem item;
		if (p instanceof MenuItemParams) {
			if (p instanceof MenuRadioButtonParams) {
				MenuRadioButtonParams rp = (MenuRadioButtonParams)p;
				item = new JRadioButtonMenuItem(p._label, rp._selected);
				// Groups live in this instance, so radio groups never span windows or popups.
				ButtonGroup group = (ButtonGroup)_groups.get(rp._groupName);
				if (group == null)
					_groups.put(rp._groupName, group = new ButtonGroup());
				group.add(item);
			}
			else
				item = new JMenuItem(p._label);
			item.setAccelerator(((MenuItemParams)p)._accelerator);
			// The core's listener turns this into MenuItemChosenEvt.menuSpec.
			item.setActionCommand(n._spec);
			item.addActionListener(listener);
			_items.put(n._spec, item);
		}
		else {
			// Placeholder menus whose items never arrive end here and are not shown.
			if (n._children.isEmpty())
				return;
			item = new JMenu(p._label);
			addChildren(item, n, listener);
		}
		if (p._mnemonic != 0)
			item.setMnemonic(p._mnemonic);
		parent.add(item);
	}

	/**
	 * Adds n's children sorted by order; equal orders keep their registration order.
	 */
	protected void addChildren(JComponent parent, Node n, ActionListener listener) {
		// Collections.sort is stable, so equal orders keep registration order; Integer.compare
		// avoids the overflow a subtraction could cause.
		Collections.sort(n._children, new Comparator() {
			public int compare(Object a, Object b) {
				return Integer.compare(((Node)a)._params._order, ((Node)b)._params._order);
			}
		});
		for (Enumeration e = n._children.elements(); e.hasMoreElements();)
			add(parent, (Node)e.nextElement(), listener);
	}

	void setVote(Module module, String spec, boolean vote) {
		Hashtable votes = (Hashtable)_votes.get(spec);
		if (votes == null)
			_votes.put(spec, votes = new Hashtable());
		votes.put(module, Boolean.valueOf(vote));
		update(spec);
	}

	boolean getVote(Module module, String spec) {
		Hashtable votes = (Hashtable)_votes.get(spec);
		// False when the module never voted on the spec.
		return votes != null && Boolean.TRUE.equals(votes.get(module));
	}

	protected void update(String spec) {
		JMenuItem item = (JMenuItem)_items.get(spec);
		// Menus and separators have no item, so their votes are kept but affect nothing; an item
		// without voters stays enabled.
		if (item != null)
			item.setEnabled(!((Hashtable)_votes.get(spec)).contains(Boolean.FALSE));
	}

	void setState(String spec, boolean selected) {
		JMenuItem item = (JMenuItem)_items.get(spec);
		// On a grouped radio item, selecting it clears the others in its ButtonGroup.
		if (item != null)
			item.setSelected(selected);
	}

	boolean getState(String spec) {
		JMenuItem item = (JMenuItem)_items.get(spec);
		return item != null && item.isSelected();
	}
}
