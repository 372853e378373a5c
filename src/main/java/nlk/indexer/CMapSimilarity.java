package nlk.indexer;

import org.apache.lucene.search.DefaultSimilarity;

/** The scoring of concept-map searches: Lucene's default. */
public class CMapSimilarity extends DefaultSimilarity {
}
