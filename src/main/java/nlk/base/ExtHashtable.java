package nlk.base;

import java.util.Hashtable;

/**
 * A Hashtable stored inside resources, such as an ACL's account manager table.
 */
public class ExtHashtable extends Hashtable {
	/**
	 * Fixed, so that resources holding this table stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
