package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/**
 * A resource type, written "major/minor", such as "x-cmap/x-cmap" or "text/x-url". The program
 * compares the major type ("x-cmap", "x-nlk-project", "x-nlk-alias") and the full string.
 */
public class MIMEType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _majorType;
	private final String _minorType;

	public MIMEType(String majorType, String minorType) {
		// This constructor takes its parts as they are and does not check them.
		_majorType = majorType;
		_minorType = minorType;
	}

	/**
	 * Parses "major/minor". Null stands for the unknown type "x-unknown/x-unknown", which the
	 * search views skip.
	 * @throws InvalidParameterXcp when the text has no major or no minor part
	 */
	public MIMEType(String mimeType) throws InvalidParameterXcp {
		if (mimeType == null) {
			mimeType = "x-unknown/x-unknown";
		}
		int slash = mimeType.indexOf('/');
		// A slash at 0 or missing (-1) means no major part, as in "/plain"; a slash at the end
		// means no minor part, as in "text/".
		if (slash <= 0 || slash == mimeType.length() - 1) {
			throw new InvalidParameterXcp("Not a MIME type: " + mimeType);
		}
		_majorType = mimeType.substring(0, slash);
		_minorType = mimeType.substring(slash + 1);
	}

	public String getMajorType() {
		return _majorType;
	}

	public boolean equals(Object obj) {
		// Equal by the full "major/minor" string; hashCode uses the same string, so the two stay
		// consistent.
		return (obj instanceof MIMEType) && toString().equals(obj.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return _majorType + "/" + _minorType;
	}
}
