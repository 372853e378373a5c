package nlk.soup.common;

import java.io.Serializable;

/**
 * What a soup shows of one of its users.
 */
public class SoupUserPublicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The only thing kept of the user is the id.
	 */
	private final String _userid;

	public SoupUserPublicInfo(String userid) {
		_userid = userid;
	}

	public String getUserid() {
		return _userid;
	}
}
