package nlk.IndexServer.index;

/** A full index as a map server sent it: the jar file received. */
public class EncodedIndex {
	private String _jarName;

	/** @param sid the server the jar came from, and messageFile the jar again, are not kept */
	public EncodedIndex(String jarName, String sid, String messageFile) {
		// Only the jar name is kept; the sid and messageFile arguments are dropped here.
		_jarName = jarName;
	}

	public String getJarName() {
		return _jarName;
	}
}
