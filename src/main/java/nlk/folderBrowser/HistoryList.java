package nlk.folderBrowser;

import java.util.Comparator;
import java.util.Vector;

/**
 * The resources shown lately, newest first, each once. It is kept in the settings; its listeners
 * are not.
 */
public class HistoryList extends Vector {
	/**
	 * Transient, so it is null after the list is read back from the settings; addListDataListener
	 * creates it on first use.
	 */
	protected transient Vector _listeners;

	/**
	 * Told after each change of the list.
	 */
	public interface ListDataListener {
		public void listDataChanged();
	}

	public HistoryList() {
	}

	public synchronized void addListDataListener(ListDataListener listener) {
		if (_listeners == null)
			_listeners = new Vector();
		_listeners.add(listener);
	}

	/**
	 * Puts the entry first and drops an older entry of the same resource.
	 */
	public void addEntry(HistoryEntry entry) {
		synchronized (this) {
			// Goes backwards so remove(i) never shifts an index not yet visited. Every older entry
			// of the resource goes, not just the first.
			for (int i = size() - 1; i >= 0; i--) {
				if (((HistoryEntry)get(i))._ref.equals(entry._ref))
					remove(i);
			}
			insertElementAt(entry, 0);
		}
		// Listeners are told outside the lock, so they may read or change the list.
		fireChanged();
	}

	protected void fireChanged() {
		Object[] listeners;
		synchronized (this) {
			if (_listeners == null)
				return;
			// A snapshot taken under the lock; listeners added or removed during notification
			// don't disturb this round.
			listeners = _listeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++)
			((ListDataListener)listeners[i]).listDataChanged();
	}

	/**
	 * Orders entries ascending when _ascend is true, else descending.
	 */
	public abstract static class HistoryListComparator implements Comparator {
		public boolean _ascend = true;

		public int compare(Object a, Object b) {
			int c = compareEntries((HistoryEntry)a, (HistoryEntry)b);
			return _ascend ? c : -c;
		}

		protected abstract int compareEntries(HistoryEntry a, HistoryEntry b);
	}

	public static class NameComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry a, HistoryEntry b) {
			// String.valueOf lets a null name sort as "null" instead of throwing.
			return String.valueOf(a._resourceName).compareToIgnoreCase(String.valueOf(b._resourceName));
		}
	}

	/**
	 * Ascending is the newest first.
	 */
	public static class DateComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry a, HistoryEntry b) {
			// Arguments are swapped, so ascending puts the latest access first. Both entries need
			// an access time.
			return b._accessTime.compareTo(a._accessTime);
		}
	}

	public static class LocationComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry a, HistoryEntry b) {
			return a.getPathString().compareToIgnoreCase(b.getPathString());
		}
	}
}
