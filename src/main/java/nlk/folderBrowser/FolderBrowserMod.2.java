package nlk.folderBrowser;
import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/** Folder browser mod. */

public class FolderBrowserMod implements Module {
    /**
     * Every registration in addMenus goes through this core, so it must be set before addMenus
     * runs. If it is null, the first call throws NullPointerException and nothing is registered.
     * Any registration that throws also ends addMenus at that point and leaves the later menus
     * out.
     */
    private Core _core;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    /** Adds core menus (folder browser window menus, <code>Window</code> application menu,
     * folder browser window popup menu, tabbed pane popup menu and Favorites popup menu). */

    public void addMenus() throws Exception {

        // *** Folder window menu

        // Folder window File menu New Folder menu item params

        KeyStroke newFolderKey=KeyStroke.getKeyStroke(KeyEvent.VK_N,SysUtils.metaMask()+InputEvent.SHIFT_MASK);
        MenuItemParams fileNewFolderParams=
            new MenuItemParams(_i18N.getString("fileNewFolder"),500,KeyEvent.VK_F,newFolderKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/New Folder",fileNewFolderParams);
        // New Folder and Refresh pass true to the voting registration. All other folder window
        // items pass false.
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/New Folder",true);

        // Folder window File menu top separator

        MenuSeparatorParams fileTopSeparatorParams=new MenuSeparatorParams(2000);

        // Separators carry only an order value and a path. Each separator in one menu gets its own
        // path, hence "-", "--", "---" and "----". Here 2000 falls between New Folder (500) and
        // Open (2500).
        _core.addWndMenuItem(this,"FolderBrowserWnd","File/-",fileTopSeparatorParams);

        // Folder window File menu Open menu item params

        KeyStroke openKey=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        MenuItemParams fileOpenParams=
            new MenuItemParams(_i18N.getString("fileOpen"),2500,KeyEvent.VK_O,openKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Open",fileOpenParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/Open",false);

        // Folder window File menu Close menu item params

        KeyStroke closeKey=KeyStroke.getKeyStroke(KeyEvent.VK_W,SysUtils.metaMask());
        MenuItemParams fileCloseParams=
            new MenuItemParams(_i18N.getString("fileClose"),3000,KeyEvent.VK_C,closeKey);

        // Close is added without a registerForWndMenuItemEnableVoting call.
        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Close",fileCloseParams);

        // Folder window File menu middle separator

        MenuSeparatorParams fileLowerSeparatorParams=new MenuSeparatorParams(4500);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/--",fileLowerSeparatorParams);

        // Folder window File menu bottom separator

        MenuSeparatorParams fileBottomSeparatorParams=new MenuSeparatorParams(7000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/---",fileBottomSeparatorParams);

        // Folder window File menu Print menu item params

        KeyStroke printKey=KeyStroke.getKeyStroke(KeyEvent.VK_P,SysUtils.metaMask());
        MenuItemParams filePrintParams=
            new MenuItemParams(_i18N.getString("filePrint"),9000,KeyEvent.VK_V,printKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Print...",filePrintParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/Print...",false);

        // Folder window Edit menu Cut menu item params

        KeyStroke cutKey=KeyStroke.getKeyStroke(KeyEvent.VK_X,SysUtils.metaMask());
        MenuItemParams editCutParams=
            new MenuItemParams(_i18N.getString("editCut"),100,KeyEvent.VK_T,cutKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Cut",editCutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Cut",false);

        // Folder window Edit menu Copy menu item params

        KeyStroke copyKey=KeyStroke.getKeyStroke(KeyEvent.VK_C,SysUtils.metaMask());
        MenuItemParams editCopyParams=
            new MenuItemParams(_i18N.getString("editCopy"),500,KeyEvent.VK_C,copyKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Copy",editCopyParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Copy",false);

        // Folder window Edit menu Paste menu item params

        KeyStroke pasteKey=KeyStroke.getKeyStroke(KeyEvent.VK_V,SysUtils.metaMask());
        MenuItemParams editPasteParams=
            new MenuItemParams(_i18N.getString("editPaste"),1000,KeyEvent.VK_P,pasteKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Paste",editPasteParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Paste",false);

        // Folder window Edit menu top separator

        MenuSeparatorParams editTopSeparatorParams=new MenuSeparatorParams(1100);

        // 1100 falls between Paste (1000) and Copy to (1200), which splits the clipboard items
        // from the copy and move commands.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/-",editTopSeparatorParams);

        // Folder window Edit menu Copy to menu item params

        MenuItemParams editCopyToParams=
            new MenuItemParams(_i18N.getString("editCopyTo"),1200);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/CopyTo",editCopyToParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/CopyTo",false);

        // Folder window Edit menu Move to menu item params

        MenuItemParams editMoveToParams=
            new MenuItemParams(_i18N.getString("editMoveTo"),1300);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/MoveTo",editMoveToParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/MoveTo",false);

        // Folder window Edit menu middle separator

        MenuSeparatorParams editMidSeparatorParams=new MenuSeparatorParams(2000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/--",editMidSeparatorParams);

        // Folder window Edit menu Rename menu item params

        KeyStroke renameKey=KeyStroke.getKeyStroke(KeyEvent.VK_F2,0);
        // Refresh already takes R as its mnemonic in the Edit menu, so Rename uses N here. The
        // popup has no Refresh and gives Rename R.
        MenuItemParams editRenameParams=
            new MenuItemParams(_i18N.getString("editRename"),2500,KeyEvent.VK_N,renameKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Rename",editRenameParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Rename",false);

        // Folder window Edit menu Delete menu item params

        KeyStroke deleteKey;
        // When SysUtils.currentOS() returns 4, Delete is bound to meta+Backspace. For any other
        // value it is the bare Delete key.
        if (SysUtils.currentOS()==4)
            deleteKey=KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,SysUtils.metaMask());
        else
            deleteKey=KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);

        MenuItemParams editDeleteParams=
            new MenuItemParams(_i18N.getString("editDelete"),3000,KeyEvent.VK_D,deleteKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Delete",editDeleteParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Delete",false);

        // Folder window Edit menu Refresh menu item params

        KeyStroke refreshKey=KeyStroke.getKeyStroke(KeyEvent.VK_F5,0);
        MenuItemParams editRefreshParams=
            new MenuItemParams(_i18N.getString("editRefresh"),3500,KeyEvent.VK_R,refreshKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Refresh",editRefreshParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Refresh",true);

        // Folder window Edit menu separator

        MenuSeparatorParams editRefreshSeparatorParams=new MenuSeparatorParams(4000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/---",editRefreshSeparatorParams);

        // Folder window Edit menu Create shortcut menu item params

        MenuItemParams editCreateShortcutParams=
            new MenuItemParams(_i18N.getString("editCreateShortcut"),4100,KeyEvent.VK_E);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/CreateShortcut",editCreateShortcutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/CreateShortcut",false);

        // Folder window Edit menu Paste shortcut menu item params

        MenuItemParams editPasteShortcutParams=
            new MenuItemParams(_i18N.getString("editPasteShortcut"),4200,KeyEvent.VK_S);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/PasteShortcut",editPasteShortcutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/PasteShortcut",false);

        // Folder window Edit menu Add to favorites menu item params

        MenuItemParams editAddToFavoritesParams=
            new MenuItemParams(_i18N.getString("editAddToFavorites"),4300,KeyEvent.VK_A);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/AddToFavorites",editAddToFavoritesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/AddToFavorites",false);

        // Folder window Add to my places menu item params

        MenuItemParams editAddToMyPlacesParams=
                new MenuItemParams(_i18N.getString("addToMyPlaces"),4400);

        _core.addWndMenuItem(this,"FolderBrowserWnd", "Edit/AddToMyPlaces", editAddToMyPlacesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/AddToMyPlaces",false);

        // Folder window Edit menu separator

        MenuSeparatorParams editPermissionsSeparatorParams=
                new MenuSeparatorParams(4500);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/----",editPermissionsSeparatorParams);

        // Folder window Edit menu Permissions menu item params

        MenuItemParams editPermissionsParams=
            new MenuItemParams(_i18N.getString("editPermissions"),6950,KeyEvent.VK_M);

        // Order 6950 sits just below Properties at 7000, which keeps Permissions directly above
        // it. The popup repeats this with 14950 and 15000.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Permissions...",editPermissionsParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Permissions...",false);

        // Folder window Edit menu Properties menu item params

        KeyStroke propertiesKey=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.ALT_MASK);
        // Open is bound to plain Enter, so Properties differs from it only by the Alt modifier.
        // Without ALT_MASK both items would share one accelerator.
        MenuItemParams editPropertiesParams=
            new MenuItemParams(
                    _i18N.getString("editProperties"),7000,KeyEvent.VK_I,propertiesKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Properties...",editPropertiesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Properties...",false);

        // Folder window Tools menu

        MenuParams toolsMenuParams=
                new MenuParams(_i18N.getString("ToolsMenu"),
                        Integer.parseInt(_i18N.getString("ToolsMenuOrder")),
                        SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic")));

        // The Tools menu takes its label, order and mnemonic from the bundle, so a translation can
        // relabel or move it without code changes. Its items are still ordered by literals in this
        // file.
        _core.addWndMenu(this,"FolderBrowserWnd","Tools", toolsMenuParams);

        // Folder window Tools menu Publish menu item params

        MenuItemParams toolsPublishParams=
            new MenuItemParams(_i18N.getString("toolsPublish"),500,KeyEvent.VK_P);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Tools/Publish...",toolsPublishParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Tools/Publish...",false);

        // *** Window application menu

        // Window application menu Show main window menu item params

        MenuItemParams windowShowMainParams=
            new MenuItemParams(_i18N.getString("windowShowMainWindow"),
                100,KeyEvent.VK_S);
        // This item goes into the application Window menu, not a folder window menu, so it uses
        // the application variant of the voting registration.
        _core.addApplicationMenuItem(this,"Window/Show main window",windowShowMainParams);
        _core.registerForApplicationMenuItemEnableVoting(
                this,"Window/Show main window",true);

        // Folder window Window menu

        // Folder window Window menu View menu params

        MenuParams windowViewMenuParams=
            new MenuParams(_i18N.getString("windowView"),125,KeyEvent.VK_V);

        _core.addWndMenu(this,"FolderBrowserWnd","Window/View",windowViewMenuParams);

        // Folder window Window menu View menu submenu menu item params

        MenuRadioButtonParams viewTreeParams=
            new MenuRadioButtonParams(_i18N.getString("viewTree"),100,KeyEvent.VK_N,false,"View");

        // Tree and Thumbnails share the radio group "View". Items in the same group are
        // distinguished only by this group name.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/View/Tree",viewTreeParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/View/Tree",false);

        MenuRadioButtonParams viewThumbnailsParams=
            new MenuRadioButtonParams(_i18N.getString("viewThumbnails"),100,KeyEvent.VK_N,false,"View");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/View/Thumbnails",viewThumbnailsParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/View/Thumbnails",false);

        // Folder window Window menu Arrange icons by menu params

        MenuParams arrangeIconsByMenuParams=
                new MenuParams(_i18N.getString("windowArrangeIconsBy"),150,KeyEvent.VK_A);

        _core.addWndMenu(this,"FolderBrowserWnd","Window/ArrangeIconsBy",arrangeIconsByMenuParams);

        // Folder window Window menu Arrange icons by menu submenu menu item params, all in
        // the same radio button group

        MenuRadioButtonParams arrangeByNameParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),100,KeyEvent.VK_N,false,"ArrangeIconsBy");

        // The window menu and the popup both use the group name "ArrangeIconsBy" for Name, Type
        // and Modified. The orders 100, 200 and 300 set their sequence within the submenu.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Name",arrangeByNameParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Name",false);

        MenuRadioButtonParams arrangeByTypeParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),200,KeyEvent.VK_T,false,"ArrangeIconsBy");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Type",arrangeByTypeParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Type",false);

        MenuRadioButtonParams arrangeByModifiedParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),300,KeyEvent.VK_M,false,"ArrangeIconsBy");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Modified",arrangeByModifiedParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Modified",false);

        // *** Folder window popup menu

        // Folder window popup menu New new folder menu item params

        MenuItemParams popupNewFolderParams=
            new MenuItemParams(_i18N.getString("popupNewFolder"),500,KeyEvent.VK_F);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","New/New Folder",popupNewFolderParams);

        // Folder window popup menu Open menu item params

        MenuItemParams popupOpenParams=
            new MenuItemParams(_i18N.getString("fileOpen"),500,KeyEvent.VK_O);

        // This popup and the Favorites popup reuse the window-menu label keys (fileOpen,
        // fileClose, editCut and others). Changing one bundle entry therefore renames the item in
        // every menu that uses it.
        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Open",popupOpenParams);

        // Folder window popup menu Close menu item params

        MenuItemParams popupCloseParams=
            new MenuItemParams(_i18N.getString("fileClose"),1000,KeyEvent.VK_C);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Close",popupCloseParams);

        // Folder window popup menu Cut menu item params

        KeyStroke.getKeyStroke(KeyEvent.VK_CUT,0);
        // Popup items are built from a label, an order and a mnemonic only. No accelerator is
        // passed to them.
        MenuItemParams popupCutParams=
            new MenuItemParams(_i18N.getString("editCut"),2500,KeyEvent.VK_T);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Cut",popupCutParams);

        // Folder window popup menu Copy menu item params

        KeyStroke.getKeyStroke(KeyEvent.VK_COPY,0);
        // Close already takes C as its mnemonic in this popup, so Copy uses Y here. In the Edit
        // menu Copy keeps C.
        MenuItemParams popupCopyParams=
            new MenuItemParams(_i18N.getString("editCopy"),3000,KeyEvent.VK_Y);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Copy",popupCopyParams);

        // Folder window popup menu Paste menu item params

        KeyStroke.getKeyStroke(KeyEvent.VK_PASTE,0);
        MenuItemParams popupPasteParams=
            new MenuItemParams(_i18N.getString("editPaste"),3500,KeyEvent.VK_P);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Paste",popupPasteParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupSeparatorParams=new MenuSeparatorParams(4000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","--",popupSeparatorParams);

        // Folder window popup menu Rename menu item params

        MenuItemParams popupRenameParams=
            new MenuItemParams(_i18N.getString("editRename"),4500,KeyEvent.VK_R);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Rename",popupRenameParams);

        // Folder window popup menu Delete menu item params

        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
        MenuItemParams popupDeleteParams=
            new MenuItemParams(_i18N.getString("editDelete"),5000,KeyEvent.VK_D);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Delete",popupDeleteParams);

        // Folder window popup menu shortcut submenu menu params

        MenuParams popupShortcutMenuParams=
            new MenuParams(_i18N.getString("popupShortcutMenu"),5500,KeyEvent.VK_H);

        // The Shortcut submenu is registered before its two items, whose paths begin with
        // "Shortcut/".
        _core.addPopupMenu(this,"FolderBrowserWndPopup","Shortcut",popupShortcutMenuParams);

        // Folder window popup menu shortcut submenu menu create shortcut

        MenuItemParams popupCreateShortcutParams=
            new MenuItemParams(_i18N.getString("popupCreateShortcut"),100,KeyEvent.VK_C);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Shortcut/CreateShortcut",popupCreateShortcutParams);

        // Folder window popup menu shortcut submenu menu paste shortcut

        MenuItemParams popupPasteShortcutParams=
            new MenuItemParams(_i18N.getString("popupPasteShortcut"),500,KeyEvent.VK_P);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Shortcut/PasteShortcut",popupPasteShortcutParams);

        // Folder window popup menu add to favorites

        MenuItemParams popupAddToFavoritesParams=
            new MenuItemParams(_i18N.getString("popupAddToFavorites"),5600,KeyEvent.VK_A);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","AddToFavorites",popupAddToFavoritesParams);

        // Folder window add to my places

        MenuItemParams popupAddToMyPlacesParams=
            new MenuItemParams(_i18N.getString("addToMyPlaces"),5600,KeyEvent.VK_A);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","AddToMyPlaces",popupAddToMyPlacesParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupLowerSeparatorParams=new MenuSeparatorParams(6000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","---",popupLowerSeparatorParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupBottomSeparatorParams=new MenuSeparatorParams(8000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","----",popupBottomSeparatorParams);

        // Folder window popup menu Publish menu item params

        MenuItemParams popupPublishParams=
            new MenuItemParams(_i18N.getString("toolsPublish"),9000,KeyEvent.VK_B);

        // Paste already takes P as its mnemonic in this popup, so Publish uses B. The Tools menu
        // item keeps P.
        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Publish...",popupPublishParams);

        // Folder window popup menu Arrange icons by submenu menu params

        MenuParams popupArrangeIconsByMenuParams=
            new MenuParams(_i18N.getString("windowArrangeIconsBy"),14500,KeyEvent.VK_A);

        _core.addPopupMenu(this,"FolderBrowserWndPopup","ArrangeIconsBy",popupArrangeIconsByMenuParams);

        // Folder window popup menu Arrange icons by submenu menu item params, all in the
        // same radio button group

        MenuRadioButtonParams popupArrangeByNameParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),100,KeyEvent.VK_N,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Name",popupArrangeByNameParams);

        MenuRadioButtonParams popupArrangeByTypeParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),200,KeyEvent.VK_T,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Type",popupArrangeByTypeParams);

        MenuRadioButtonParams popupArrangeByModifiedParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),300,KeyEvent.VK_M,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Modified",popupArrangeByModifiedParams);

        // Folder window popup menu Permissions menu item params

        MenuItemParams popupPermissionsParams=
            new MenuItemParams(_i18N.getString("editPermissions"),14950,KeyEvent.VK_M);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Permissions...",popupPermissionsParams);

        // Folder window popup menu Properties menu item params

        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.ALT_MASK);
        MenuItemParams popupPropertiesParams=
            new MenuItemParams(_i18N.getString("editProperties"),15000,KeyEvent.VK_I);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Properties...",popupPropertiesParams);

        // *** Tabbed pane popup menu

        // Tabbed pane popup menu Open in new window menu item params

        MenuItemParams tabbedOpenParams=
                new MenuItemParams(_i18N.getString("openInNewWindow"),10);

        _core.addPopupMenuItem(this,"TabbedPanePopup","Open",tabbedOpenParams);

        // *** Favorites popup menu

        // Favorites popup menu New folder menu item params

        MenuItemParams favoritesNewFolderParams=
                new MenuItemParams(_i18N.getString("newFavoritesFolder"),10);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","NewFolder",favoritesNewFolderParams);

        // Favorites popup menu Open menu item params

        MenuItemParams favoritesOpenParams=
                new MenuItemParams(_i18N.getString("openFavorite"),20);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Open",favoritesOpenParams);

        // Favorites popup menu Close menu item params

        MenuItemParams favoritesCloseParams=
                new MenuItemParams(_i18N.getString("fileClose"),30);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Close",favoritesCloseParams);

        // Favorites popup menu separator

        MenuSeparatorParams favoritesSeparatorParams=new MenuSeparatorParams(40);

        // The Favorites orders step by 10. The separators at 40 and 80 split Open and Close from
        // Cut, Copy and Paste, and those from Rename and Delete.
        _core.addPopupMenuItem(this,"FavoritesTreePopup","-",favoritesSeparatorParams);

        // Favorites popup menu Cut menu item params

        MenuItemParams favoritesCutParams=
                new MenuItemParams(_i18N.getString("editCut"),50);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Cut",favoritesCutParams);

        // Favorites popup menu Copy menu item params

        MenuItemParams favoritesCopyParams=
                new MenuItemParams(_i18N.getString("editCopy"),60);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Copy",favoritesCopyParams);

        // Favorites popup menu Paste menu item params

        MenuItemParams favoritesPasteParams=
                new MenuItemParams(_i18N.getString("editPaste"),70);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Paste",favoritesPasteParams);

        // Favorites popup menu separator

        MenuSeparatorParams favoritesLowerSeparatorParams=new MenuSeparatorParams(80);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","--",favoritesLowerSeparatorParams);

        // Favorites popup menu Rename menu item params

        MenuItemParams favoritesRenameParams=
                new MenuItemParams(_i18N.getString("editRename"),90);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Rename",favoritesRenameParams);

        // Favorites popup menu Delete menu item params

        MenuItemParams favoritesDeleteParams=
                new MenuItemParams(_i18N.getString("deleteFavorite"),100);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Delete",favoritesDeleteParams);
    }
}
