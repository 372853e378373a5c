package nlk.SearchTab;

/** Is told by a QueryPanel when the user starts or stops a query. */
public interface QueryPanelListener {
	/**
	 * Called when the user starts a query; stopQuery when the user stops it.
	 */
	void runQuery();

	void stopQuery();
}
