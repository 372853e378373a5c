/*
 * Holds one web search hit as given. ResultTableModel shows its name and description in one cell,
 * its type, and its address in the place column.
 */
package nlk.indexer;

import nlk.base.MIMEType;

/** A page found by a web search. */
public class WebSearchResult extends SearchResult {
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _desc;
	private String _url;
	private MIMEType _mimeType;

	public WebSearchResult(String name, String desc, String url, MIMEType mimeType) {
		_name = name;
		_desc = desc;
		_url = url;
		_mimeType = mimeType;
	}

	public String getName() {
		return _name;
	}

	public String getDesc() {
		return _desc;
	}

	public String getUrl() {
		return _url;
	}

	public MIMEType getMIMEType() {
		return _mimeType;
	}
}
