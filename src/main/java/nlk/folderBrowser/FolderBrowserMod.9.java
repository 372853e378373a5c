package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.util.ACLXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Module behind the folder browser window. It caches each PlaceNode's PlaceInfo and keeps two
 * lookup tables. Both tables are keyed by the cached server id string followed directly by the
 * resource id string; for example, server id "S1" and resource id "R7" give the key "S1R7".
 */
public class FolderBrowserMod implements Module {
    private Core _core;

    private FolderBrowserMod _thisModule;

    private FBHelper _fbHelper = null;

    protected FolderBrowserWnd _folderBrowserWnd;

    //info about the selected node
    protected SelectedNodeInfo _selectedNodeInfo;
    private I18N _i18N = new I18N(
            "nlk.folderBrowser.encodings.FolderBrowserMod");

    /**
     * Maps a folder key (server id string + resource id string) to a node id. getPlaceInfo puts
     * the key of each place's root folder here.
     */
    protected Hashtable _folderIdToNodeId;

    private Hashtable _resourceIdToNodeId; //cached servId+rsrcId -> nodeId


    /**
     * gets the PlaceInfo for this PlaceNode if not already got (and cached)
     * if skipAcl is false an ACLXcpHelper is attached to the request
     */
    public PlaceInfo getPlaceInfo(PlaceNode placeNode, boolean skipAcl)
            throws Exception {

        // PlaceInfo is cached on the node. A second call for the same node sends no request and
        // leaves both lookup tables as they are.
        PlaceInfo placeInfo = placeNode.getPlaceInfo();
        if (placeInfo == null) {

            EventSynchronizer eventSyncher = new EventSynchronizer(_core,
                _thisModule);

            // The request always uses the fixed "guest"/"guest" pair and null as its last
            // argument.
            GetPlaceInfoEvt getPlaceInfoEvt = new GetPlaceInfoEvt(_thisModule,
                    placeNode.getServerInfo(), "guest", "guest", null);

            // When skipAcl is false, an ACLXcpHelper(false) is attached under the transaction key
            // "acl.xcp.helper". When skipAcl is true, the request goes out without one.
            if (!skipAcl)
                getPlaceInfoEvt.putTrans("acl.xcp.helper",
                    new ACLXcpHelper(false));

            // The synchronizer is set up in a fixed order: reset, then the event to post, the
            // expected reply type, the reply count and the timeout. Only after that is go called.
            // Exactly one reply is expected, and it is read straight after go returns and cast to
            // GetPlaceInfoRepEvt.
            eventSyncher.reset();
            eventSyncher.addEventToPost(getPlaceInfoEvt);
            eventSyncher.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
            eventSyncher.setNrExpectedReplies(1);
            eventSyncher.setTimeout(-1);
            eventSyncher.go(0L, 17);

            GetPlaceInfoRepEvt getPlaceInfoRepEvt = (GetPlaceInfoRepEvt) eventSyncher
                    .getReplyEvent();

            // An exception carried in the reply is rethrown here. Nothing is then cached on the
            // node or put into either table, so the next call tries again.
            if ((getPlaceInfoRepEvt._xcp != null))
                throw getPlaceInfoRepEvt._xcp;

            placeInfo = getPlaceInfoRepEvt._placeInfo;
            // The node is given its PlaceInfo before the tables are filled. From this point, later
            // calls return at the null check above.
            placeNode.setPlaceInfo(placeInfo);

            // make sure the placeNode will be found with folderId -> nodeId
            ResourceInfo tempRootFolderInfo = placeInfo.getRootFolderInfo();
            // Both tables get the same key for the root folder. This table stores placeNode._id,
            // and the other stores placeNode.getId().
            _folderIdToNodeId.put(tempRootFolderInfo.getCachedServerId().toString()
                    + tempRootFolderInfo.getResourceId().toString(), placeNode._id);
            _resourceIdToNodeId.put(tempRootFolderInfo.getCachedServerId().toString()
                    + tempRootFolderInfo.getResourceId().toString(), placeNode.getId());

            //update the resourceInfo if this place is currently selected
            if (_selectedNodeInfo != null
                    && _selectedNodeInfo._viewNodeId.equals(placeNode.getId())) {
                // If this place is the selected node, the selection now points at the root folder
                // info just received. handleEditProperties reads _selectedNodeInfo._resourceInfo
                // for non-place nodes.
                _selectedNodeInfo._resourceInfo = tempRootFolderInfo;
            }
        }

        return placeInfo;
    }

    /**
     * This method returns a placeInfo for this placeNode, showing progress
     * in the given dialog or, if none is given and skipAcl is true, in a new one
     */
    public PlaceInfo getPlaceInfo(PlaceNode placeNode, CoreProgressDialog dlg,
            boolean skipAcl) throws Exception {
        // True only when this method opened the dialog itself. Only such a dialog is disposed
        // here; a dialog passed in by the caller stays open and remains the caller's.
        boolean createdProgressDialog = false;

        PlaceInfo placeInfo = placeNode.getPlaceInfo();
        // If the PlaceInfo is already cached, it is returned without touching or creating any
        // dialog.
        if (placeInfo == null) {
            // A dialog passed in by the caller only gets its upper message changed to name this
            // place.
            if (dlg != null)
                dlg.updateUpperMessage(_i18N.getString("getPlaceInfoText",
                        new String[] { placeNode.getLabel() }));
            else if (skipAcl) {
                createdProgressDialog = true;
                dlg = new CoreProgressDialog(_i18N
                        .getString("getPlaceInfoTitle"), _i18N.getString(
                        "getPlaceInfoText", new String[] { placeNode
                                .getLabel() }), "",
                        1, _folderBrowserWnd, true);
                dlg.showDialog(1, true, 1);
            }

            // The dialog this method opened is disposed on both the success path and the failure
            // path. A failure is then rethrown unchanged.
            try {
                placeInfo = getPlaceInfo(placeNode, skipAcl);
                if (createdProgressDialog)
                    dlg.dispose();
            } catch (Exception e) {
                if (createdProgressDialog)
                    dlg.dispose();
                throw e;
            }
        }

        return placeInfo;
    }

    /**
     * Edits the properties of the selected node, then writes any changes back. A PlaceNode gets
     * the place dialog and a possible project ACL update. A resource of type text/x-url gets the
     * URL dialog. Any other resource is chosen by MIME major type: project link, concept map,
     * alias or plain link. An exception whose message is "cancelSelected" ends the method quietly.
     * Any other exception is printed. A progress dialog still held in progressDlg is disposed in
     * the finally block.
     */
    public void handleEditProperties(final BaseEvt e) throws Exception {
        // This assumes _selectedNodeInfo is not null.
        ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);

        CoreProgressDialog progressDlg = null;
        try {
            if (vn instanceof PlaceNode) {
                PlaceNode selectedPlaceNode = (PlaceNode) vn;
                // A null PlaceInfo ends the method before any dialog is shown.
                PlaceInfo placeInfo = getPlaceInfoNoXcp(selectedPlaceNode,
                        null);

                if (placeInfo == null)
                    return;

                ResourceInfo tempRootFolderInfo = placeInfo.getRootFolderInfo();

                PlacePropertiesDialog placeProperties = new PlacePropertiesDialog(
                        placeInfo.getServerInfoRef().getServerName(), placeInfo
                                .getServerInfoRef().getDescription(),
                        placeInfo.getServerInfoRef().getHostName(), placeInfo
                                .getServerInfoRef().getPortNumber(), placeInfo
                                .getServerInfoRef().getServerURL(), placeInfo
                                .getServerInfoRef().getServerVersion(),
                        new Date(placeInfo.getServerInfoRef().getDateOfReg()),
                        placeInfo.getServerInfoRef().getServerNews(),
                        tempRootFolderInfo.getCachedServerId(), tempRootFolderInfo
                                .getResourceId(), new FolderFetcher(_core,
                                _thisModule), _folderBrowserWnd);

                placeProperties.centerOnScreen();
                // Any result other than 1 leaves the place unchanged.
                if (placeProperties.showDlg() == 1) {
                    PlacePropertiesDialog.Properties propsScrap = placeProperties
                            .getInput();

                    //set project acl
                    if (propsScrap._projectAclInfo != null
                            && !propsScrap._origProjectAclInfo
                                    .equals(propsScrap._projectAclInfo)) {
                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { placeInfo
                                                .getServerInfoRef()
                                                .getServerName() }), _i18N
                                .getString("setProjectACL"),
                                1, _folderBrowserWnd,
                                true);
                        progressDlg.showDialog(1,
                                true, 1);

                        // The account manager info is updated before the server call, so it
                        // changes even if setProjectAclInfo then fails.
                        updateAccountManagerInfo(
                            propsScrap._origProjectAclInfo,
                            propsScrap._projectAclInfo);

                        try {
                            //setProjectAclInfo
                            _fbHelper.setProjectAclInfo(
                                propsScrap._projectAclInfo,
                                tempRootFolderInfo.getCachedServerId(),
                                tempRootFolderInfo.getResourceId(), "guest",
                                "guest", null);
                            progressDlg.dispose();
                        } catch (Exception ex) {
                            progressDlg.dispose();
                            // An ACL failure is reported with false as the last flag, and handling
                            // continues.
                            _fbHelper.showException(_i18N
                                    .getString("setProjectACLErrorTitle"),
                                    _i18N.getString("setProjectACLErrorText",
                                            new String[] { placeInfo
                                                    .getServerInfoRef()
                                                    .getServerName() }), ex,
                                    false);
                        }
                    }

                }
            } //~ place
            else {
                // All edits are made on this clone, not on _selectedNodeInfo._resourceInfo itself.
                ResourceInfo resInfo = (ResourceInfo) _selectedNodeInfo._resourceInfo
                        .clone();
                // resName is built from the name and MIME type as they were before editing.
                // Progress and several error messages therefore show the old name. For example, if
                // Mapper gives ".txt", the name "notes" becomes "notes.txt".
                String resName = resInfo.getResourceName()
                        + Mapper.getFileExtension(resInfo
                                .getResourceMIMETypeRef());

                if (resInfo.getResourceMIMETypeRef().equals(
                    new MIMEType("text", "x-url"))) {
                    CoreProgressDialog dlg = new CoreProgressDialog(_i18N
                            .getString("gettingURLTitle"), _i18N.getString(
                            "gettingURLText",
                            new String[] { resInfo.getResourceName() }), "",
                            1, _folderBrowserWnd,
                            true);
                    dlg.showDialog(1, true, 1);

                    String origURL = null;
                    // If reading the stored URL fails, the error is shown and the method ends
                    // without opening the URL dialog.
                    try {
                        origURL = _fbHelper.getURLInURLResource(resInfo
                                .getCachedServerId(), resInfo
                                .getCachedProjectId(), resInfo.getResourceId());
                        dlg.dispose();
                    } catch (Exception ex) {
                        dlg.dispose();
                        _fbHelper.showException(_i18N
                                .getString("gettingURLErrorTitle"), _i18N
                                .getString("gettingURLErrorText",
                                        new String[] { resInfo
                                                .getResourceName() }), ex,
                                false);
                        return;
                    }

                    // A null URL produces a warning and is replaced by "". The dialog and the
                    // later comparison then see an empty string.
                    if (origURL == null) {
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N
                                .getString("missingURLTitle"), _i18N.getString(
                                "missingURLText", new String[] { resInfo
                                        .getResourceName() }),
                                0);
                        origURL = "";
                    }

                    Vector resInfoKeywords = resInfo.getKeywords();

                    URLDialog urlDialog = new URLDialog(resInfo
                            .getResourceName(), origURL, resInfo
                            .getResourceDescription(), resInfoKeywords, resInfo
                            .getResourceCreator(), resInfo
                            .getTimeResourceAddedRef(), resInfo
                            .getTimeResourceModifiedRef(), _folderBrowserWnd);

                    urlDialog.setTitle(_i18N.getString("editURL"));

                    urlDialog.setModal(true);
                    SysUtils.centerDialog(urlDialog);

                    if (urlDialog.showDlg() == URLDialog.OK_SELECTED) {
                        String origTitle = urlDialog.getURLTitle();
                        String newURL = urlDialog.getURL();
                        String descr = urlDialog.getDescription();
                        Vector keywordsVector = urlDialog.getKeywords();
                        MIMEType urlMimeType = urlDialog.getMIMEType();

                        MIMEType oldMimeType = new MIMEType("text", "x-url");
                        // If title, description, MIME type, URL and keywords are all unchanged,
                        // nothing is saved and no progress dialog is opened.
                        if (origTitle.equals(resInfo.getResourceName())
                                && descr.equals(resInfo
                                        .getResourceDescription())
                                && urlMimeType.equals(oldMimeType)
                                && newURL.equals(origURL)
                                && keywordsVector.equals(resInfoKeywords)) {
                            return; //no change
                        }

                        // The fields are set before the save path is chosen, so both paths below
                        // send the updated resInfo.
                        resInfo.setResourceName(origTitle);
                        resInfo.setResourceMIMETypeRef(urlMimeType);
                        resInfo.setResourceDescription(descr);
                        resInfo.setKeywords(keywordsVector);

                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { resName }), "",
                                1, _folderBrowserWnd,
                                true);
                        progressDlg.showDialog(1, true,
                            1);

                        //the url has been changed
                        if (urlMimeType.equals(oldMimeType)
                                && !newURL.equals(origURL)) {
                            // The new URL is written into an alias URL file. saveResource then
                            // uploads that file together with the updated resInfo.
                            File urlFile = _fbHelper.createAliasURLFile(newURL);
                            try {
                                _fbHelper.saveResource(
                                    resInfo.getCachedServerId(),
                                    resInfo.getCachedProjectId(), resInfo,
                                    SysUtils.toURL(urlFile), true, null, "",
                                    false);
                                progressDlg.dispose();
                            } catch (Exception ex) {
                                progressDlg.dispose();
                                _fbHelper.showException(_i18N
                                        .getString("setResourceInfoErrorTitle"),
                                        _i18N.getString(
                                                "setResourceInfoErrorText",
                                                new String[] { resInfo
                                                        .getResourceName()
                                                        + Mapper
                                                                .getFileExtension(resInfo
                                                                        .getResourceMIMETypeRef()) }),
                                        ex, false);
                                return;
                            }
                        } // only the resInfo should be changed
                        else {
                            try {
                                _fbHelper.setResourceInfo(resInfo);
                                progressDlg.dispose();
                            } catch (Exception ex) {
                                progressDlg.dispose();
                                _fbHelper.showException(_i18N
                                        .getString("setResourceInfoErrorTitle"),
                                        _i18N.getString(
                                                "setResourceInfoErrorText",
                                                new String[] { resInfo
                                                        .getResourceName()
                                                        + Mapper
                                                                .getFileExtension(resInfo
                                                                        .getResourceMIMETypeRef()) }),
                                        ex, false);
                            }
                        }
                    }
                }//~url 
                else {

                    boolean metaInfoChanged = false;

                    // Project links keep a "rootMapRef" entry. The root map it points to holds a
                    // "rootMapKMRef" back to this link, and the steps below keep the two in step.
                    if (resInfo.getResourceMIMETypeRef().getMajorType().equals(
                        "x-nlk-project")) { //link
                        ResourceReference oldRootMapRef = (ResourceReference) resInfo
                                .get("rootMapRef");
                        // This reference identifies the link itself. It is what gets stored as
                        // "rootMapKMRef" in the new root map.
                        ResourceReference myRef = new ResourceReference(resInfo
                                .getCachedServerId(), resInfo
                                .getCachedProjectId(), resInfo.getResourceId());

                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), 0L,
                                new FolderFetcher(_core, _thisModule), myRef,
                                oldRootMapRef, _folderBrowserWnd);

                        SysUtils.centerDialog(editLinkDialog);

                        if (editLinkDialog.showDlg() == 1) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            // The same ACL rule applies as for places. Here a failure is shown
                            // with true as the last flag, and the progress dialog stays open for
                            // the root-map steps that follow.
                            if (propsScrap._projectAclInfo != null
                                    && !propsScrap._origProjectAclInfo
                                            .equals(propsScrap._projectAclInfo)) {
                                progressDlg = new CoreProgressDialog(_i18N
                                        .getString("setResourceInfoTitle"),
                                        _i18N.getString("setResourceInfoText",
                                                new String[] { resName }), _i18N
                                                .getString("setProjectACL"),
                                        1,
                                        _folderBrowserWnd, true);
                                progressDlg.showDialog(
                                    1, true, 1);

                                updateAccountManagerInfo(
                                    propsScrap._origProjectAclInfo,
                                    propsScrap._projectAclInfo);

                                try {
                                    //setProjectAclInfo
                                    _fbHelper.setProjectAclInfo(
                                        propsScrap._projectAclInfo, resInfo
                                                .getCachedServerId(), resInfo
                                                .getResourceId(), "guest",
                                        "guest", null);
                                } catch (Exception ex) {
                                    _fbHelper.showException(_i18N
                                            .getString("setProjectACLErrorTitle"),
                                            _i18N.getString(
                                                    "setProjectACLErrorText",
                                                    new String[] { resInfo
                                                            .getResourceName() }),
                                            ex, true);
                                }
                            }

                            //determine if rootMapKM refs must be updated
                            boolean removeOldRootMap = false;
                            boolean addRootMapToNewRef = false;

                            // Old ref set and new ref null: remove the old back-reference. Old and
                            // new refs both set but different: remove the old one and add the new
                            // one. Old ref null and new ref set: add only. Equal refs, or both
                            // null: no root-map work, and metaInfoChanged stays false.
                            if (oldRootMapRef != null) {
                                if (propsScrap._rootMapRef == null) {
                                    metaInfoChanged = true;
                                    removeOldRootMap = true;
                                } else if (!oldRootMapRef
                                        .equals(propsScrap._rootMapRef)) {
                                    metaInfoChanged = true;
                                    removeOldRootMap = true;
                                    addRootMapToNewRef = true;
                                }
                            } else if (propsScrap._rootMapRef != null) {
                                metaInfoChanged = true;
                                addRootMapToNewRef = true;
                            }

                            //remove rootMapKM ref from the old rootmap
                            if (removeOldRootMap) {
                                // The dialog opened by the ACL step is reused if there is one;
                                // otherwise a new one is opened.
                                if (progressDlg == null) {
                                    progressDlg = new CoreProgressDialog(
                                            _i18N
                                                    .getString("setResourceInfoTitle"),
                                            _i18N.getString(
                                                    "setResourceInfoText",
                                                    new String[] {resName }),
                                            _i18N
                                                    .getString("unmarkOldRootMap"),
                                            1,
                                            _folderBrowserWnd, true);
                                    progressDlg
                                            .showDialog(
                                                1,
                                                true, 1);
                                } else
                                    progressDlg
                                            .updateLowerMessage(_i18N
                                                    .getString("unmarkOldRootMap"));

                                try {
                                    ResourceInfo oldRootMapResInfo = _fbHelper
                                            .getResourceInfo(oldRootMapRef
                                                    .getServerId(), oldRootMapRef
                                                    .getProjectId(),
                                                    oldRootMapRef.getResourceId(),
                                                    "guest", "guest", null);
                                    // Removes the back-reference from the old root map, then
                                    // writes that map's info back.
                                    oldRootMapResInfo.remove("rootMapKMRef");
                                    _fbHelper.setResourceInfo(oldRootMapResInfo);
                                }//~ try 
                                catch (Exception ex) {
                                    // A ResioXcp with code 39 is ignored without a message. Every
                                    // other failure is shown, and processing continues either way.
                                    if (!(ex instanceof ResioXcp)
                                            || ((ResioXcp) ex).getCode() != 39)
                                        _fbHelper
                                                .showException(
                                                        _i18N
                                                                .getString("unmarkOldRootMapErrorTitle"),
                                                        _i18N
                                                                .getString(
                                                                        "unmarkOldRootMapErrorText",
                                                                        new String[] { resInfo
                                                                                .getResourceName() }),
                                                        ex, true);
                                }
                            }//rootmap

                            //add rootMapKM ref to the new rootMap
                            if (addRootMapToNewRef) {
                                if (progressDlg == null) {
                                    progressDlg = new CoreProgressDialog(
                                            _i18N
                                                    .getString("setResourceInfoTitle"),
                                            _i18N.getString(
                                                    "setResourceInfoText",
                                                    new String[] {resName }),
                                            _i18N.getString("markRootMap"),
                                            1,
                                            _folderBrowserWnd, true);
                                    progressDlg
                                            .showDialog(
                                                1,
                                                true, 1);
                                } else
                                    progressDlg.updateLowerMessage(_i18N
                                            .getString("markRootMap"));

                                try {
                                    ResourceInfo newRootMapResInfo = _fbHelper
                                            .getResourceInfo(
                                                propsScrap._rootMapRef.getServerId(),
                                                propsScrap._rootMapRef.getProjectId(),
                                                propsScrap._rootMapRef.getResourceId(),
                                                "guest", "guest", null);
                                    // Stores this link's reference in the new root map, then
                                    // writes that map's info back.
                                    newRootMapResInfo.put("rootMapKMRef", myRef);
                                    _fbHelper.setResourceInfo(newRootMapResInfo);
                                }//~ try 
                                catch (Exception ex) {
                                    _fbHelper
                                            .showException(
                                                    _i18N
                                                            .getString("markRootMapErrorTitle"),
                                                    _i18N
                                                            .getString(
                                                                    "markRootMapErrorText",
                                                                    new String[] { resInfo
                                                                            .getResourceName() }),
                                                    ex, true);
                                }
                            }

                            // Return only if nothing at all changed, root-map refs included. An
                            // ACL change made above still stands after this return.
                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        propsScrap._resourceOtherTypeInfo,
                                        resInfo.getResourceOtherTypeInfo()) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords()) && !metaInfoChanged)
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            // Clearing the root map in the dialog removes the key entirely rather
                            // than storing null.
                            if (propsScrap._rootMapRef == null)
                                resInfo.remove("rootMapRef");
                            else
                                resInfo.put("rootMapRef",
                                    propsScrap._rootMapRef);

                            metaInfoChanged = true;

                        }//~editLinkDialog.OK_SELECTED
                        else
                            return;
                    }//~ if is a link 
                    else if (resInfo.getResourceMIMETypeRef().getMajorType()
                            .equals("x-cmap")) {
                        String author = resInfo.getResourceAuthor();
                        String organization = resInfo
                                .getResourceAuthorOrganization();
                        String email = resInfo.getResourceAuthorEmail();
                        Locale locale = resInfo.getLocale();

                        // When the author is null, organization and email are blanked as well. The
                        // dialog and the equals checks below then get empty strings for all three.
                        if (author == null) {
                            author = "";
                            organization = "";
                            email = "";
                        }

                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), author,
                                organization, email, locale, _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == 1) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        resInfo.getResourceOtherTypeInfo(),
                                        propsScrap._resourceOtherTypeInfo) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords())
                                    && propsScrap._author.equals(author)
                                    && propsScrap._organization
                                            .equals(organization)
                                    && propsScrap._email.equals(email)
                                    && propsScrap._locale.equals(locale))
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            // The arguments go in the order author, email, organization. This
                            // differs from the order used in the dialog constructor above.
                            resInfo
                                    .setResourceAuthorInfo(propsScrap._author,
                                            propsScrap._email,
                                            propsScrap._organization);
                            resInfo.setLocale(propsScrap._locale);
                        }//~ edit cmap 
                        else
                            return;
                    } //~if is a cmap 
                    else if (resInfo.getResourceMIMETypeRef().getMajorType()
                            .equals("x-nlk-alias")) {
                        // The alias target locations are copied into a plain Vector for the
                        // dialog. A missing entry gives an empty Vector.
                        ExtVector alias_target_locations = (ExtVector) resInfo
                                .get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);

                        Vector alias_target_locations_vector = new Vector();

                        if (alias_target_locations != null) {
                            for (Enumeration alias_ext_enum = alias_target_locations
                                    .elements(); alias_ext_enum
                                    .hasMoreElements();)
                                alias_target_locations_vector
                                        .addElement(alias_ext_enum
                                                .nextElement());
                        }

                        // The target MIME type is cast and converted with toString without a null
                        // check. A missing entry throws here, and the outer catch prints it.
                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), (String) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                                ((MIMEType) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY))
                                        .toString(), (String) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY),
                                alias_target_locations_vector,
                                _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == 1) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            // For aliases only the name, description and keywords can change. If
                            // none of them differs, the method returns without saving.
                            if (!propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    || !propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    || !propsScrap._keywords.equals(resInfo
                                            .getKeywords())) {
                                resInfo
                                        .setResourceName(propsScrap._resourceName);
                                resInfo
                                        .setResourceDescription(propsScrap._description);
                                resInfo.setKeywords(propsScrap._keywords);
                            } else {
                                return;
                            }

                        } else
                            return;
                    } else { //simple link (extLinkResource)
                        // Any other major type is edited as a plain link, with its locale.
                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), resInfo
                                        .getLocale(), _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == 1) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        resInfo.getResourceOtherTypeInfo(),
                                        propsScrap._resourceOtherTypeInfo) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords())
                                    && propsScrap._locale.equals(resInfo
                                            .getLocale()))
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            resInfo.setLocale(propsScrap._locale);
                        } else
                            return;
                    }//~ else

                    // This final save is shared by every non-URL case. It reuses the dialog opened
                    // by the project-link steps when there is one.
                    if (progressDlg == null) {
                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { resName }), _i18N
                                .getString("updateProperties"),
                                1, _folderBrowserWnd,
                                true);

                        progressDlg.showDialog(1,
                                true, 1);
                    } else
                        progressDlg.updateLowerMessage(_i18N
                                .getString("updateProperties"));

                    // A failure is shown and not rethrown. The finally block still closes the
                    // progress dialog.
                    try {
                        //set resourceInfo
                        _fbHelper.setResourceInfo(resInfo);
                    }//~try 
                    catch (Exception ex) {
                        _fbHelper.showException(_i18N
                                .getString("setResourceInfoErrorTitle"), _i18N
                                .getString("setResourceInfoErrorText",
                                        new String[] { resName }), ex, false);
                    }

                }//~ else url 

            }//~ else place
        } catch (Exception ex) {
            // A "cancelSelected" message is treated as a user cancel, so nothing is printed.
            if (ex.getMessage() != null
                    && ex.getMessage().equals("cancelSelected"))
                return;
            ex.printStackTrace();
        } finally {
            // This runs on every exit, including the early returns after a progress dialog was
            // opened.
            if (progressDlg != null)
                progressDlg.dispose();
        }

    }

}
