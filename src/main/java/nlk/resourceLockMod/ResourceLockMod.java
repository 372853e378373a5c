package nlk.resourceLockMod;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.event.resourceLockMod.CreateAndLockResourceEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceLockMod.UnlockResourceRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * Handles locking of resources for multiple modules.
 * This module uses a cached Hashtable of lock info objects
 * keyed by strings containing the server ID and resource ID.
 * We cache multiple locks on the same resource in order
 * to share locks when the same user is locking the same resource
 * in multiple modules.
 */
public class ResourceLockMod implements Module {
	// Core data
	protected Core _core;
	
	//-----------------------------------------------
	// Implementation of the Module interface.
	//-----------------------------------------------
	
	/**
	 * Called by the core to initialize this module.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
	} // end initialize()

	/**
	 * Returns the name of this module.
	 */
	public String getName() {
		return "Resource Lock Module";
	} // end getName()
	
	/**
	 * Returns the version of this module.
	 */
	public String getVersion() {
		String ver = "$Revision: 1.8 $";
		// Index 11 skips the "$Revision: " prefix and length()-2 drops the trailing " $", so
		// "$Revision: 1.8 $" yields "1.8"; the string must keep exactly that prefix and suffix.
		return ver.substring(11,ver.length()-2);
	} // end getVersion()

	/**
	 * Returns the description of this module.
	 */
	public String getDescription() {
		return "Handles locking of resources for multiple modules";
	} // end getDescription()

	/**
	 * Returns the email address of the author of this module.
	 */
	public String getAuthorAddress() {
		return "maintainer@mail.example";
	} // end getAuthorAddress()

	/**
	 * Registers the data source types that this module uses.
	 */
	public void registerDSTypes() throws Exception {
	} // end registerDSTypes()

	/**
	 * Registers any menu popups.
	 */
	public void registerPopupTypes() throws Exception {
	} // end registerPopupTypes()

	/**
	 * Add menus for this module to the main menu.
	 */
	public void addMenus() throws Exception {
	} // end addMenus()

	/**
	 * Add event handlers for this module to the core.
	 */
	public void addEvtHandlers() throws Exception {
		int iPriority = 6;
		// The handler names are passed as strings, so they must match the public method names
		// below exactly.
		_core.registerForModuleEvt(this, new CreateAndLockResourceEvt(),
			this, "hndlCreateAndLockResourceEvt", iPriority);
		_core.registerForModuleEvt(this, new LockResourceEvt(),
			this, "hndlLockResourceEvt", iPriority);
		_core.registerForModuleEvt(this, new UnlockResourceEvt(),
			this, "hndlUnlockResourceEvt", iPriority);
		// Reply events from other modules are watched so the cache stays in step with locks
		// released or transferred outside this module.
		_core.registerForModuleEvt(this, new ReleaseResourceLockRepEvt(),
			this, "hndlReleaseResourceLockRepEvt", iPriority);
		_core.registerForModuleEvt(this, new TransferResourceLockRepEvt(),
			this, "hndlTransferResourceLockRepEvt", iPriority);
	} // end addEvtHandlers()

	/**
	 * Add all data source instances for this module to the datasource manager.
	 */
	public void addDSInstances() throws Exception {
	} // end addDSInstances()

	/**
	 * Gets all loaded modules from the Core.
	 * This method is called after all modules have added
	 * their event handlers, so you can use the final
	 * references to the modules to register with them.
	 */
	public void getFromCore() throws Exception {
	} // end getFromCore()

	/**
	 * Called after all modules are initialized.
	 */
	public void initCompleted() {
	} // end initCompleted()
	
	/**
	 * Call if any clean-up needs to be done before shutdown.
	 * Returns true if it's OK to terminate or false if it's not.
	 */
	public boolean okToTerminate() {
		return true;
	} // end okToTerminate()
		
	/**
	 * Called after all modules return true to the okToTerminate()
	 * inquiry, but before events are shut off and before finalCleanup()
	 * is called, so you can still broadcast or process events in this
	 * call should the need arise.
	 */
	public void preliminaryCleanup() throws Exception {
	} // end preliminaryCleanup()

	/**
	 * Clean up resources owned by this module here.
	 */
	public void finalCleanup() {
	} // end finalCleanup()

	//-----------------------------------------------
	// Implementation
	//-----------------------------------------------
	
	protected Module _thisMod = this;
	
	// Data
	
	// Lock information hashed by a string consisting of
	// <server id> + "|" + <resource id>
	protected Hashtable _htLocks = new Hashtable(11);
	
/**
 * One cache entry per server/resource pair; _iNumLocks counts the lock requests sharing it and
 * starts at 1 for the request that created the entry (see putResourceLockInfo).
 */
public class ResourceLockInfo {
	public ObjectId _svrId;
	public ObjectId _resId;
	public LockInfo _lockInfo;
	public LockToken _lockToken;
	public int _iNumLocks = 1;
} // end class ResourceLockInfo

/**
 * A cached lock is shared by bumping its count, without contacting the resource manager; one
 * transferred away is asked for again. A reply is always sent, even on failure.
 */
public void hndlCreateAndLockResourceEvt(CreateAndLockResourceEvt oEvt) {
	CreateAndLockResourceRepEvt crlrEvtRep
		= new CreateAndLockResourceRepEvt(_thisMod);
	
	// See if we already have this resource locked
	ResourceLockInfo rli = getResourceLockInfo(
		oEvt._serverId, oEvt._resourceInfo.getResourceId());
	
	if (rli == null || rli._lockToken == null) {
		// Create the resource and take out a lock
		CreateResourceAndGetLockEvt crlEvt
			= new CreateResourceAndGetLockEvt(_thisMod, oEvt._serverId,
				oEvt._folderId, oEvt._resourceInfo, "guest", "guest",
				oEvt._progressReporter);
		if (oEvt._aclXcpHelper != null)
			crlEvt.putTrans("acl.xcp.helper", oEvt._aclXcpHelper);
		
		try {
			EventSynchronizer esCreateResourceAndGetLock
				= new EventSynchronizer(_core, this,
					crlEvt, new CreateResourceAndGetLockRepEvt(),
					-1, 1);
			esCreateResourceAndGetLock.go(0L, 17);
			CreateResourceAndGetLockRepEvt crlRepEvt
				= (CreateResourceAndGetLockRepEvt)esCreateResourceAndGetLock.getReplyEvent();
			
			crlrEvtRep._exception = crlRepEvt._exception;
			crlrEvtRep._lockInfo = crlRepEvt._lockInfo;
			crlrEvtRep._lockToken = crlRepEvt._lockToken;
			
			// Only a successful create is cached, so a failure leaves no entry and the next
			// request tries again.
			if (crlrEvtRep._exception == null) {
				putResourceLockInfo(oEvt._serverId, oEvt._resourceInfo.getResourceId(),
					crlRepEvt._lockInfo, crlRepEvt._lockToken);
			}
		}
		catch (Exception exc) {
			// Any failure while waiting for the reply becomes a ResioXcp with code -1 in the reply
			// instead of propagating.
			crlrEvtRep._exception = new ResioXcp(-1, exc.getMessage());
		}
	}
	else {
		// Already have a lock
		rli._iNumLocks++;
		
		// Update the reply event
		crlrEvtRep._lockInfo = rli._lockInfo;
		crlrEvtRep._lockToken = rli._lockToken;
	}
	
	oEvt.reply(crlrEvtRep);
} // end hndlCreateAndLockResourceEvt()

/**
 * The cached lock is reused whatever _lockType this request asks for; one transferred away is
 * asked for again.
 */
public void hndlLockResourceEvt(LockResourceEvt oEvt) {
	LockResourceRepEvt lrRepEvt
		= new LockResourceRepEvt(_thisMod);
	
	// See if we already have this resource locked
	ResourceLockInfo rli = getResourceLockInfo(
		oEvt._serverId, oEvt._resourceId);
	
	if (rli == null || rli._lockToken == null) {
		// Take out a lock on the resource
		GetResourceLockEvt grlEvt
			= new GetResourceLockEvt(_thisMod, oEvt._serverId,
				oEvt._folderId, oEvt._resourceId, "guest", "guest",
				oEvt._lockType, oEvt._progressReporter);
		if (oEvt._aclXcpHelper != null)
			grlEvt.putTrans("acl.xcp.helper", oEvt._aclXcpHelper);
		
		try {
			EventSynchronizer esGetResourceLock
				= new EventSynchronizer(_core, this, grlEvt,
					new GetResourceLockRepEvt(), -1, 1);
			esGetResourceLock.go(0L, 17);
			GetResourceLockRepEvt grlRepEvt
				= (GetResourceLockRepEvt)esGetResourceLock.getReplyEvent();
			
			lrRepEvt._exception = grlRepEvt._exception;
			lrRepEvt._lockInfo = grlRepEvt._lockInfo;
			lrRepEvt._lockToken = grlRepEvt._lockToken;
			
			if (lrRepEvt._exception == null) {
				putResourceLockInfo(oEvt._serverId, oEvt._resourceId,
					grlRepEvt._lockInfo, grlRepEvt._lockToken);
			}
		}
		catch (Exception exc) {
			lrRepEvt._exception = new ResioXcp(-1, exc.getMessage());
		}
	}
	else {
		// Already have a lock
		rli._iNumLocks++;
		
		// Update the reply event
		lrRepEvt._lockInfo = rli._lockInfo;
		lrRepEvt._lockToken = rli._lockToken;
	}
	
	oEvt.reply(lrRepEvt);
} // end hndlLockResourceEvt()

/**
 * Only the last holder releases the lock on the resource manager; earlier unlocks just decrement
 * the count. With no cache entry the reply carries no exception.
 */
public void hndlUnlockResourceEvt(UnlockResourceEvt oEvt) {
	UnlockResourceRepEvt urRepEvt
		= new UnlockResourceRepEvt(_thisMod);
	
	// See if we already have this resource locked
	ResourceLockInfo rli = getResourceLockInfo(
		oEvt._serverId, oEvt._resourceId);
	
	if (rli != null) {
		if (rli._iNumLocks <= 1) {
			// The token is null once the lock was transferred away, and then there is nothing to
			// release.
			if (rli._lockToken != null) {
				// Remove the lock on the resource manager
				ReleaseResourceLockEvt rrlEvt
					= new ReleaseResourceLockEvt(_thisMod, rli._lockToken, null);
				
				try {
					EventSynchronizer esReleaseResourceLock
						= new EventSynchronizer(_core, this,
							rrlEvt, new ReleaseResourceLockRepEvt(), -1, 1);
					esReleaseResourceLock.go(0L, 17);
					ReleaseResourceLockRepEvt rrlRepEvt
						= (ReleaseResourceLockRepEvt)esReleaseResourceLock.getReplyEvent();
					
					// The cache entry is removed below even when the release reports an exception.
					urRepEvt._exception = rrlRepEvt._exception;
				}
				catch (Exception exc) {
					urRepEvt._exception = new ResioXcp(-1, exc.getMessage());
				}
			}
			
			// Remove from cache
			removeResourceLockInfo(oEvt._serverId, oEvt._resourceId);
		}
		else {
			// Decrement the lock count
			rli._iNumLocks--;
		}
	}
	
	oEvt.reply(urRepEvt);
} // end hndlUnlockResourceEvt()

public void hndlReleaseResourceLockRepEvt(ReleaseResourceLockRepEvt oEvt) {
	// Releases sent by this module come from hndlUnlockResourceEvt, which has already removed the
	// entry.
	if (oEvt.getOriginatingModule() == _thisMod)
		return;
	
	// A release by another module drops the whole entry, whatever its lock count.
	if (oEvt._exception == null && oEvt._lockToken != null) {
		// Lock was released, so remove from cache
		removeResourceLockInfo(
			oEvt._lockToken.getServerId(), oEvt._lockToken.getResourceId());
	}
} // end hndlReleaseResourceLockRepEvt()

/**
 * The entry and its count are kept, but the lock info and token are cleared so a later final
 * unlock does not release a lock that was transferred away.
 */
public void hndlTransferResourceLockRepEvt(TransferResourceLockRepEvt oEvt) {
	if (oEvt._exception != null)
		return;
	
	// The originating event is assumed to be a TransferResourceLockEvt; anything else throws
	// ClassCastException.
	TransferResourceLockEvt trlEvtOrig
		= (TransferResourceLockEvt)oEvt.getOriginatingEvt();
	
	if (trlEvtOrig != null && trlEvtOrig._lockToken != null) {
		ResourceLockInfo rli = getResourceLockInfo(
			trlEvtOrig._lockToken.getServerId(), trlEvtOrig._lockToken.getResourceId());
		if (rli == null)
			return;
		
		rli._lockInfo = null;
		rli._lockToken = null;
	}
} // end hndlTransferResourceLockRepEvt()

/**
 * Returns null for a null id or an uncached pair. The printing below only logs timestamps from the
 * token's lock info and does not affect the result.
 */
protected ResourceLockInfo getResourceLockInfo(ObjectId svrId,
	ObjectId resId) {
	String sLOGPREFIX = "RLM::getResourceLockInfo: ";
	
	// Validate input
	if (svrId == null || resId == null)
		return null;
	
	// The key must be built the same way as in putResourceLockInfo and removeResourceLockInfo.
	ResourceLockInfo rli
		= (ResourceLockInfo)_htLocks.get(
			svrId.toString() + "|" + resId.toString());

	if (rli != null)
	{
		LockToken lt = rli._lockToken;
		if (lt != null)
		{
			LockInfo li = lt.getLockInfo();
			if (li != null)
			{
				ResourceInfo ri = li.getResourceInfo();
				System.out.println(sLOGPREFIX + "Modified == " + ri.getTimeResourceModifiedRef() +
					" == " + CMapViewerMod._dateFormatter.format(ri.getTimeResourceModifiedRef()));
				System.out.println(sLOGPREFIX + "Added    == " + ri.getTimeResourceAddedRef() +
					" == " + CMapViewerMod._dateFormatter.format(ri.getTimeResourceAddedRef()));
			}
			else
				System.out.println(sLOGPREFIX + "lockInfo == null");
		}
		else
			System.out.println(sLOGPREFIX + "lockToken == null");
	}
	else
		System.out.println(sLOGPREFIX + "rli == null");
	return rli;
} // end getResourceLockInfo()

/**
 * Replaces any existing entry, whose lock was transferred away, and adds its count to the new
 * one's, so its holders' unlocks still count down to the last one.
 */
protected void putResourceLockInfo(ObjectId svrId,
	ObjectId resId, LockInfo lockInfo,
	LockToken lockToken) {
	// Validate input
	if (svrId == null || resId == null)
		return;
	
	// Add new one
	ResourceLockInfo rli = new ResourceLockInfo();
	rli._svrId = svrId;
	rli._resId = resId;
	rli._lockInfo = lockInfo;
	rli._lockToken = lockToken;
	
	ResourceLockInfo rliOld = (ResourceLockInfo)_htLocks.put(
		svrId.toString() + "|" + resId.toString(), rli);
	if (rliOld != null)
		rli._iNumLocks += rliOld._iNumLocks;
} // end putResourceLockInfo()

/**
 * Unlike get and put there is no null check, so both ids must be non-null.
 */
protected void removeResourceLockInfo(ObjectId svrId,
	ObjectId resId) {
	_htLocks.remove(
		svrId.toString() + "|" + resId.toString());
} // end removeResourceLockInfo()

} // end ResourceLockMod class
