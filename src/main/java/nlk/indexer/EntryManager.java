package nlk.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import nlk.indexer.cbr.MapEntries;

/** The map entries of one map server: a directory ("cbr") with a serialized MapEntries per map. */
public class EntryManager {
	private File _dir;

	public EntryManager(File cbrDir) {
		_dir = cbrDir;
	}

	/** @return the entries stored under the file name, or null */
	public MapEntries get(String fileName) {
		try {
			// The file name is taken relative to the cbr directory.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(_dir, fileName)));
			try {
				return (MapEntries)in.readObject();
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			// A missing or unreadable file, or one that holds no MapEntries, gives null and is
			// only logged.
			System.out.println("EntryManager: no entries in " + fileName + ": " + e);
			return null;
		}
	}

	/** Writes each concept, linking phrase and proposition of every map as a line. */
	public void dump(Writer concepts, Writer links, Writer props) throws IOException {
		// list gives null when the directory is missing or no directory, and then nothing is
		// written.
		String[] names = _dir.list();
		for (int i = 0; names != null && i < names.length; i++) {
			MapEntries entries = get(names[i]);
			if (entries == null)
				continue;
			for (Iterator iter = entries.getEntryIterator(); iter.hasNext(); ) {
				// Each entry is a Vector of concept, linking phrase and concept. ["water", "is",
				// "liquid"] writes "water\nliquid\n", "is\n" and "water is liquid\n". Concepts
				// shared by several entries repeat.
				Vector v = (Vector)iter.next();
				concepts.write(v.elementAt(0) + "\n" + v.elementAt(2) + "\n");
				links.write(v.elementAt(1) + "\n");
				props.write(v.elementAt(0) + " " + v.elementAt(1) + " " + v.elementAt(2) + "\n");
			}
		}
	}
}
