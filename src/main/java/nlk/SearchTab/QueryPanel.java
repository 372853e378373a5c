package nlk.SearchTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.Timer;

import nlk.indexer.PropSidePanel;

import org.jdesktop.swingx.JXComboBox;
import org.jdesktop.swingx.autocomplete.Configurator;

/**
 * Here's where we create a panel to display queries The magnifying glass icon
 opens a menu of parameters for the search The text uses JCombobox in
 AutoCompletion mode to allow us to make suggestions Finally the spinner or stop
 button on the end of the query icon
 */

public class QueryPanel extends JPanel implements ActionListener, ItemListener {

	ImageIcon _bg;
	JXComboBox _tf;
	JLabel _stop, _mag; // Will act as a button but needs graphics
	JPopupMenu _magMenu;

	JCheckBoxMenuItem[] _fieldMenuItems;
	JCheckBoxMenuItem[] _typeMenuItems;

	ImageIcon _searchingIcon1, _searchingIcon2;

	// Variables for creating the moving spinner in the progress area

	public static final int ONE_SECOND = 1000;
	Timer _timer;
	boolean _stopTimer = false;

	private boolean _oneShowing = true;

	private Vector _qpListeners = new Vector();

	public QueryPanel() {

		Class cl = nlk.indexer.PropSidePanel.class;

		URL queryUrl = cl.getResource("images/icons/searchFieldBlank.gif");
		URL magGlassUrl = cl.getResource("images/icons/magGlass.gif");
		URL loadingUrl1 = cl.getResource("images/icons/loading1.gif");
		URL loadingUrl2 = cl.getResource("images/icons/loading2.gif");

		_searchingIcon1 = new ImageIcon(loadingUrl1);
		_searchingIcon2 = new ImageIcon(loadingUrl2);

		setBackground(Color.WHITE);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);

		_bg = new ImageIcon(queryUrl);
		int iHeight = _bg.getIconHeight();
		int iWidth = _bg.getIconWidth();
		System.out.println("Icon is " + iWidth + ", " + iHeight);

		// The panel is fixed to the background image size; getMinimumSize and getMaximumSize
		// return the same size.
		setMinimumSize(new Dimension(iWidth, iHeight));
		setMaximumSize(new Dimension(iWidth, iHeight));

		String[] items = { "carl rogers", "analogy", "mapping", "business" };

		// Use JXComboBox

		_tf = new JXComboBox(items);
		_tf.setEditable(true);
		_tf.setBorder(null);
		_tf.setOpaque(false);
		// Enter in the editor and the combo's "comboBoxEdited" action both call
		// notifyListeners("start"), so a single Enter can start the query twice.
		_tf.addKeyListener(new SymKey());
		// The text field is kept smaller than the image to leave room for the icons. For a 300x30
		// image it is 240x23.
		_tf.setMinimumSize(new Dimension(iWidth - 60, iHeight - 7));
		_tf.setMaximumSize(new Dimension(iWidth - 60, iHeight - 7));
		_tf.setAlignmentY(Component.CENTER_ALIGNMENT);

		Configurator.enableAutoCompletion(_tf);

		_tf.addActionListener(new QueryActionListener());

		// End of initialization of query text field

		// initialize the popup menu that appears when the mag glass is clicked

		_magMenu = new JPopupMenu();

		JMenuItem localItem = new JCheckBoxMenuItem("Local");
		localItem.addItemListener(this);
		localItem.setSelected(true);
		_magMenu.add(localItem);

		JMenuItem placesItem = new JCheckBoxMenuItem("Places");
		placesItem.addItemListener(this);
		placesItem.setSelected(true);
		_magMenu.add(placesItem);

		JMenuItem selectionItem = new JCheckBoxMenuItem("Selection");
		selectionItem.addItemListener(this);
		_magMenu.add(selectionItem);

		JMenuItem webItem = new JCheckBoxMenuItem("Web");
		webItem.addItemListener(this);
		webItem.setSelected(true);
		_magMenu.add(webItem);

		JSeparator separator = new JSeparator();
		_magMenu.add(separator);

		JMenuItem addCondition = new JMenuItem("Add Condition");
		addCondition.addActionListener(this);
		_magMenu.add(addCondition);

		// Here's the field Menu List

		_fieldMenuItems = new JCheckBoxMenuItem[8];

		_fieldMenuItems[0] = new JCheckBoxMenuItem("All");
		_fieldMenuItems[1] = new JCheckBoxMenuItem("Title");
		_fieldMenuItems[2] = new JCheckBoxMenuItem("concept");
		_fieldMenuItems[3] = new JCheckBoxMenuItem("linking phrase");
		_fieldMenuItems[4] = new JCheckBoxMenuItem("Description");
		_fieldMenuItems[5] = new JCheckBoxMenuItem("Hidden Comment");
		_fieldMenuItems[6] = new JCheckBoxMenuItem("Displayed Comment");
		_fieldMenuItems[7] = new JCheckBoxMenuItem("Keywords");

		SymItem lSymItemfields = new SymItem(_fieldMenuItems);

		JMenu submenu1 = new JMenu("Fields");

		int i;

		for (i = 0; i < _fieldMenuItems.length; i++) {
			JCheckBoxMenuItem jcbmi = _fieldMenuItems[i];
			jcbmi.addItemListener(lSymItemfields);
			submenu1.add(jcbmi);
		}

		// build type result Menu menu here

		// NOTE THIS SHOULD PROBABLY BE A VECTOR WHICH MORE EASILY LENDS ITSELF
		// TO DOING ADDS
		// REMOVES

		_typeMenuItems = new JCheckBoxMenuItem[13];

		_typeMenuItems[0] = new JCheckBoxMenuItem("All");
		_typeMenuItems[1] = new JCheckBoxMenuItem("Concept Map");
		_typeMenuItems[2] = new JCheckBoxMenuItem("Project");
		_typeMenuItems[3] = new JCheckBoxMenuItem("Discussion Thread");
		_typeMenuItems[4] = new JCheckBoxMenuItem("Image");
		_typeMenuItems[5] = new JCheckBoxMenuItem("PDF");
		_typeMenuItems[6] = new JCheckBoxMenuItem("Word");
		_typeMenuItems[7] = new JCheckBoxMenuItem("Movie");
		_typeMenuItems[8] = new JCheckBoxMenuItem("Sound");
		_typeMenuItems[9] = new JCheckBoxMenuItem("Knowledge Model");
		_typeMenuItems[10] = new JCheckBoxMenuItem("Soup");
		_typeMenuItems[11] = new JCheckBoxMenuItem("Text File");
		_typeMenuItems[12] = new JCheckBoxMenuItem("Proposition");

		SymItem lSymItemR = new SymItem(_typeMenuItems);

		JMenu menuResult = new JMenu("Result Type");

		for (i = 0; i < _typeMenuItems.length; i++) {
			JCheckBoxMenuItem jcbmi = _typeMenuItems[i];
			jcbmi.addItemListener(lSymItemR);
			menuResult.add(jcbmi);

		}

		// Now pick the default
		_fieldMenuItems[0].setSelected(true);
		_typeMenuItems[0].setSelected(true);

		_magMenu.add(submenu1);
		_magMenu.add(menuResult);

		// Both sizes are fixed at 30x0.
		_magMenu.setMaximumSize(new Dimension(30, 0));
		_magMenu.setMinimumSize(new Dimension(30, 0));

		// End of pop up menu when mag glass is clicked

		_mag = new JLabel();
		_mag.setIcon(new ImageIcon(magGlassUrl));
		_mag.setMinimumSize(new Dimension(30, 0));
		// The mag glass opens its menu through PopupListener only; SymMouse is attached to _stop
		// alone, so its _mag branch does not run.
		_mag.addMouseListener(new PopupListener(_magMenu));

		_stop = new JLabel();
		_stop.setIcon(new ImageIcon(loadingUrl1));
		_stop.addMouseListener(new SymMouse());

		add(Box.createRigidArea(new Dimension(10, 30)));
		add(_mag);
		add(_tf);
		add(Box.createRigidArea(new Dimension(7, 0)));
		add(_stop);

		CreateTimer();
	}

	public String getQuery() {
		// With an editable combo box this is the typed text; it throws NullPointerException when
		// nothing is selected or entered.
		return _tf.getSelectedItem().toString();
	}

	private void CreateTimer() {
		// Each 250 ms tick alternates the two loading icons on the stop label, giving four swaps
		// per second.
		_timer = new Timer(250, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (_oneShowing == true) {
					_stop.setIcon(_searchingIcon2);
					_oneShowing = false;
				} else {
					_stop.setIcon(_searchingIcon1);
					_oneShowing = true;
				}

				// _stopTimer is never set to true in this class, so the timer ends only through
				// stopSearchingThread or stopProgress.
				if (_stopTimer == true) {
					_timer.stop();
				}
			}
		});
	}

	public void rp() {
		System.out.println("In RP");
		repaint();
	}

	public void startSearchingThread() {
		System.out.println("Starting spinIcon");
		_timer.start();

	}

	public void stopSearchingThread() {
		System.out.println("Done spinning icon");
		_timer.stop();
		// A new Timer is built after stopping, so each later start begins on a fresh timer; the
		// stop label keeps whichever icon the last tick left.
		CreateTimer();
	}

	public void itemStateChanged(ItemEvent e) {

		Object oSource = e.getItem();

		if (oSource instanceof JCheckBoxMenuItem) {
			JCheckBoxMenuItem cba = (JCheckBoxMenuItem) oSource;
			String text = cba.getText();
			System.out.print(text);
			if (cba.isSelected()) {
				System.out.println(" is selected");
			} else {
				System.out.println(" is not selected");
			}

		}

	}

	// let's try to create a popup menu

	class PopupListener extends MouseAdapter {
		JPopupMenu popup;

		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {

			// The menu is placed at the click point, relative to the clicked component.
			popup.show(e.getComponent(), e.getX(), e.getY());

		}
	}

	public void actionPerformed(ActionEvent e) {
		// Every action source is cast to JMenuItem; only "Add Condition" is registered here.
		JMenuItem source = (JMenuItem) (e.getSource());
		String s = "Action event detected."
				+ "\n" + "   Event source: " + source.getText();
		System.out.println(s);
	}

	public void resetMenuItems(JCheckBoxMenuItem[] menuList) {
		// if the first ("all") checkbox is checked, unchecks every checkbox
		// in the menu passed in
		if (menuList[0].isSelected()) {
			for (int i = 0; i < menuList.length; i++) {
				menuList[i].setSelected(false);
			}
		}
	}

	public Vector getSelected(JCheckBoxMenuItem[] menuList) {
		// loops thru list and accumluates the selected items
		// Note if "all" is selected it should probably fall through
		Vector v = new Vector();
		System.out.println("looking at selections");
		// Returns the text of each ticked box in menu order. When "All" is ticked it is returned
		// as the string "All" rather than expanded, e.g. ["All"].
		for (int i = 0; i < menuList.length; i++) {
			if (menuList[i].isSelected()) {
				System.out.println("Selected " + menuList[i].getText());
				v.add(menuList[i].getText());
			}
		}

		return v;
	}

	public Dimension getMaximumSize() {
		int iHeight = _bg.getIconHeight();
		int iWidth = _bg.getIconWidth();
		return new Dimension(iWidth, iHeight);
	}

	public Dimension getMinimumSize() {
		int iHeight = _bg.getIconHeight();
		int iWidth = _bg.getIconWidth();
		return new Dimension(iWidth, iHeight);
	}

	protected void paintComponent(Graphics g) {

		// The field background image is drawn first. The panel is non-opaque, so
		// super.paintComponent does not fill over it.
		g.drawImage(_bg.getImage(), 0, 0, this);
		super.paintComponent(g);
	}

	// Allow intelligent responses to clicking the various options in the popup

	class SymItem implements java.awt.event.ItemListener {

		JCheckBoxMenuItem[] list;

		public SymItem(JCheckBoxMenuItem[] _list) {
			list = _list;
		}

		/**
		 * Index 0 of the list is always treated as the "All" entry; the list must be non-empty.
		 */
		public void itemStateChanged(java.awt.event.ItemEvent event) {

			if (event.getSource() == list[0]) {
				allBox_itemStateChanged(event);
			} else {
				checkBox_itemStateChanged(event);
			}

		}

		void checkBox_itemStateChanged(ItemEvent event) {
			checkBox_itemStateChanged_Interaction1(event);
		}

		void checkBox_itemStateChanged_Interaction1(ItemEvent event) {
			// if one of the checkboxes was checked then we should make sure
			// that the "all" button is unchecked
			// but violating this now allows people to go from all to some

			if (((JCheckBoxMenuItem) (event.getSource())).isSelected()) {
				list[0].setSelected(false);
			}

			// now we have to make sure that there is at least one
			// selectable one

			boolean stateFound = false;

			for (int i = 0; i < list.length; i++) {
				if (list[i].isSelected()) {
					stateFound = true;
				}
			}

			// If the last box was unticked, "All" is ticked again, so a list always has at least
			// one selection.
			if (!stateFound) {
				// since nothing is selected we set "all" to be selected
				list[0].setSelected(true);
			}
		}

		void allBox_itemStateChanged(ItemEvent event) {
			allBox_itemStateChanged_Interaction1(event);
		}

		/**
		 * Ticking "All" clears every other box in the same list, starting from index 1, and then
		 * re-asserts "All". Each setSelected on another box fires checkBox_itemStateChanged, which
		 * can only untick "All" when a box becomes selected, so clearing them leaves "All" ticked.
		 * Unticking "All" while no other box is ticked ticks it again.
		 */
		void allBox_itemStateChanged_Interaction1(ItemEvent event) {
			// so if the click on the all button makes it true we uncheck
			// all others

			if (list[0].isSelected()) {
				for (int i = 1; i < list.length; i++) {
					list[i].setSelected(false);
				}
				list[0].setSelected(true);

			} else {
				checkBox_itemStateChanged_Interaction1(event);
			}
		}
	}

	class SymMouse extends java.awt.event.MouseAdapter {
		public SymMouse() {
		}

		public void mousePressed(MouseEvent event) {
			super.mousePressed(event);
		}

		public void mouseReleased(MouseEvent event) {
			super.mouseReleased(event);
		}

		public void mouseClicked(java.awt.event.MouseEvent event) {
			// Places the menu 20 pixels below the top-left corner of the mag glass on screen and
			// toggles whether it is visible.
			if (event.getSource().equals(_mag)) {
				System.out.println("You click on the mag glass");
				Point loc = _mag.getLocationOnScreen();
				loc.translate(0, 20);
				_magMenu.setLocation(loc);
				_magMenu.setVisible(!_magMenu.isVisible());

			} else if (event.getSource().equals(_stop)) {
				System.out.println("You clicked on stop");
				// A click on the stop label calls stopQuery on every registered listener.
				notifyListeners("stop");
			}

			super.mouseClicked(event);
		}

		public void mouseEntered(java.awt.event.MouseEvent event) {
			super.mouseEntered(event);
		}

		public void mouseExited(java.awt.event.MouseEvent event) {
			super.mouseExited(event);
		}
	}

	// in case you have to check for a return

	class SymKey extends KeyAdapter {
		public void keyTyped(KeyEvent event) {
			if (event.getSource() == _tf)
				queryField_keyTyped(event);
		}

	}

	void queryField_keyTyped(KeyEvent keyEvent) {
		// we get the char code for the key typed

		char keyCode = keyEvent.getKeyChar();

		if (keyCode == '\n') {
			notifyListeners("start");
		}

	}

	public void addListener(QueryPanelListener qpl) {

		_qpListeners.add(qpl);

	}

	public void notifyListeners(String message) {

		// we get each listener and then tell it to run query
		// but if the message was to stop we should tell it that

		Enumeration qpe = _qpListeners.elements();

		while (qpe.hasMoreElements()) {

			QueryPanelListener qpl = (QueryPanelListener) qpe.nextElement();

			// Any message other than "start" or "stop" reaches the listeners but calls neither
			// method.
			if (message.equals("start")) {
				qpl.runQuery();
			} else if (message.equals("stop")) {
				qpl.stopQuery();
			}

		}

	}

	class QueryActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			if (event.getActionCommand().equals("comboBoxEdited")) {
				// we have to notify someone that the query was edited
				notifyListeners("start");
			}
		}

	}

	// let's put in a base timer

	public void startProgress() {
		System.out.println("Starting spinIcon");
		_timer.start();

	}

	public void stopProgress() {
		System.out.println("Done spinning icon");
		_timer.stop();
		CreateTimer();
	}

	// For quick access of menu components
	// return the component with the matching name

	public MenuElement getMagComponent(String sName) {
		// Looks only at the top-level entries of the popup, so "Fields" and "Result Type" entries
		// such as "Title" are never found here; it returns null when no entry matches.
		MenuElement[] elements = _magMenu.getSubElements();

		String name;

		for (int i = 0; i < elements.length; i++) {

			if (elements[i] instanceof JMenuItem) {
				name = ((JMenuItem) elements[i]).getText();
				if (name != null) {
					if (name.equals(sName)) {
						return elements[i];
					}
				}
			}

		}

		return null;
	}

	// routines for supporting the setting of search variables

	/**
	 * @param b
	 *            true means the item will be selected in the menu
	 * @return whether the operation was successful or not
	 */
	public boolean setLocal(boolean b) {
		// Go to the menu item for Local
		JCheckBoxMenuItem radioLocal = (JCheckBoxMenuItem) getMagComponent("Local");
		if (radioLocal != null) {
			radioLocal.setSelected(b);
			return true;
		}
		return false;
	}

	public boolean setPlaces(boolean b) {
		// Go to the menu item for Places
		JCheckBoxMenuItem radioPlaces = (JCheckBoxMenuItem) getMagComponent("Places");
		if (radioPlaces != null) {
			radioPlaces.setSelected(b);
			return true;
		}
		return false;
	}

	public boolean setWeb(boolean b) {
		// Go to the menu item for Web
		JCheckBoxMenuItem radioWeb = (JCheckBoxMenuItem) getMagComponent("Web");
		if (radioWeb != null) {
			radioWeb.setSelected(b);
			return true;
		}
		return false;
	}

	/**
	 * @return whether the menu item Local is checked
	 */
	public boolean searchLocal() {
		// A missing item reads as unticked and logs a message rather than throwing.
		JCheckBoxMenuItem radioLocal = (JCheckBoxMenuItem) getMagComponent("Local");
		if (radioLocal != null)
			return radioLocal.isSelected();
		else
			System.out.println("Could not find menu item Local");
		return false;

	}

	/**
	 * @return whether the menu item Places is checked
	 */
	public boolean searchPlaces() {
		JCheckBoxMenuItem radioPlaces = (JCheckBoxMenuItem) getMagComponent("Places");
		if (radioPlaces != null)
			return radioPlaces.isSelected();
		else
			System.out.println("Could not find menu item Places");
		return false;

	}

	/**
	 * @return whether the menu item Web is checked
	 */
	public boolean searchWeb() {
		JCheckBoxMenuItem radioWeb = (JCheckBoxMenuItem) getMagComponent("Web");
		if (radioWeb != null)
			return radioWeb.isSelected();
		else
			System.out.println("Could not find menu item Web");
		return false;

	}

	/**
	 * @return whether the menu item denoting that the search is restricted to
	 *         Selection is checked
	 */
	public boolean isSearchRestricted() {
		JCheckBoxMenuItem radioSelection = (JCheckBoxMenuItem) getMagComponent("Selection");
		if (radioSelection != null)
			return radioSelection.isSelected();
		else
			System.out.println("Could not find menu item Selection");
		return false;

	}
}
