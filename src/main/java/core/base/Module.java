package core.base;

/**
 * A module of the program. The core constructs each module with its public no-arg constructor
 * and calls the methods below phase by phase over all modules (see Core.start and
 * Core.terminate).
 */
public interface Module {
	/**
	 * Phase 0; the core passes itself for the later registration phases.
	 */
	public void initialize(Core core) throws Exception;
	public String getName();
	public String getVersion();
	public String getDescription();
	public String getAuthorAddress();
	public void registerDSTypes() throws Exception;
	public void registerPopupTypes() throws Exception;
	public void addMenus() throws Exception;
	public void addEvtHandlers() throws Exception;
	public void addDSInstances() throws Exception;
	public void getFromCore() throws Exception;
	/**
	 * Phase 7, the last; declares no checked exceptions.
	 */
	public void initCompleted();
	/**
	 * Asked of every module before any cleanup; a single false stops shutdown.
	 */
	public boolean okToTerminate();
	public void preliminaryCleanup() throws Exception;
	public void finalCleanup();
}
