package nlk.base;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/**
 * Reads one stored resource: as a Resource object, as an object or as bytes. A reader may carry
 * secondary readers for the parts stored with the resource, keyed by part name.
 */
public interface ResourceReader {
	ResourceInfo getResourceInfo();

	Resource readResource() throws IOException, ResioXcp;

	Object readObject() throws IOException, ResioXcp;

	int readResourceBytes(byte[] buffer, int offset, int length) throws ResioXcp, IOException;

	void closeResource();

	/**
	 * Throws MalformedURLException when no valid URL can be formed for this resource.
	 */
	URL getURLToResource() throws MalformedURLException;

	/**
	 * Maps each part name to the ResourceReader for that part.
	 */
	Hashtable getSecondaryResourceReaders();
}
