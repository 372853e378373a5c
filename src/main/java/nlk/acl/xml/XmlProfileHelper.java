package nlk.acl.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

import nlk.base.ObjectId;

/**
 * The accounts remembered for the places, kept as XML in profile.xml of a directory: for each
 * place and account, its password.
 */
public class XmlProfileHelper {
	/**
	 * One helper per directory string, so writers of the same profile share one lock and one
	 * Properties. Different spellings of a directory get separate helpers.
	 */
	protected static Hashtable _helpers = new Hashtable();

	protected File _file;
	protected Properties _principals = new Properties();

	protected XmlProfileHelper(File file) throws IOException {
		_file = file;
		// A missing file gives an empty profile; the file is created by the first addPrincipal.
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				_principals.loadFromXML(in);
			}
			finally {
				in.close();
			}
		}
	}

	/**
	 * The helper of the profile in the directory.
	 */
	public static synchronized XmlProfileHelper getXmlProfileHelper(String dir) throws IOException {
		XmlProfileHelper helper = (XmlProfileHelper)_helpers.get(dir);
		if (helper == null)
			_helpers.put(dir, helper = new XmlProfileHelper(new File(dir, "profile.xml")));
		return helper;
	}

	/**
	 * Remembers the account of the place with its password, and writes the profile.
	 */
	public synchronized void addPrincipal(String account, String password, ObjectId serverId)
			throws IOException {
		// The key is the server id's text, "/" and the account. An existing key's password is
		// replaced.
		_principals.setProperty(serverId + "/" + account, password);
		// The whole profile is rewritten on every call.
		OutputStream out = new FileOutputStream(_file);
		try {
			_principals.storeToXML(out, "Accounts of the places");
		}
		finally {
			out.close();
		}
	}
}
