package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * One claim of a soup, with all its publishers (PublishedSoupClaimPublisherInfo).
 */
public class PublishedSoupClaim implements Serializable {
	private static final long serialVersionUID = 1L;

	private final SoupProposition _proposition;
	/**
	 * Holds PublishedSoupClaimPublisherInfo objects; getClaimPublishers hands out this list
	 * itself, so publishers are added through it.
	 */
	private final Vector _claimPublishers = new Vector();

	public PublishedSoupClaim(SoupProposition proposition) {
		_proposition = proposition;
	}

	public Vector getClaimPublishers() {
		return _claimPublishers;
	}

	/**
	 * The proposition as the concept map cmapResId publishes it; the claim's own when no
	 * publisher published it from that map.
	 */
	public SoupProposition getProposition(ObjectId cmapResId) {
		// When several publishers published from the same map, the first one in the list wins.
		for (int i = 0; i < _claimPublishers.size(); i++) {
			PublishedSoupClaimPublisherInfo publisher =
				(PublishedSoupClaimPublisherInfo) _claimPublishers.elementAt(i);
			// Every publisher in the list needs a non-null map id, since equals is called on it.
			if (publisher.getCmapResId().equals(cmapResId))
				return publisher.getProposition();
		}
		return _proposition;
	}
}
