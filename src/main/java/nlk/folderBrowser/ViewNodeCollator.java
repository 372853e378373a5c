package nlk.folderBrowser;

import java.text.CollationKey;
import java.text.Collator;

/**
 * Orders view nodes as the trees list them: a loading placeholder first, then places and
 * folders, then resources, each group by label in the locale's order. Strings compare in the
 * locale's order.
 */
public class ViewNodeCollator extends Collator {
	protected Collator _collator = Collator.getInstance();

	public ViewNodeCollator() {
		// SECONDARY strength makes case differences equal while accents still count, so "Map" and
		// "map" tie.
		_collator.setStrength(Collator.SECONDARY);
	}

	/**
	 * 0 for a loading placeholder, 1 for a place or folder, 2 for anything else.
	 */
	static int rank(Object node) {
		if (node instanceof LoadingNode)
			return 0;
		return (node instanceof FolderNode || node instanceof PlaceNode) ? 1 : 2;
	}

	public int compare(Object a, Object b) {
		if (!(a instanceof ViewNode) || !(b instanceof ViewNode))
			return super.compare(a, b);
		// Ranks run 0 to 2, so the difference cannot overflow. A folder against a resource gives 1
		// - 2 = -1.
		int c = rank(a) - rank(b);
		// String.valueOf turns a null label into "null", so such nodes sort as that word.
		return c != 0 ? c : compare(String.valueOf(((ViewNode)a).getLabel()),
				String.valueOf(((ViewNode)b).getLabel()));
	}

	public int compare(String a, String b) {
		return _collator.compare(a, b);
	}

	public CollationKey getCollationKey(String source) {
		return _collator.getCollationKey(source);
	}

	public int hashCode() {
		return _collator.hashCode();
	}
}
