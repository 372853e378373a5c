package nlk.IndexServer.index;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a received index jar into a directory: the Lucene index in cmindex.luc/, and whatever else the
 * map server put in (macl.obj, cbr/, lastUpdate.txt, id.txt).
 */
public class DecodedIndex {
	private String _jarName;
	private String _dir;

	public DecodedIndex(String jarName, String dir) {
		_jarName = jarName;
		_dir = dir;
	}

	/** @return false when the jar could not be unpacked */
	public boolean decode() {
		try {
			ZipFile jar = new ZipFile(_jarName);
			try {
				for (Enumeration entries = jar.entries(); entries.hasMoreElements(); ) {
					ZipEntry entry = (ZipEntry)entries.nextElement();
					// Entry names are paths below _dir, e.g. cmindex.luc/segments.
					File file = new File(_dir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parents are made too, as a jar need not list its directories as entries.
					file.getParentFile().mkdirs();
					InputStream in = jar.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					in.transferTo(out);
					out.close();
					in.close();
				}
			}
			finally {
				jar.close();
			}
			// True only once every entry has been written.
			return true;
		}
		catch (Exception e) {
			// Any failure, even partway, gives false; files already written stay in place.
			System.out.println("DecodedIndex: could not decode " + _jarName + ": " + e);
			return false;
		}
	}
}
