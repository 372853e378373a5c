package us.ihmc.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the maker's outside Base64 helper, which is not part of this project: the one
 * conversion the index server calls, handed on to java.util.Base64 (line breaks allowed).
 */
public class Base64Transcoders {
	public static byte[] convertB64StringToByteArray(String b64) throws IOException, Base64FormatException {
		try {
			return Base64.getMimeDecoder().decode(b64);
		}
		catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage());
		}
	}
}
