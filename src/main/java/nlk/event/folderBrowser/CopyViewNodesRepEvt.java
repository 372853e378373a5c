package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Set;

/**
 * Answers CopyViewNodesEvt: the nodes that were copied or moved, or the exception.
 */
public class CopyViewNodesRepEvt extends ModuleEvt {
	public Set _processedNodes;
	public Exception _xcp;

	public CopyViewNodesRepEvt() {
	}

	/**
	 * With these constructors, only one of _processedNodes and _xcp is set and the other stays
	 * null.
	 */
	public CopyViewNodesRepEvt(Module module, Set processedNodes) {
		super(module);
		_processedNodes = processedNodes;
	}

	public CopyViewNodesRepEvt(Module module, Exception xcp) {
		super(module);
		_xcp = xcp;
	}
}
