package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;

public class FolderBrowserMod implements Module {
	private FolderBrowserMod _thisModule;

	
	// Inner Classes to handle threading for UI updates
	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;
		
		public InsertNodeRunnable(
			DefaultTreeModel model,
			DefaultMutableTreeNode node,
			DefaultMutableTreeNode parent,
			int index) {

			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}
	
		public void run() {
			// The insert holds the tree root's monitor so it cannot interleave with other code
			// that locks the same root.
			synchronized (_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}

	private  FBHelper _fbHelper = null;

	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;

	protected SelectedNodeInfo _selectedNodeInfo;

	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	protected SortableTreeModel _myViewModel;
	protected SortableTreeModel _placesViewModel;

	protected ViewNode _rootNodeMyView;
	protected ViewNode _rootNodePlacesView;

	protected Hashtable _folderIdToNodeId; // _serverId+_projectId
											// => ViewNode._id
	private Hashtable _resourceIdToNodeId; // _serverId+_resId => ViewNode._id

	private ResourceInfo _localRootResourceInfo = null;

	private FolderFetcher _folderFetcher;

	private HistoryList _historyList;

	private Vector _resWnds = new Vector(); // ResourceWnds

	
	public void handleCopyViewNodesEvt(BaseEvt evtIn) throws Exception {
			
		CopyViewNodesEvt evt = (CopyViewNodesEvt) evtIn;
		Vector nodeIds = evt._nodeIds;
		ObjectId parentId = evt._parentId;
		boolean isMove = evt._isMove;
		CopyViewNodesRepEvt repEvt;
		// Loop thru the source nodes to see if any of them are
		// ancestors of the destination -- if so, do not process move.
		Hashtable movedNodes = new Hashtable();

		CoreProgressDialog progressDialog = null;

		try {

			ViewNode newParent = null;

			ResourceInfo parentRI = evt._parentRI;
			Vector parentRIRIDs = null;

			String parentPathStr = "";

			if (parentId != null) {
				newParent = getViewNode(parentId);
				if (newParent == null) {
					throw new NullPointerException(
						"FBMod::handleCopyViewNodesEvt:newParent");
				}
				if (newParent instanceof FolderNode) {
					parentRI = ((FolderNode) newParent)._resourceInfo;
					int startIdx = 0;
					// The path string starts at level 0 for the local server and at level 1
					// otherwise, so the level-0 node is left out of remote paths.
					if (!parentRI.getCachedServerId().equals(
							_localRootResourceInfo.getCachedServerId())) {
						// "My Index" is at level 0 of the tree
						startIdx = 1;
					}

					TreeNode[] parentTreeNodes = newParent.getPath();
					for (int i = startIdx; i < parentTreeNodes.length; ++i) {
						ViewNode currVN = (ViewNode) parentTreeNodes[i];
						parentPathStr += ((ViewNode) parentTreeNodes[i]).getLabel()
							+ File.separator;
						//Special first-level case:
						if (i == startIdx) {
							// The first label gets a second separator. With "/" as separator,
							// labels Place, A give "Place//A/".
							parentPathStr += File.separator;
						}
					}
				} else if (newParent instanceof PlaceNode) {
					PlaceInfo placeInfo =
						getPlaceInfoNoXcp((PlaceNode) newParent, null);
					// This returns before any reply is sent; the finally block runs with no dialog
					// to dispose.
					if (placeInfo == null)
						return;
					parentRI = placeInfo.getRootFolderInfo();
					parentPathStr =
						((PlaceNode) newParent).getLabel() + File.separator + File.separator;
				} else if (newParent.getId().equals(_rootNodeMyView.getId())) {
					// "My View" maps to the local root
					parentRI = _localRootResourceInfo;
					parentPathStr =
						((ViewNode) newParent).getLabel() + File.separator + File.separator;
				} else
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:parentRI");
			} else {
				// With no target node, evt._parentRI must be set. The ancestor ids come from the
				// fetcher and are used for the cycle check below.
				Vector v = _folderFetcher.getParentResourceInfos(
					parentRI.getCachedServerId(),
					null,
					parentRI.getResourceId());
				parentRIRIDs = new Vector(v.size());
				if (v.size() > 0) {
					Iterator it = v.iterator();
					// The first entry is the root folder, which is never a cycle risk, so it is
					// left out of the id list.
					it.next(); // Skip root RI
					while (it.hasNext()) {
						Object ri = it.next();
						if (ri instanceof ResourceInfo)
							parentRIRIDs.addElement(((ResourceInfo) ri).getResourceId());
					}
				}

				parentPathStr = FolderFetcher.getRIPathStr(v, false);
			} // END ELSE [parentId != null]

			Vector viewNodes = new Vector();

			// Loop thru sources and add only to viewNodes those that will not
			// create cyle
			for (int i = 0; i < nodeIds.size(); i++) {
				ViewNode sourceVN = getViewNode((ObjectId) nodeIds.elementAt(i));

				ObjectId currRID = null;
				boolean sourceIsProject = false;
				if (sourceVN instanceof FolderNode) {
					FolderNode fn = (FolderNode) sourceVN;
					currRID = fn.getResourceInfo().getResourceId();
					sourceIsProject = true;

				} else if (sourceVN instanceof ResourceNode) {
					ResourceNode fn = (ResourceNode) sourceVN;
					currRID = fn.getResourceInfo().getCachedProjectId();
				} else {
					throw new IllegalArgumentException(
						"source node of type "
							+ sourceVN.getClass().toString()
							+ " not expected");
				}

				// A source is kept only if both checks pass. Tree check: it is not an ancestor of
				// the target node and, on a move, not already a direct child of it. Id check: it
				// is not a folder listed among the target's ancestors and, on a move, its id is
				// not the target folder's id. For a ResourceNode that id is its project id, so it
				// is already in the target.
				if ( (newParent == null || (!sourceVN
					.isNodeDescendant(newParent) && (!isMove || !sourceVN
					.getParentId()
					.equals(newParent.getId()))))
					&& (parentRIRIDs == null || (!(sourceIsProject
						&& parentRIRIDs.contains(currRID)) && (!isMove || !currRID
						.equals(parentRI.getResourceId()))))) {
					viewNodes.addElement(sourceVN);
				} else {
					System.err
						.println("FBMod::handleCopyViewNodesEvt:source node is descendant or direct parent of destination");
					// On a move, one rejected source cancels the whole batch; on a copy only that
					// source is dropped and the loop goes on.
					if (isMove) {
						// You can't move folder down to a descendant!!
						// You can't move file into its parent project dir!!
						// skip processing outright
						viewNodes.clear();
						break;
					}
				}
			}
			System.out.println("Viewnodes.size = "+viewNodes.size());
			removeDescendants(viewNodes);
		
			System.out.println("Viewnodes.size = "+viewNodes.size());
			// Show progress dialog
			if (viewNodes.size() > 0) {
				Object[] args = { parentPathStr };
				String sxxxNodes;
				if (isMove) {
					sxxxNodes = _i18N.getString("moveNodes");
				} else {
					sxxxNodes = _i18N.getString("copyNodes");
				}
				progressDialog =
					new CoreProgressDialog(
						sxxxNodes,
						"",
						"",
						1,
						_folderBrowserWnd,
						true,
						2,
						3);
				progressDialog.showDialog(1, true, 1);

				if (isMove) {
					movedNodes =
						_fbHelper.moveNodes(viewNodes, parentRI, parentPathStr, evt._copyPerms,
							progressDialog);
				} else {
					movedNodes =
						_fbHelper.copyNodes(viewNodes, parentRI, parentPathStr, evt._copyPerms,
							progressDialog, false);
				}
			}
			// If nothing was processed, movedNodes is still the empty table made above, so the
			// reply holds an empty key set.
			repEvt = new CopyViewNodesRepEvt(_thisModule, movedNodes.keySet());

		} catch (Exception ex) {
			ex.printStackTrace();
			repEvt = new CopyViewNodesRepEvt(_thisModule, ex);
		} finally {
			// The dialog is disposed on success and on failure, and only then is exactly one reply
			// sent, carrying either the result or the exception.
			if (progressDialog != null)
				progressDialog.dispose();
		}
		evt.reply(repEvt);
	}

	public void handleGetViewNodeEvt(BaseEvt evtIn) throws Exception {
		GetViewNodeEvt evt = (GetViewNodeEvt) evtIn;
		if (evt._viewNodeId == null) {
			throw new NullPointerException("FBMod::handleGetViewNodeEvt:viewNodeId");

		}
		ViewNode vn = getViewNode(evt._viewNodeId);
		evt.reply(new GetViewNodeRepEvt(_thisModule, vn));
	}

	public void handleGetSelectedViewNodeEvt(BaseEvt evtIn)
		throws Exception {
		GetSelectedViewNodeEvt evt = (GetSelectedViewNodeEvt) evtIn;
		GetSelectedViewNodeRepEvt repEvt;
		// There are three reply forms: nothing selected, a server selection, or a resource
		// selection with its local flag.
		if (_selectedNodeInfo == null) {
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule);
		} else if (_selectedNodeInfo._serverInfo != null) {
			ResourceInfo ri = _selectedNodeInfo._resourceInfo;
			ServerInfo srv = _selectedNodeInfo._serverInfo;

			// For a server selection without a resource, the root folder of that server's place is
			// used when it can be found.
			if (ri == null) {
				PlaceNode pn = getPlaceNode(srv.getServerId());
				if (pn != null) {
					PlaceInfo pi = getPlaceInfoNoXcp(pn, null, false);
					if (pi != null) {
						ri = pi.getRootFolderInfo();
					}
				}
			}
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule, srv, ri);
		} else {
			repEvt =
				new GetSelectedViewNodeRepEvt(
					_thisModule,
					_selectedNodeInfo._resourceInfo,
					_selectedNodeInfo._isLocal);
		}
		evt.reply(repEvt);
	}

	public void handleSaveResourceRepEvt(BaseEvt evtIn) throws Exception {
		SaveResourceRepEvt evt = (SaveResourceRepEvt) evtIn;

		if (evt._exception != null) {
			return;
		}

		if (evt._resourceInfo != null) {
			ResourceInfo ri = evt._resourceInfo;

			// drop the cached thumbnail
			ri.clearThumbnail();

			// Resources whose major MIME type contains "stylesheet" skip the window and history
			// handling.
			if ( !(ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef()
				.getMajorType().indexOf("stylesheet") >= 0)) {

				for (int i = 0; i < _resWnds.size(); ++i) {
					ResourceWnd rw = (ResourceWnd) _resWnds.elementAt(i);

					// Null entries are pruned as found; --i keeps the index on the element that
					// shifted into this slot.
					if (rw == null) {
						_resWnds.removeElementAt(i);
						--i;
					} else if (rw.getResourceInfo() != null
						&& rw.getResourceInfo().getResourceId().equals(
							ri.getResourceId())) {
						Vector path =
							_folderFetcher.getFolderPathNoXcp(ri.getCachedServerId(),
								ri.getCachedProjectId(), ri.getResourceId(), false);
						ResourceReference ref =
							new ResourceReference(
								ri.getCachedServerId(),
								ri.getCachedProjectId(),
								ri.getResourceId());
						HistoryEntry hEntry =
							new HistoryEntry(
								ref,
								ri.getResourceName(),
								ri.getResourceMIMETypeRef(),
								path,
								new Date());
						_historyList.addEntry(hEntry);
						// Only the first window showing the resource is recorded in history and
						// dropped from _resWnds.
						_resWnds.removeElementAt(i);
						break;
					}
				}
			}

			// 1 = "My View", 2 = "Places"
			int view;
			// Resources on the local server belong to view 1, all others to view 2.
			if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				view = 1;
			} else {
				view = 2;
			}
			boolean tempEmptyCmap = false;
			ModuleEvt originalEvt = evt.getOriginatingEvt();
			if (originalEvt instanceof SaveResourceEvt)
				tempEmptyCmap = "true".equals(((SaveResourceEvt) originalEvt).getTrans("tempEmptyCmap"));

			// regular Resource save will find and cast to a ResourceNode
			ObjectId nodeId =
				(ObjectId) _resourceIdToNodeId.get(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString());
			// A resource already shown is updated in place. Otherwise it is new and goes under its
			// folder's node.
			if (nodeId != null) {

				ResourceNode rn = (ResourceNode) getViewNode(nodeId);
				ResourceInfo oldRi = rn.getResourceInfo();
				_fbHelper.handleResourceInfoChanged(rn, ri, false);

				if (!tempEmptyCmap && isThumbnailShowing(rn, view)) {
					Vector riV = new Vector(1);
					riV.add(ri);
					_fbHelper.startGetThumbnails(riV, view);
				}
				return;
			}

			// look up the parent folder's node
			nodeId = (ObjectId) _folderIdToNodeId.get( ri.getCachedServerId().toString() + ri.getCachedProjectId().toString() );
			
			// The parent folder is not loaded in any view, so there is nothing to update.
			if ( null == nodeId ) {
				return;
			}
			
			ViewNode parent = getViewNode(nodeId);
			if (parent == null) {
				throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
			}

			boolean expanded = true;
			if (parent instanceof FolderNode || parent instanceof PlaceNode) {
				if (parent instanceof FolderNode) {
					expanded = ((FolderNode) parent).isExpanded();
				} else {
					expanded = ((PlaceNode) parent).isExpanded();
				}
				if (!expanded) {
					if (parent.getChildCount() == 0) {
						SortableTreeModel model;

						ViewNode rootNode;
						
						if (view == 1) {
							rootNode = _rootNodeMyView;
							model =_myViewModel;

						} else {
							rootNode = _rootNodePlacesView;
							model =_placesViewModel;  
						}
						LoadingNode ln = new LoadingNode(model);
						
						// invokeAndWait blocks until the insert is done on the event thread, and
						// it throws if called from that thread. A collapsed parent with no
						// children gets only a placeholder node so it can still be expanded; the
						// new child is not added here.
						SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
					}
				}
			}

			if (expanded) {
				ResourceNode vn =
					new ResourceNode(ri, new ObjectId(), nodeId);
				
				this.addViewNode(vn,view);

				if (!tempEmptyCmap && isThumbnailShowing(vn, view)) {
					Vector riV = new Vector(1);
					riV.add(ri);
					_fbHelper.startGetThumbnails(riV, view);
				}
			}

		}

	}

	/**
	 * Returns true only if a window in thumbnail mode has a model for this view whose root is vn
	 * or vn's direct parent. With no windows it returns false.
	 */
	public boolean isThumbnailShowing(ViewNode vn, int view) {
		Iterator wndIt = _folderBrowserWnds.iterator();

		while (wndIt.hasNext()) {
			FolderBrowserWnd wnd = (FolderBrowserWnd) wndIt.next();

			if (wnd.isThumbnailView()) {
				Iterator viewModelsIt = wnd.getViewModels(view).iterator();

				while (viewModelsIt.hasNext()) {
					DefaultTreeModel viewModel = (DefaultTreeModel) viewModelsIt.next();
					ViewNode rootNode = (ViewNode) viewModel.getRoot();
		
					if (rootNode == vn || rootNode.isNodeChild(vn))
						return true;
				}
			}
		}
		return false;
	}

	public void handleCreateFolderRepEvt(BaseEvt evtIn) throws Exception {
		CreateFolderRepEvt evt = (CreateFolderRepEvt) evtIn;

		if (evt._exception != null) {
			return;
		}

		if (evt._resourceInfo != null) {
			ResourceInfo ri = evt._resourceInfo;
			// look up the parent folder's node
			ObjectId nodeId = (ObjectId) _folderIdToNodeId.get( ri.getCachedServerId().toString() + ri.getCachedProjectId().toString() );
			
			if ( null == nodeId ) {
				return;
			}

			ViewNode parent = getViewNode(nodeId);
			if (parent == null) {
				throw new NullPointerException("FBMod::handleCreateFolderRepEvt:parent");
			}

			boolean expanded = true;
			// 1 = "My View", 2 = "Places"
			int view;
			if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				view = 1;
			} else {
				view = 2;
			}
			if (parent instanceof FolderNode || parent instanceof PlaceNode) {
				if (parent instanceof FolderNode) {
					expanded = ((FolderNode) parent).isExpanded();
				} else {
					expanded = ((PlaceNode) parent).isExpanded();
				}
				if (!expanded) {
					
					
					if (parent.getChildCount() == 0) {
						SortableTreeModel model;
						ViewNode rootNode;
							
						if (view == 1) {
							rootNode = _rootNodeMyView;
							model =_myViewModel;

						} else {
							rootNode = _rootNodePlacesView;
							model =_placesViewModel;
						}
						LoadingNode ln = new LoadingNode(model);
						
						// Same placeholder rule as for saves: a collapsed, empty parent gets a
						// LoadingNode and the new folder is not added.
						SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
					}
				}
			}

			
			if (expanded) {
				_localRootResourceInfo.getCachedServerId();
				
				FolderNode fn =
					new FolderNode(
						ri,
						new Vector(), // empty path
						new ObjectId(),
						nodeId);

				addViewNode(fn,view);

				// The new folder is selected only when its parent is expanded, since otherwise no
				// node is made.
				selectNodeInWindow(fn);
			}

		}
	}

	public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt evt) {
		ResourceInfo ri = evt._resourceInfo;
		if (ri != null) {
			ObjectId nodeId =
				(ObjectId) _resourceIdToNodeId.get(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString());
			if (nodeId != null) {

				ViewNode vn = getViewNode(nodeId);
				if (vn != null) {

					_fbHelper.handleResourceInfoChanged(vn, ri);
					
					// Menu items are re-voted only when the changed node is the current selection,
					// so their state follows the new info.
					if ( _selectedNodeInfo != null && vn.getId().equals(_selectedNodeInfo._viewNodeId))
						voteOnMenuItems(vn, _selectedNodeInfo._isLocal);
				}
			}
		}
	}

	private class AddViewNodeThread extends Thread {

		private ViewNode _vn;
		private int _view;

		public AddViewNodeThread(ViewNode vn, int view) {
			_vn = vn;
			_view = view;
		}

		public void run() {
			try {
				// The node is added after five seconds even if the sleep is interrupted.
				sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			addViewNode(_vn, _view);
		}

	}

	public void handleMoveResourceRepEvt(MoveResourceRepEvt evt)
		throws Exception {

		if (evt._exception != null) {
			return;
		}

		boolean isOriginal = false;

		// Move part 1: copy the original thumbnail to the new location first
		isOriginal = copyOriginalThumbnail(evt._serverId, evt._resourceId, evt._resourceInfo);

		ObjectId nodeId =
			(ObjectId) _resourceIdToNodeId.get(evt._serverId.toString()
					+ evt._resourceId.toString());

		ViewNode vn;

		// remove old node
		if (nodeId != null) {
			vn = getViewNode(nodeId);

			ObjectId serverId;

			if (vn != null) {
				if (vn instanceof FolderNode) {
					serverId = ((FolderNode) vn)._resourceInfo.getCachedServerId();
				} else if (vn instanceof ResourceNode) {
					serverId = ((ResourceNode) vn)._resourceInfo.getCachedServerId();
				} else {
					throw new NullPointerException("serverId");
				}

				// The old node is removed from the view of its own server, which can differ from
				// the destination view when the move crosses servers.
				if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
					removeViewNode(nodeId, 1);
				} else {
					removeViewNode(nodeId, 2);
				}

			}
		}

		// add to view (1 = "My View", 2 = "Places")
		int view;

		if (evt._resourceInfo.getCachedServerId().equals(
			_localRootResourceInfo.getCachedServerId())) {
			view = 1;
		} else {
			view = 2;
		}

		// Move part 2: update the node if it is already shown at the new location
		
		nodeId = (ObjectId) _resourceIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString()+evt._resourceInfo.getResourceId().toString());

		if (nodeId != null) {
			vn = getViewNode(nodeId);
			if (vn != null) {
				_fbHelper.handleResourceInfoChanged(vn, evt._resourceInfo, false);
				selectNodeInWindow(vn);
				if (!isOriginal && isThumbnailShowing(vn, view)) {
					Vector riV = new Vector(1);
					riV.add(evt._resourceInfo);
					_fbHelper.startGetThumbnails(riV, view);
				}
				return;
			}
		}

		
		nodeId =(ObjectId) _folderIdToNodeId.get( evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getCachedProjectId().toString() );
		
		if ( null == nodeId ) {
			return;
		}
		ViewNode parent = getViewNode(nodeId);
		
		if (parent == null) {
			throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
		}

		boolean expanded = true;
		SortableTreeModel model;
		ViewNode rootNode;
		if (view == 1) {
			rootNode = _rootNodeMyView;
			model = _myViewModel;
		} else {
			rootNode = _rootNodePlacesView;
			model = _placesViewModel;
		}
		if (parent instanceof FolderNode || parent instanceof PlaceNode) {
			if (parent instanceof FolderNode) {
				expanded = ((FolderNode) parent).isExpanded();
			} else {
				expanded = ((PlaceNode) parent).isExpanded();
			}
			if (!expanded) {
				if (parent.getChildCount() == 0) {
					LoadingNode ln = new LoadingNode(model);
					
					// A collapsed parent never gets the moved node. At most it gets a placeholder,
					// and the method stops.
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
				}
				return;
			}
		}
		
		// remove a sibling with the same name and type
		Enumeration children = parent.children();
		
		while (children.hasMoreElements()) {
			vn = (ViewNode) children.nextElement();
			ResourceInfo ri = null;
			
			if ( vn instanceof ResourceNode ) {
				ri = ((ResourceNode) vn).getResourceInfo();
				
			}
			else {
				ri = ((FolderNode) vn).getResourceInfo();	
			}
			if (ri.getResourceName().equals(evt._resourceInfo.getResourceName()) && ri.getResourceMIMETypeRef().equals(evt._resourceInfo.getResourceMIMETypeRef())) {
				removeViewNode(vn.getId(),view);
				break;
			}
		}	
		
		if ( evt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
			
			vn = new FolderNode(evt._resourceInfo,new Vector(),  new ObjectId(), nodeId);
			
			// A project with nonzero size gets a placeholder child so it shows as expandable
			// before loading.
			if ( evt._resourceInfo.getResourceSize()>0 ) {
				vn.add(new LoadingNode(model));				
			}
			
		}
		else {
			MoveResourceEvt originalModEvt = (MoveResourceEvt) evt.getOriginatingEvt();
			
			vn = new ResourceNode(evt._resourceInfo,new ObjectId(), nodeId);
		}
			
		addViewNode(vn, view);
		
		selectNodeInWindow(vn);	
		if (!isOriginal && isThumbnailShowing(vn, view)) {
			Vector newThumb = new Vector(1);

			newThumb.add(evt._resourceInfo);
			_fbHelper.startGetThumbnails(newThumb, view);
		}
	}
}
