package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ExtHashtable;

/**
 * The content of a soup: its published claims (PublishedSoupClaim), keyed by SoupProposition.
 */
public class SoupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys are SoupProposition objects, whose equality goes by text, so any proposition with the
	 * same text finds the claim.
	 */
	private final ExtHashtable _publishedSoupClaims = new ExtHashtable();

	public ExtHashtable getPublishedSoupClaims() {
		return _publishedSoupClaims;
	}

	/**
	 * @return the claim, or null when the soup has none for the proposition
	 */
	public PublishedSoupClaim getPublishedSoupClaim(SoupProposition proposition) {
		return (PublishedSoupClaim) _publishedSoupClaims.get(proposition);
	}
}
