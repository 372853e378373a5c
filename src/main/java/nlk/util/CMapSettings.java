package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;

import edu.cyverix.utils.AppSettings;

/**
 * The program's settings, read by the modules through Core.getAppSettings() with get, put and
 * remove. They are kept in settings.properties in the working directory: strings as they are,
 * other values (Boolean, Integer, the history list, ...) as serialized objects in Base64.
 */
public class CMapSettings extends AppSettings {
	protected static final String FILE_NAME = "settings.properties";
	protected static final String OBJECT_PREFIX = "serialized:";

	/**
	 * Loads the settings kept in workingDirectory, if any.
	 */
	public CMapSettings(String workingDirectory) throws IOException {
		// The base class keeps the working directory that save writes back to.
		super(workingDirectory);
		File file = new File(workingDirectory, FILE_NAME);
		// Without a file, nothing is loaded.
		if (!file.exists())
			return;
		Properties stored = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			stored.load(in);
		}
		finally {
			in.close();
		}
		for (Enumeration e = stored.propertyNames(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			String value = stored.getProperty(key);
			try {
				// Strings and objects are told apart only by the prefix.
				if (value.startsWith(OBJECT_PREFIX)) {
					put(key, new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(
							value.substring(OBJECT_PREFIX.length())))).readObject());
				}
				else
					put(key, value);
			}
			catch (Exception x) {
				// One bad entry, such as Base64 that does not decode or a class that cannot be
				// loaded, is dropped, and the others still load.
				System.err.println("CMapSettings: setting " + key + " dropped: " + x);
			}
		}
	}

	/**
	 * Writes the settings to the working directory, making it when missing.
	 */
	public synchronized void save() throws IOException {
		// Synchronized so two saves on this object never write the file at the same time.
		Properties stored = new Properties();
		for (Enumeration e = keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = get(key);
			// Strings are written as they are, so they stay readable in the file.
			if (value instanceof String) {
				stored.put(key, value);
				continue;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A value that is not Serializable makes writeObject throw, and then the file is not
			// written at all.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			stored.put(key, OBJECT_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray()));
		}
		// Needed on the first save, when the directory may not exist yet.
		new File(getWorkingDirectory()).mkdirs();
		OutputStream out = new FileOutputStream(new File(getWorkingDirectory(), FILE_NAME));
		try {
			stored.store(out, "settings");
		}
		finally {
			out.close();
		}
	}
}
