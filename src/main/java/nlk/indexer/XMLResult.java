package nlk.indexer;

/** The XML form of the hits that the index server sends in pages. */
public class XMLResult {
	/**
	 * Takes the same key and description keys as ResourceSearchResult.createErrorResult, in XML.
	 */
	public static String createErrorResult(String key, String descKey) {
		StringBuffer xml = new StringBuffer("<error>");
		element(xml, "key", key);
		element(xml, "desc", descKey);
		return xml.append("</error>").toString();
	}

	/** One hit; hitIndex counts from 0 among totalHits, blockedSoFar the hits withheld before it. */
	public static String toXML(String title, String desc, String mimeType, String targetMimeType,
			String otherInfo, String targetOtherInfo, String author, String creator, String sid,
			String pid, String rid, Float score, String folder, String url, String shorturl,
			String thumbB64, int hitIndex, int totalHits, int blockedSoFar) {
		// The attributes are ints, so they need no escaping.
		StringBuffer xml = new StringBuffer("<result hit=\"" + hitIndex + "\" total=\"" + totalHits
				+ "\" blocked=\"" + blockedSoFar + "\">");
		element(xml, "title", title);
		element(xml, "desc", desc);
		element(xml, "mimeType", mimeType);
		element(xml, "targetMimeType", targetMimeType);
		element(xml, "otherinfo", otherInfo);
		element(xml, "targetotherinfo", targetOtherInfo);
		element(xml, "author", author);
		element(xml, "creator", creator);
		element(xml, "sid", sid);
		element(xml, "pid", pid);
		element(xml, "rid", rid);
		element(xml, "score", (score == null) ? null : score.toString());
		element(xml, "folder", folder);
		element(xml, "url", url);
		element(xml, "shorturl", shorturl);
		element(xml, "thumbnail", thumbB64);
		return xml.append("</result>").toString();
	}

	/** Appends the element, its text escaped; a null value gives none. */
	private static void element(StringBuffer xml, String name, String value) {
		// Readers must take a missing element as null.
		if (value == null)
			return;
		xml.append('<').append(name).append('>');
		// The ampersand is replaced first, so the entities added next are not escaped again:
		// "a<b&c" gives "a&lt;b&amp;c".
		xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		xml.append("</").append(name).append('>');
	}
}
