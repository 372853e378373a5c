package nlk.indexer.search;

import java.util.Vector;

/**
 * Stand-in for the web search service (a place of service type "wsServerV2"), which needs the
 * internet: it finds nothing.
 */
public class WebSearch {
	/**
	 * @return the WebSearchResults of the query: none
	 */
	public static Vector search(String query, String searchType) {
		return new Vector();
	}
}
