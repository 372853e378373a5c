package nlk.indexer;

import java.io.Serializable;

import nlk.base.MIMEType;

/** A hit of a search, as the search views show it. */
public abstract class SearchResult implements Serializable {
	/**
	 * Fixed so that a result sent by the index server reads back.
	 */
	private static final long serialVersionUID = 1L;

	public abstract String getName();

	public abstract MIMEType getMIMEType();
}
