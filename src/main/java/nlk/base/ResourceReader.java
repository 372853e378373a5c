package nlk.base;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/**
 * Reads one stored resource: as a Resource object, as an object, as bytes or into a file. A
 * reader may carry secondary readers for the parts stored with the resource, keyed by part name.
 */
public interface ResourceReader {
	ResourceInfo getResourceInfo();

	void setResourceInfoRef(ResourceInfo resourceInfo);

	Resource readResource() throws IOException, ResioXcp;

	Object readObject() throws IOException, ResioXcp;

	void readResource(String destinationUrl) throws IOException, ResioXcp;

	int readResourceBytes(byte[] buffer, int offset, int length) throws ResioXcp, IOException;

	long getResourceLength() throws ResioXcp;

	void closeResource();

	URL getURLToResource() throws MalformedURLException;

	void setURLString(String urlString);

	ObjectId getTokenId();

	Object get(Object key);

	Object put(Object key, Serializable value);

	Hashtable getSecondaryResourceReaders();

	void putSecondaryResourceReaders(Hashtable readers);
}
