package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupInfo;

/**
 * A knowledge soup: the claims users publish from their concept maps. It is stored as a resource
 * of type x-soup/x-storable whose content is the Java-serialized Soup.
 */
public class Soup extends Resource {
	private static final long serialVersionUID = 1L;

	public static final MIMEType MIME_TYPE = new MIMEType("x-soup", "x-storable");

	private final SoupInfo _soupInfo = new SoupInfo();

	/**
	 * An empty soup named name, whose info carries its resource id.
	 */
	public Soup(String name) {
		// 0, since Soup keeps no transient fields to restore.
		super(0);
		_resourceInfo = new ResourceInfo(name, null, null, null, MIME_TYPE);
		// The info has its own new id; this ties it to the soup's resource id.
		_resourceInfo.setNewResourceId(getId());
	}

	public SoupInfo getSoupInfo() {
		return _soupInfo;
	}

	/**
	 * The claims (PublishedSoupClaim) that the user, the id compared ignoring case, publishes.
	 */
	public Vector getClaimsByUserId(String userid) {
		Vector claims = new Vector();
		for (Enumeration e = _soupInfo.getPublishedSoupClaims().elements(); e.hasMoreElements(); ) {
			PublishedSoupClaim claim = (PublishedSoupClaim) e.nextElement();
			Vector publishers = claim.getClaimPublishers();
			for (int i = 0; i < publishers.size(); i++) {
				if (((PublishedSoupClaimPublisherInfo) publishers.elementAt(i))
						.getSoupUserPublicInfo().getUserid().equalsIgnoreCase(userid)) {
					claims.add(claim);
					// Stops at the first matching publisher, so each claim is added at most once
					// even when the user published it several times.
					break;
				}
			}
		}
		return claims;
	}

	/**
	 * The stored content of this soup.
	 */
	public byte[] getBytes() throws ResioXcp {
		return PrivServer.toBytes(this);
	}
}
