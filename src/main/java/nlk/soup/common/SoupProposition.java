package nlk.soup.common;

import java.io.Serializable;

/**
 * The text of a claim, as published from a concept map. Two propositions are equal when their
 * texts are, so a soup's claims are keyed by them.
 */
public class SoupProposition implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Must not be null: equals, hashCode and toString all use it.
	 */
	private final String _text;

	public SoupProposition(String text) {
		_text = text;
	}

	public boolean equals(Object obj) {
		return (obj instanceof SoupProposition) && _text.equals(((SoupProposition) obj)._text);
	}

	/**
	 * Equal texts give equal hash codes, as a hash table keyed by propositions needs.
	 */
	public int hashCode() {
		return _text.hashCode();
	}

	public String toString() {
		return _text;
	}
}
