package nlk.indexer;

import java.util.Vector;

import nlk.indexer.search.Search;

/**
 * Runs a search on all the sources its SearchSpec names, as the search view does (Search), and
 * waits for them.
 */
public class CMQuery {
	/**
	 * Puts the hits (SearchResults) in out once every source is done. An interrupt of the calling
	 * thread stops the search, and out then gets nothing.
	 */
	public static void submitAll(SearchSpec spec, Vector out) {
		Search search = new Search(spec);
		search.start();
		try {
			// The calling thread blocks, polling every 100 ms.
			while (!search.isFinished())
				Thread.sleep(100);
			// Hits are added only after every source is done, so out never holds a partial set.
			out.addAll(search.getHits());
		}
		catch (InterruptedException stop) {
			search.stop();
		}
	}
}
