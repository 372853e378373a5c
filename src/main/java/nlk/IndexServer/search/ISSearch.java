package nlk.IndexServer.search;

/** A search of the index server, which can run on a thread of its own. */
public abstract class ISSearch extends Thread {
	public ISSearch() {
	}

	/**
	 * The name becomes the thread's name, as seen in thread dumps.
	 */
	public ISSearch(String name) {
		super(name);
	}
}
