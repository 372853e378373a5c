package nlk.resio;

import java.util.Hashtable;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Replaces the content of a resource of the local place: begin with the resource's info, write
 * its part, and the content file is replaced in one step when done. A resource here is one
 * content file, so the last part written is its content.
 */
public class WriteManager {
	/**
	 * @param isNew not used: the resource's id tells whether the place holds it already
	 */
	public static WriteToken beginWritingResource(ResourceInfo resourceInfo, Boolean isNew) {
		return new WriteToken(resourceInfo);
	}

	/**
	 * @param partName not used (a resource here has one part)
	 * @param mimeType not used (the resource's info holds its type)
	 */
	public static void writePart(WriteToken token, String partName, String mimeType, byte[] data) {
		// Each call replaces the bytes, so only the last part written is saved.
		token._content = data;
	}

	/**
	 * Saves the resource with the content written, in the folder and place its info names.
	 * @param properties not used
	 */
	public static void doneReplacingResource(WriteToken token, Hashtable properties)
			throws ResioXcp {
		ResourceInfo info = token._resourceInfo;
		// The info's cached server and project ids choose the place and folder. Null content, when
		// writePart was never called, stores the info only.
		PrivServer.getPlace(info.getCachedServerId()).saveResource(info.getCachedProjectId(), info,
				token._content);
	}
}
