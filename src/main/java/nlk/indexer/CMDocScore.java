package nlk.indexer;

import org.apache.lucene.document.Document;

/** The score of a hit, for the document and query set by reset. */
public class CMDocScore {
	/**
	 * Nothing is kept, so score ignores which document and query were set.
	 */
	public void reset(Document doc, String query) {
	}

	/** Nothing in a document changes its Lucene score: it stands as it is. */
	public float score(float luceneScore) {
		return luceneScore;
	}
}
