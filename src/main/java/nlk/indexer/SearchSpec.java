package nlk.indexer;

/**
 * What one search looks for and where: the query (Lucene syntax, default field "concepts") for
 * the local index (My Cmaps), for the index servers among the places, and for the web.
 */
public class SearchSpec {
	public String localQuery;
	public String serverQuery;
	public String webQuery;
	/** The kind of web search, such as "Selection Search". */
	public String wsSearchType;
	/**
	 * Search reads each query only when its flag is set, and each flag starts its own source.
	 */
	public boolean searchLocal;
	public boolean searchServer;
	public boolean searchWeb;
	/** True when the queries carry a resource type restriction. */
	public boolean typeRestrictSelected;
}
