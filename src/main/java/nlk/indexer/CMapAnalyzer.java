package nlk.indexer;

import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * The analyzer of concept-map text. Indexes are built with it (by the map servers and for the local
 * index) and queries are parsed with it (CMQueryParser), so that their terms meet.
 */
public class CMapAnalyzer extends StandardAnalyzer {
}
