package us.ihmc.util;

/**
 * Stand-in for the maker's outside exception: thrown by Base64Transcoders on text that is not Base64.
 */
public class Base64FormatException extends Exception {
	public Base64FormatException(String msg) {
		super(msg);
	}
}
