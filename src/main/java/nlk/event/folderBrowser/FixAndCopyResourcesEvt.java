package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks the folder browser to copy maps and shortcuts (ResourceInfo -> name of the destination
 * folder under _dstFolderId) into a place, and to fix the references among the copies: _idMap
 * gets old resource id -> new resource id. _pr is the CoreProgressDialog to report on;
 * _origSaveEvts the SaveResourceEvts the maps came from, by resource reference; _foldersToFix
 * the ResourceInfos of copied folders whose links are to be fixed. Answered by
 * FixAndCopyResourcesRepEvt.
 */
public class FixAndCopyResourcesEvt extends ModuleEvt {
	/**
	 * The tables and the vector start empty, so the asker fills them in place.
	 */
	public Hashtable _cmapsToCopy = new Hashtable();
	public Hashtable _shortcutsToCopy = new Hashtable();
	public Hashtable _idMap = new Hashtable();
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;
	/**
	 * Typed Object, so the compiler does not check that it is a CoreProgressDialog.
	 */
	public Object _pr;
	public Hashtable _origSaveEvts = new Hashtable();
	public Vector _foldersToFix = new Vector();

	public FixAndCopyResourcesEvt() {
	}

	public FixAndCopyResourcesEvt(Module module) {
		super(module);
	}
}
