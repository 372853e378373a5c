package nlk.base;

import java.io.Serializable;
import java.text.AttributedCharacterIterator;

/**
 * One text attribute (a java.awt.font.TextAttribute and its value) applied to the characters
 * from _startIndex to _endIndex of a node's label; -99 where an end is not given.
 */
public class LocalStyleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -99 marks an index that was not given, so check for it before using the range.
	 */
	public int _startIndex = -99;
	public int _endIndex = -99;
	public AttributedCharacterIterator.Attribute _attrib;
	public Object _value;
}
