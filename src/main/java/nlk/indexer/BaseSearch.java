package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.util.Vector;

import nlk.searchView.SearchPanel;

/**
 * A search user interface: the subclass shows the query, the options the user picked and the
 * progress; BaseSearch turns them into the SearchSpec that CMQuery.submitAll runs, and switches
 * the search state. The subclass fills _results with _rtm.
 */
public abstract class BaseSearch {
	/** The index's marker field of the result types it does not name as the type in lower case. */
	protected static final String[][] TYPE_MARKERS = {{"Concept Map", "cmap"}, {"Movie", "movie"},
			{"Sound", "audio"}, {"Text File", "text"}};

	protected ResultTable _results;
	protected ResultTableModel _rtm;

	/**
	 * @param core the program's core, or null for a panel of its own; the search needs neither it nor module
	 */
	public BaseSearch(Core core, Module module) {
	}

	/**
	 * Switches the search state: true when a search starts, false when it is over.
	 */
	public void startSearch(boolean start) {
		if (start)
			startProgress();
		else
			stopProgress();
	}

	/**
	 * The search of the query where the user asked: the local index (Local), the index servers of
	 * the places (Places) and the web; restricted to the fields and result types picked. A field
	 * is the title, the description or else the text ("concepts"); a type is its marker field
	 * set to "x", as the indexes keep it.
	 */
	public SearchSpec getSearchSpec() {
		// The words are escaped first so that characters the query syntax uses stay literal. The
		// web gets them without the fields and types added below.
		String words = SearchPanel.escapeSpecialCharacters(getQuery().trim());
		String query = words;
		if (isFieldRestricted()) {
			query = "";
			Vector fields = getFieldRestrictions();
			for (int i = 0; i < fields.size(); i++) {
				// Any field name other than Title or Description searches "concepts".
				String field = fields.get(i).equals("Title") ? "title"
						: fields.get(i).equals("Description") ? "desc" : "concepts";
				// With "river" and Title and Description picked, this builds " title:(river)
				// desc:(river)".
				query += " " + field + ":(" + words + ")";
			}
		}
		// This wraps the query as a required clause, e.g. "+(title:(river) desc:(river))", or
		// "+(river)" with no field picked.
		query = "+(" + query.trim() + ")";
		SearchSpec spec = new SearchSpec();
		if (isTypeRestricted()) {
			query += " +(";
			Vector types = getTypeRestrictions();
			for (int i = 0; i < types.size(); i++) {
				// The fallback is the name in lower case without blanks, e.g. "Image" gives
				// "image". A name in TYPE_MARKERS takes its entry, e.g. "Concept Map" gives
				// "cmap".
				String marker = ((String)types.get(i)).toLowerCase().replace(" ", "");
				for (int j = 0; j < TYPE_MARKERS.length; j++) {
					if (TYPE_MARKERS[j][0].equals(types.get(i)))
						marker = TYPE_MARKERS[j][1];
				}
				// With Concept Map and Image picked, the whole query reads "+(river) +( cmap:x
				// image:x)". A hit then needs the words and one of the types.
				query += " " + marker + ":x";
			}
			query += ")";
		}
		spec.searchLocal = searchLocal();
		spec.searchServer = searchPlaces();
		spec.searchWeb = searchWeb();
		spec.localQuery = query;
		// The local index and the index servers get the same query, so their fields and markers
		// must match.
		spec.serverQuery = query;
		spec.webQuery = words;
		return spec;
	}

	//-----------------------------------------------
	// What the user interface shows.
	//-----------------------------------------------

	public abstract String getQuery();

	public abstract boolean searchLocal();

	public abstract boolean searchPlaces();

	public abstract boolean searchWeb();

	public abstract boolean isTypeRestricted();

	/** @return the names of the result types picked */
	public abstract Vector getTypeRestrictions();

	public abstract boolean isFieldRestricted();

	/** @return the names of the fields picked */
	public abstract Vector getFieldRestrictions();

	public abstract void startProgress();

	public abstract void stopProgress();
}
