/*
 * Plugs a search feature into the core module lifecycle. It builds one SearchPanel for the folder
 * browser and another for each side panel reported as created. initialize must run first, because
 * it sets the core reference, the icons and the folder-browser panel that later calls rely on.
 * addEvtHandlers subscribes to side-panel events, and initCompleted posts an event offering this
 * object as a folder-browser tab. The FolderBrowserTab methods then supply that tab's icons, label
 * and display component.
 */
package nlk.searchView;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidParameterXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.folderBrowser.FolderBrowserTab;

public class SearchViewMod implements Module,FolderBrowserTab {
	/** The background of the search panels. */
	public static final Color TAB_BACKGROUND_COLOR = Color.white;

	protected I18N _i18N = null;
	protected Core _core = null;
	protected Module _thisMod = null;

	public SearchViewMod() {
		_thisMod = this;
		_i18N = new I18N("nlk.searchView.encodings.SearchView");
	}

	public String getAuthorAddress() { return "module.author@mail.example"; }
	public String getName() { return _i18N.getString("Module_Name"); }
	public String getVersion() {
		String s = "$Revision: 1.6 $";
		// Keeps only the text between the 11-character "$Revision: " prefix and the closing " $".
		return s.substring(11, s.length() - 2);
	}
	public String getDescription() {
		return _i18N.getString("Module_Description");
	}
	public void initialize(Core c) throws Exception {
		_core = c;
		try {
			_smallIcon = ImageLoader.getImageAsImageIcon(this,"smallSearchIcon.gif");
			_bigIcon = ImageLoader.getImageAsImageIcon(this,"bigSearchIcon.gif");
			_sidePanelIcon = ImageLoader.getImageAsImageIcon(this,"titleSearchIcon.gif");
		} catch (ImageNotFoundXcp inf) {
			_smallIcon = null;
			_bigIcon = null;
			_sidePanelIcon = null;
		}
		// This panel is created once and is the one returned by getDisplayComponent for the
		// folder-browser tab.
		_searchPanel = new SearchPanel(_i18N, null, _core, _thisMod);
	}
	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {
		_core.registerForModuleEvt(this,
								   new CMapSidePanelEvt(),
								   this,
								   "HndlCMapSidePanelEvt",
								   18);
	}

	public void HndlCMapSidePanelEvt(CMapSidePanelEvt evt) {
		// Side-panel events other than creation are ignored.
		if (!(evt instanceof CMapSidePanelCreatedEvt)) {
			return;
		}
		CMapSidePanel csp=((CMapSidePanelCreatedEvt)evt).getCMapSidePanel();
		if (csp==null) {
			return;
		}
		// Each created side panel gets its own SearchPanel, separate from the shared
		// folder-browser one.
		SearchPanel sp = new SearchPanel(_i18N, null, _core, _thisMod,
									     2);
		try {
		 csp.addSidePanelButton(_sidePanelIcon, _sidePanelIcon,
							    _sidePanelIcon,
							    _i18N.getString("SidePanelTitle"),
							    "SEARCH_PANEL", sp, this,
								2);
		} catch (DuplicateElementXcp dXcp) {
			dXcp.printStackTrace();
		}
	}

	public void initCompleted() {
		AddFolderBrowserTabEvt aEvt =
            new AddFolderBrowserTabEvt(this, this, 5);
        try {
            _core.postModuleEvt(aEvt);
        } catch (EvtHandlersFailedXcp e) {
            e.printStackTrace();
        } catch (InvalidParameterXcp e) {
            e.printStackTrace();
        }
	}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	protected ImageIcon _bigIcon = null;
	protected ImageIcon _smallIcon = null;
	protected ImageIcon _sidePanelIcon = null;
	protected SearchPanel _searchPanel = null;

    public Icon getBigIcon() { return _bigIcon; }
    public Icon getSmallIcon() { return _smallIcon; }
    public String getIconLabel() { return _i18N.getString("ViewsWindowRolloverText"); }
    public String getTitle() { return null; }
    public Icon getTitleIcon() { return null; }
    public JComponent getTitlebarComponent() { return null; }
    public int getTitlebarComponentAnchor() { return GridBagConstraints.EAST; }
    public JComponent getDisplayComponent() { return _searchPanel; }
    /**
     * Only logs the change; selection has no other effect.
     */
    public void tabSelectionChanged(boolean b_selected) {
    	System.out.println("Tab Selection Changed and I am " + ((b_selected) ? "" : "Not") + " Selected");
    }

}
