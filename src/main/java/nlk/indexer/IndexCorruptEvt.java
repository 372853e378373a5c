package nlk.indexer;

/** Thrown when a directory holds no usable index. */
public class IndexCorruptEvt extends Exception {
	/**
	 * This is checked, so callers of gatherStatistics must handle it.
	 */
	public IndexCorruptEvt(String msg) {
		super(msg);
	}
}
