package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreProgressDialog;

import com.sun.security.auth.UserPrincipal;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;

/**
 * Fetches the folders and resources of the places for a module: the local place answers them,
 * and any other place answers that it cannot be reached. The local place needs no credentials.
 */
public class FolderFetcher {
	/**
	 * @param core the core of the module
	 * @param module the module that fetches
	 */
	public FolderFetcher(Core core, Module module) {
	}

	/**
	 * The info of the local place's root folder.
	 */
	public ResourceInfo getLocalInfo() throws ResioXcp {
		return PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID).getRootInfo();
	}

	/**
	 * The infos of what the folder holds.
	 */
	public Vector getChildResourceInfos(ObjectId serverId, ObjectId folderId) throws ResioXcp {
		return PrivServer.getPlace(serverId).getChildResourceInfos(folderId);
	}

	/**
	 * The info of the folder (or resource) and then of each folder above it, up to the place's
	 * root folder.
	 * @param user not used
	 */
	public Vector getParentResourceInfos(ObjectId serverId, Object user, ObjectId folderId)
			throws ResioXcp {
		PrivServer place = PrivServer.getPlace(serverId);
		Vector infos = new Vector();
		// Each info's project id names the folder above it, and the walk ends at the root, whose
		// project id is null. For a file in A under Root the list is [file, A, Root]. An id the
		// place does not hold throws before anything is returned.
		for (ObjectId id = folderId; id != null;
				id = ((ResourceInfo)infos.lastElement()).getCachedProjectId())
			infos.add(place.getResourceInfo(id));
		return infos;
	}

	/**
	 * The path of infos from getParentResourceInfos as text from the top down, as the folder
	 * browser writes a node's path: "Root//A/B/" (the top one is left out when skipTop is true).
	 */
	public static String getRIPathStr(Vector infos, boolean skipTop) {
		StringBuffer path = new StringBuffer();
		// With infos [B, A, Root] and "/" as the separator, top is 2 and the path is "Root//A/B/";
		// with skipTop, top is 1 and the path is "A//B/". An empty list gives "", and so does a
		// single info with skipTop.
		int top = infos.size() - (skipTop ? 2 : 1);
		for (int i = top; i >= 0; i--) {
			path.append(((ResourceInfo)infos.get(i)).getResourceName()).append(File.separator);
			if (i == top)
				path.append(File.separator);
		}
		return path.toString();
	}

	/**
	 * The names of the folders that hold the resource, from its own folder up to the root
	 * folder, led by the resource's name when withName is true. ResioXcp 39 when the place does
	 * not hold it.
	 * @param projectId not used: the resource id tells
	 */
	public Vector getFolderPath(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
			boolean withName) throws ResioXcp {
		Vector infos = getParentResourceInfos(serverId, null, resourceId);
		Vector path = new Vector();
		// Index 0 is the resource itself: [file, A, Root] gives [A, Root], or [file, A, Root] with
		// withName.
		for (int i = withName ? 0 : 1; i < infos.size(); i++)
			path.add(((ResourceInfo)infos.get(i)).getResourceName());
		return path;
	}

	/**
	 * getFolderPath, or null when it fails.
	 */
	public Vector getFolderPathNoXcp(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
			boolean withName) {
		try {
			// Every ResioXcp, a missing resource included, becomes null, so callers cannot tell
			// the failures apart.
			return getFolderPath(serverId, projectId, resourceId, withName);
		}
		catch (ResioXcp xcp) {
			return null;
		}
	}

	/**
	 * @param projectId not used: the resource id tells
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId,
			ObjectId resourceId, String user, String password, Object progressReporter)
			throws ResioXcp {
		return PrivServer.getPlace(serverId).getResourceInfo(resourceId);
	}

	/**
	 * The shortcut that the resource's content holds.
	 */
	public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId,
			ObjectId resourceId) throws ResioXcp, IOException {
		return (AliasResource)PrivServer.getPlace(serverId).getResourceReader(null, resourceId)
				.readResource();
	}

	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId,
			CoreProgressDialog progressDialog) throws ResioXcp {
		return PrivServer.getPlace(serverId).getProjectAclInfo(folderId);
	}

	/**
	 * The user of the account; the local place keeps no accounts and lets every user in.
	 */
	public Principal authenticateUser(ObjectId serverId, String account, String password,
			Object progressReporter) throws ResioXcp {
		// The result is not needed; the call lets the place fail before a user is returned.
		// Neither the account nor the password is checked.
		PrivServer.getPlace(serverId);
		return new UserPrincipal(account);
	}

	/**
	 * Opens the resource in a new window of type "ResWnd" (a ResourceWnd) by the parent window,
	 * a shortcut's target in its place, and a folder in a folder browser window of its own
	 * (NewFolderBrowserWndEvt). A resource window is followed by ResourceWndShownEvt for module,
	 * carrying the failure when the resource cannot be read; returns that failure, or null.
	 * @param name not used: the resource's info names it
	 * @param show whether the window is shown
	 */
	public static Exception openResource(String name, ObjectId serverId, ObjectId projectId,
			ObjectId resourceId, CoreWnd parent, boolean show, Core core, Module module) {
		ResourceWnd wnd = null;
		ResourceInfo info = null;
		Exception failure = null;
		try {
			// One reader serves both the info and the content, here and in the window.
			ResourceReader reader = PrivServer.getPlace(serverId).getResourceReader(null, resourceId);
			info = reader.getResourceInfo();
			String type = info.getResourceMIMETypeRef().getMajorType();
			// Only an alias's content is read here; any other content is left for the window to
			// read.
			AliasResource alias = type.equals("x-nlk-alias") ? (AliasResource)reader.readResource() : null;
			// A shortcut to an external file opens as itself in a resource window. Any other
			// shortcut is followed, and the nested call posts the event and gives the result, so
			// nothing is posted for the shortcut.
			if (alias != null && !alias.isTargetExternalFile())
				return openResource(name, alias.getTargetServerId(), alias.getTargetProjectId(),
						alias.getTargetResourceIdRef(), parent, show, core, module);
			if (type.equals("x-nlk-project")) {
				// A folder opens in a folder browser, and no ResourceWndShownEvt is posted for it.
				core.postModuleEvt(new NewFolderBrowserWndEvt(module, serverId, projectId, resourceId));
				return null;
			}
			wnd = (ResourceWnd)core.createWnd("ResWnd", false);
			wnd.showResource(reader);
			wnd.setLocationRelativeTo(parent);
			wnd.setVisible(show);
		}
		catch (Exception x) {
			failure = x;
			x.printStackTrace();
		}
		// Posted on failure too, with wnd and info still null when the failure came before them; a
		// failed post is only printed and does not change the result.
		try {
			core.postModuleEvt(new ResourceWndShownEvt(module, wnd, info, failure));
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		return failure;
	}
}
