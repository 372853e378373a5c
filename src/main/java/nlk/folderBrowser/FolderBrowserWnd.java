package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;

/**
 * A folder browser window. The main window holds the views as tabs: My View (1), Places (2, a
 * My Places pane above a pane of all places), History, Favorites and the tabs other modules add;
 * the "icons only" box leaves the tab texts out. Other windows show one view: a folder's tree
 * (1), the two Places panes (2), the favourites or the history. A tree view can be switched to
 * thumbnails and back. When the component showing changes (another tab, the other Places pane,
 * tree or thumbnails) the window posts ChangedTabbedViewPaneEvt to its type's registrants; a right
 * click on a tab shows the "TabbedPanePopup".
 */
public class FolderBrowserWnd extends CoreWnd {
	/**
	 * Views are compared with ==, so these constants themselves must be stored in _tabViews and
	 * _view.
	 */
	protected static final Integer MY_VIEW = Integer.valueOf(1);
	protected static final Integer PLACES = Integer.valueOf(2);

	public JCheckBox _iconsOnlyBox;

	protected I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	protected JTabbedPane _tabs;
	protected Vector _tabViews = new Vector();	// per tab: MY_VIEW, PLACES or the component shown
	protected Vector _tabTitles = new Vector();
	protected Vector _extraTabs = new Vector();	// FolderBrowserTabs, by tab index - 4
	/**
	 * Stays -1 until the tabs are built.
	 */
	protected int _selectedTab = -1;
	protected Object _view;						// of a window without tabs: as in _tabViews
	protected JScrollPane _myViewPane;
	protected JComponent _myViewComp;
	protected TreeModel _myViewModel;
	protected JScrollPane[] _placesPanes;
	protected JComponent[] _placesComps;
	protected Vector _placesModels = new Vector();
	/**
	 * 0 for the My Places pane, 1 for the other.
	 */
	protected int _placesFocus = 0;
	protected boolean _thumbnailView = false;

	public FolderBrowserWnd() {
	}

	/**
	 * Posts a window event to the registrants of this window's type.
	 */
	public void postWndEvt(BaseEvt evt) {
		_core.postWndEvt(this, evt);
	}

	/**
	 * Builds the main window's tabs.
	 */
	public void buildViews(JTree myViewTree, SortableTreeModel myViewModel, JTree placesTree,
			SortableTreeModel placesModel, JTree placesTree2, SortableTreeModel placesModel2,
			JComponent historyTable, JTree favoritesTree) {
		_tabs = new JTabbedPane(JTabbedPane.LEFT);
		_myViewModel = myViewModel;
		_myViewPane = new JScrollPane(_myViewComp = myViewTree);
		// The four built-in tabs take indices 0 to 3. Tabs from other modules start at 4, which
		// tabChanged and _extraTabs rely on.
		addTab(MY_VIEW, label(myViewModel), icon(myViewModel), _myViewPane);
		addTab(PLACES, label(placesModel), icon(placesModel), placesSplit(placesTree, placesTree2));
		// The order follows the panes, so _placesFocus also indexes this list.
		_placesModels.add(placesModel);
		_placesModels.add(placesModel2);
		addTab(historyTable, _i18n.getString("historyTab"), UIManager.getIcon("FileView.fileIcon"),
				new JScrollPane(historyTable));
		addTab(favoritesTree, _i18n.getString("favoritesTab"), UIManager.getIcon("Tree.closedIcon"),
				new JScrollPane(favoritesTree));
		// addTab(FolderBrowserTab) reads this box, so buildViews must run before any module adds a
		// tab.
		_iconsOnlyBox = new JCheckBox(_i18n.getString("iconsOnly"));
		_iconsOnlyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setIconsOnly(_iconsOnlyBox.isSelected());
			}
		});
		// Added after the built-in tabs, so adding them does not run tabChanged.
		_tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				tabChanged();
			}
		});
		_tabs.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showTabPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showTabPopup(e);
			}
		});
		getContentPane().add(_tabs, BorderLayout.CENTER);
		getContentPane().add(_iconsOnlyBox, BorderLayout.SOUTH);
		// Set to the first tab, which JTabbedPane selected when it was added.
		_selectedTab = 0;
	}

	protected static String label(TreeModel model) {
		return String.valueOf(model.getRoot());
	}

	protected static Icon icon(TreeModel model) {
		// No icon when the root is not a view node.
		return (model.getRoot() instanceof ViewNode) ? ((ViewNode)model.getRoot()).getIcon(false) : null;
	}

	protected int addTab(Object view, String title, Icon icon, JComponent body) {
		// _tabViews and _tabTitles stay parallel to the tab indices.
		_tabViews.add(view);
		_tabTitles.add(title);
		_tabs.addTab(title, icon, body);
		// The tooltip keeps the title when icons-only clears the tab text.
		_tabs.setToolTipTextAt(_tabs.getTabCount() - 1, title);
		return _tabs.getTabCount() - 1;
	}

	/**
	 * Adds another module's view as a tab of the main window; returns its index.
	 */
	public int addTab(FolderBrowserTab tab) {
		JPanel body = new JPanel(new BorderLayout());
		// The title bar is built only when there is a title or a bar component to show.
		if (tab.getTitle() != null || tab.getTitlebarComponent() != null) {
			JPanel bar = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			bar.add(new JLabel(tab.getTitle(), tab.getTitleIcon(), JLabel.LEFT), c);
			if (tab.getTitlebarComponent() != null) {
				// The title label takes all the extra width, pushing the bar component to its
				// anchor.
				c.weightx = 0;
				c.anchor = tab.getTitlebarComponentAnchor();
				bar.add(tab.getTitlebarComponent(), c);
			}
			body.add(bar, BorderLayout.NORTH);
		}
		if (tab.getDisplayComponent() != null)
			body.add(tab.getDisplayComponent(), BorderLayout.CENTER);
		// Added before the tab, so that tab index - 4 finds it in _extraTabs.
		_extraTabs.add(tab);
		int index = addTab(tab.getDisplayComponent(), tab.getIconLabel(), tab.getSmallIcon(), body);
		// Applies the current icons-only setting to the new tab.
		setIconsOnly(_iconsOnlyBox.isSelected());
		return index;
	}

	/**
	 * Selects the tab.
	 */
	public void changeView(Integer tabIndex) {
		_tabs.setSelectedIndex(tabIndex.intValue());
	}

	public void setIconsOnly(boolean iconsOnly) {
		_iconsOnlyBox.setSelected(iconsOnly);
		for (int i = 0; i < _tabs.getTabCount(); i++)
			_tabs.setTitleAt(i, iconsOnly ? null : (String)_tabTitles.get(i));
	}

	protected void tabChanged() {
		int old = _selectedTab;
		_selectedTab = _tabs.getSelectedIndex();
		if (old >= 4)
			((FolderBrowserTab)_extraTabs.get(old - 4)).tabSelectionChanged(false);
		if (_selectedTab >= 4)
			((FolderBrowserTab)_extraTabs.get(_selectedTab - 4)).tabSelectionChanged(true);
		showingChanged();
	}

	protected void showTabPopup(MouseEvent e) {
		int index = _tabs.indexAtLocation(e.getX(), e.getY());
		// Platforms differ on whether press or release is the popup trigger, so both listeners
		// call this.
		if (!e.isPopupTrigger() || index < 0)
			return;
		// The tab is selected first, so the popup acts on that tab's view.
		_tabs.setSelectedIndex(index);
		try {
			_core.createPopup(this, getViewInFocus(), "TabbedPanePopup", _tabs).show(_tabs, e.getX(), e.getY());
		}
		catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Tells the registrants that another component shows, once the window is showing.
	 */
	protected void showingChanged() {
		// No event is posted while the window is being built and is not showing yet.
		if (isShowing())
			postWndEvt(new ChangedTabbedViewPaneEvt());
	}

	/**
	 * The two Places panes, the first above; the one that gets the focus is the one showing.
	 */
	protected JSplitPane placesSplit(JComponent first, JComponent second) {
		_placesPanes = new JScrollPane[] {new JScrollPane(), new JScrollPane()};
		_placesComps = new JComponent[2];
		setPlacesComponents(first, second);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _placesPanes[0], _placesPanes[1]);
		// Extra height is shared evenly between the two panes.
		split.setResizeWeight(0.5);
		return split;
	}

	/**
	 * Shows the components (trees or thumbnail tables) in the Places panes: myPlaces in the first.
	 */
	public void setPlacesComponents(JComponent myPlaces, JComponent otherPlaces) {
		JComponent[] comps = {myPlaces, otherPlaces};
		for (int i = 0; i < 2; i++) {
			final int pane = i;
			_placesComps[i] = comps[i];
			_placesPanes[i].setViewportView(comps[i]);
			// Every call adds a listener, and replaced components keep theirs. The test against
			// _placesComps makes those stale listeners do nothing.
			comps[i].addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					if (_placesFocus != pane && e.getComponent() == _placesComps[pane]) {
						_placesFocus = pane;
						showingChanged();
					}
				}
			});
		}
		// Posted even when the focus pane is unchanged, because the components shown have changed.
		showingChanged();
	}

	/**
	 * Builds a window of the two Places panes (myPlaces above); the first shows when
	 * myPlacesShowing is true, else the second.
	 */
	public void buildPlacesView(JTree myPlaces, JTree otherPlaces, boolean myPlacesShowing) {
		_view = PLACES;
		_placesModels.add(myPlaces.getModel());
		_placesModels.add(otherPlaces.getModel());
		// The focus index picks both the window's title and the pane counted as showing.
		_placesFocus = myPlacesShowing ? 0 : 1;
		getContentPane().add(placesSplit(myPlaces, otherPlaces), BorderLayout.CENTER);
		setTitle(label((TreeModel)_placesModels.get(_placesFocus)));
	}

	/**
	 * Builds a window of one view: a tree or a thumbnail table of a folder (config 1) with the
	 * model it shows, or the favourites (config 3).
	 */
	public void buildScrollPane(JComponent comp, DefaultTreeModel model, int config) {
		// Any config other than 1 is taken as the favourites. The history overload passes 4 and
		// then sets its own title.
		if (config == 1) {
			_view = MY_VIEW;
			_myViewModel = model;
			setTitle(label(model));
		}
		else {
			_view = comp;
			setTitle(_i18n.getString("favoritesTab"));
		}
		_myViewPane = new JScrollPane(_myViewComp = comp);
		getContentPane().add(_myViewPane, BorderLayout.CENTER);
	}

	public void buildScrollPane(JComponent comp, int config) {
		// Only a tree gives a model. A thumbnail table leaves it null.
		buildScrollPane(comp, (comp instanceof JTree) ? (DefaultTreeModel)((JTree)comp).getModel() : null, config);
	}

	/**
	 * Builds a window of the history.
	 */
	public void buildScrollPane(JComponent comp) {
		// Set afterwards, replacing the favourites title.
		buildScrollPane(comp, null, 4);
		setTitle(_i18n.getString("historyTab"));
	}

	protected Object view() {
		// A window with tabs takes the view of the selected tab; one without takes _view.
		return (_tabs == null) ? _view : _tabViews.get(_tabs.getSelectedIndex());
	}

	/**
	 * The component of the view showing: the tree or thumbnail table of My View or of a folder,
	 * the Places pane last in focus, the history table, the favourites tree or another module's
	 * display component.
	 */
	public JComponent getComponentShowing() {
		Object view = view();
		if (view == MY_VIEW)
			return _myViewComp;
		// The history, favourites and other modules' tabs store their component itself as the
		// view.
		return (view == PLACES) ? _placesComps[_placesFocus] : (JComponent)view;
	}

	public Object getViewInFocus() {
		return getComponentShowing();
	}

	/**
	 * Shows comp (a tree or a thumbnail table of the same model) in place of the My View or
	 * folder component.
	 * @param view 1, the only view with one component
	 */
	public void setComponentShowing(JComponent comp, int view) {
		_myViewComp = comp;
		_myViewPane.setViewportView(comp);
		showingChanged();
	}

	/**
	 * The trees showing in this window for My View or a folder (1), or for Places (2).
	 */
	public Vector getTrees(int view) {
		Vector trees = new Vector();
		// A thumbnail table is not counted, nor a window without a My View model.
		if (view == 1 && _myViewModel != null && _myViewComp instanceof JTree)
			trees.add(_myViewComp);
		// The loop runs only for view 2.
		for (int i = 0; view == 2 && _placesComps != null && i < 2; i++) {
			if (_placesComps[i] instanceof JTree)
				trees.add(_placesComps[i]);
		}
		return trees;
	}

	/**
	 * The tree models of the view in this window, shown as trees or as thumbnails.
	 */
	public Vector getViewModels(int view) {
		if (view == 2)
			return new Vector(_placesModels);
		Vector models = new Vector();
		if (_myViewModel != null)
			models.add(_myViewModel);
		return models;
	}

	public void setThumbnailView(boolean thumbnailView) {
		// Only records the mode; the components are swapped by setComponentShowing.
		_thumbnailView = thumbnailView;
	}

	public boolean isThumbnailView() {
		return _thumbnailView;
	}
}
