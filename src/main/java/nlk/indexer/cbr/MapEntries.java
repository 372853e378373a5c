package nlk.indexer.cbr;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/** The propositions of one map, each a Vector: concept, linking phrase, concept. */
public class MapEntries implements Serializable {
	private static final long serialVersionUID = 1L;

	private Vector _entries;

	public MapEntries(Vector entries) {
		_entries = entries;
	}

	public Iterator getEntryIterator() {
		// Iterates the Vector given to the constructor itself, not a copy.
		return _entries.iterator();
	}
}
