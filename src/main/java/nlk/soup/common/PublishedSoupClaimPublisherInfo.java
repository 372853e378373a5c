package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * One publisher of a claim: the user, the concept map published from and the proposition as
 * that map words it.
 */
public class PublishedSoupClaimPublisherInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * May word the claim differently from the claim's own proposition.
	 */
	private final SoupProposition _proposition;
	private final SoupUserPublicInfo _soupUserPublicInfo;
	/**
	 * Compared with equals in PublishedSoupClaim.getProposition, so it must not be null.
	 */
	private final ObjectId _cmapResId;

	public PublishedSoupClaimPublisherInfo(SoupProposition proposition,
			SoupUserPublicInfo soupUserPublicInfo, ObjectId cmapResId) {
		_proposition = proposition;
		_soupUserPublicInfo = soupUserPublicInfo;
		_cmapResId = cmapResId;
	}

	public SoupProposition getProposition() {
		return _proposition;
	}

	public SoupUserPublicInfo getSoupUserPublicInfo() {
		return _soupUserPublicInfo;
	}

	public ObjectId getCmapResId() {
		return _cmapResId;
	}
}
