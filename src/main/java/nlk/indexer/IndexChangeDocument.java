package nlk.indexer;

import java.io.Serializable;

import org.apache.lucene.document.Document;

/**
 * One change that a map server sends for its index. Operation "delete" removes the document with the
 * rid of the given one, "macl" replaces the access list, any other ("update") adds the document or
 * replaces the one with its rid.
 */
public class IndexChangeDocument implements Serializable {
	/**
	 * The fixed id keeps older serialized changes readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String _operation;
	private Document _document;
	private MasterACL _macl;

	/**
	 * The values are stored as given, and nothing checks that the operation and its parts agree.
	 */
	public IndexChangeDocument(String operation, Document document, MasterACL macl) {
		_operation = operation;
		_document = document;
		_macl = macl;
	}

	public String getOperation() {
		return _operation;
	}

	public Document getDocument() {
		return _document;
	}

	public MasterACL getMACL() {
		return _macl;
	}
}
