package nlk.indexer;

import java.util.Base64;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;

/**
 * A resource found in an index. The index server sends it over its query socket, so the search view
 * reads the same class. Further indexed values come in the text, as "Text&lt;key:value&gt;" or
 * "&lt;key&gt;value&lt;/key&gt;" (server, url, shorturl, targetMimeType, otherinfo, targetotherinfo,
 * thumbnail as Base64).
 */
public class ResourceSearchResult extends SearchResult {
	/**
	 * Fixed, as the index server and the search view must read the same serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _desc;
	private MIMEType _mimeType;
	private String _sid;
	private String _pid;
	private String _rid;
	private String _text;

	/** @param score and thumbnail are not kept: the views read the thumbnail from the text */
	public ResourceSearchResult(String name, String desc, MIMEType mimeType, String sid, String pid,
			String rid, Float score, ImageIcon thumbnail, String text) {
		_name = name;
		_desc = desc;
		_mimeType = mimeType;
		_sid = sid;
		_pid = pid;
		_rid = rid;
		_text = text;
	}

	/** An error in place of the hits: the key names it, the type is the unknown one the views skip. */
	public static ResourceSearchResult createErrorResult(String key, String descKey) throws InvalidParameterXcp {
		// A null rid marks this result as an error; ResultTableModel then shows the desc key
		// translated.
		return new ResourceSearchResult(key, descKey, new MIMEType(null), null, null, null, null, null, null);
	}

	public String getName() {
		return _name;
	}

	public String getDesc() {
		return _desc;
	}

	public MIMEType getMIMEType() {
		return _mimeType;
	}

	public String getSid() {
		return _sid;
	}

	public String getPid() {
		return _pid;
	}

	public String getRid() {
		return _rid;
	}

	/** @return the indexed value of the key, or null when the text has none */
	public String getIndexedData(String key) {
		if (_text == null)
			return null;
		int start = _text.indexOf("Text<" + key + ":");
		if (start >= 0) {
			// Skips "Text<", the key and the colon: key "url" found at 0 puts the value at 9.
			start += key.length() + 6;
			return _text.substring(start, _text.indexOf('>', start));
		}
		start = _text.indexOf("<" + key + ">");
		if (start < 0)
			return null;
		// Skips the key and its two brackets; the value ends at the matching closing tag.
		start += key.length() + 2;
		return _text.substring(start, _text.indexOf("</" + key + ">", start));
	}

	public byte[] getThumbnailBytes() {
		String thumbnail = getIndexedData("thumbnail");
		// The MIME decoder ignores line breaks within the Base64 text.
		return (thumbnail == null) ? null : Base64.getMimeDecoder().decode(thumbnail);
	}
}
