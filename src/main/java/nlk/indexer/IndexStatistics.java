package nlk.indexer;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.TermEnum;

/**
 * Counts of an index (documents and terms), or the sum of several. A map server and the index server
 * compute the short report of the same index alike; it holds no 'X', which ends it on the wire.
 */
public class IndexStatistics {
	private String _dir;
	private int _docs;
	private int _terms;

	/** @param dir the index directory, or a label for a sum */
	public IndexStatistics(String dir) {
		_dir = dir;
	}

	public void gatherStatistics(boolean print) throws IOException, IndexCorruptEvt {
		// The check comes before open, so a missing index gives IndexCorruptEvt, not IOException.
		if (!IndexReader.indexExists(_dir))
			throw new IndexCorruptEvt("No index in " + _dir);
		IndexReader reader = IndexReader.open(_dir);
		try {
			_docs = reader.numDocs();
			_terms = 0;
			TermEnum terms = reader.terms();
			while (terms.next())
				_terms++;
			terms.close();
		}
		finally {
			reader.close();
		}
		if (print)
			System.out.println(report());
	}

	/**
	 * Terms that both indexes hold count twice. 10 docs and 500 terms plus 5 and 200 give 15 and
	 * 700.
	 */
	public void add(IndexStatistics stats) {
		_docs += stats._docs;
		_terms += stats._terms;
	}

	public String report() {
		return _dir + ": " + _docs + " documents, " + _terms + " terms";
	}

	public String shortReport() {
		// For example "docs=15;terms=700". It holds only lower-case letters, digits, '=' and ';'.
		return "docs=" + _docs + ";terms=" + _terms;
	}
}
