package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the folder browser to copy or move view nodes (by node id) into the folder of a node, or
 * into the folder _parentRI when _parentId is null; answered by CopyViewNodesRepEvt.
 */
public class CopyViewNodesEvt extends ModuleEvt {
	public Vector _nodeIds;
	public ObjectId _parentId;
	public ResourceInfo _parentRI;
	public boolean _isMove;
	public boolean _copyPerms;

	public CopyViewNodesEvt() {
	}

	/**
	 * Sets _parentId and leaves _parentRI null, so the target is the node's folder. _copyPerms
	 * stays false.
	 */
	public CopyViewNodesEvt(Module module, Vector nodeIds, ObjectId parentNodeId, boolean isMove) {
		super(module);
		_nodeIds = nodeIds;
		_parentId = parentNodeId;
		_isMove = isMove;
	}

	/**
	 * Leaves _parentId null, which makes _parentRI the target folder.
	 */
	public CopyViewNodesEvt(Module module, Vector nodeIds, ResourceInfo parentRI, boolean isMove,
			boolean copyPerms) {
		super(module);
		_nodeIds = nodeIds;
		_parentRI = parentRI;
		_isMove = isMove;
		_copyPerms = copyPerms;
	}
}
