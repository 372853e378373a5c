package nlk.IndexServer.index;

import java.io.IOException;

import nlk.indexer.IndexChangeDocument;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Similarity;

/** Applies a map server's changes to the index in a directory; documents are known by their rid. */
public class ChangeIndex {
	private String _path;
	private Analyzer _analyzer;
	private Similarity _similarity;
	private IndexWriter _writer;

	public ChangeIndex(String indexPath, Analyzer analyzer, Similarity similarity) {
		_path = indexPath;
		_analyzer = analyzer;
		_similarity = similarity;
	}

	/** Deletes, or adds or replaces, the document of the change; the index is opened the first time. */
	public void handleIndexChangeDocument(IndexChangeDocument change) {
		try {
			if (_writer == null) {
				// false opens the existing index rather than creating one, so the directory must
				// already hold an index.
				_writer = new IndexWriter(_path, _analyzer, false, IndexWriter.MaxFieldLength.UNLIMITED);
				_writer.setSimilarity(_similarity);
			}
			Document doc = change.getDocument();
			// The rid term finds the old copy; updateDocument deletes it and adds the new one, so
			// one document per rid remains.
			Term rid = new Term("rid", doc.get("rid"));
			// Any operation other than "delete" adds or replaces.
			if (change.getOperation().equals("delete"))
				_writer.deleteDocuments(rid);
			else
				_writer.updateDocument(rid, doc);
		}
		catch (IOException e) {
			// A failed change is logged and dropped; the next change is still tried.
			System.out.println("ChangeIndex: could not " + change.getOperation() + " in " + _path + ": " + e);
		}
	}

	public void closeIndex() {
		try {
			// Does nothing when no change ever opened the index.
			if (_writer != null)
				_writer.close();
		}
		catch (IOException e) {
			System.out.println("ChangeIndex: could not close " + _path + ": " + e);
		}
	}
}
