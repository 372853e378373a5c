package nlk.indexer;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

/** Parses the query text of a search, with "concepts" as the default field. */
public class CMQueryParser {
	/** @return the query, or null when the text is no valid query */
	public Query parse(String query) {
		try {
			// Terms with no field prefix search "concepts", so "river" means concepts:river.
			return new QueryParser("concepts", new CMapAnalyzer()).parse(query);
		}
		catch (ParseException e) {
			// The failure is only printed, and callers must handle null.
			System.out.println("CMQueryParser: " + e.getMessage());
			return null;
		}
	}
}
