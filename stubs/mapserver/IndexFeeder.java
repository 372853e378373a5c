package mapserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nlk.indexer.CMapAnalyzer;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexStatistics;
import nlk.indexer.MasterACL;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Stand-in for a map server, which is not part of this project: it sends the index of a folder of
 * documents to the index server on 127.0.0.1 with the update protocol. Each "*.properties" file of the
 * folder is one document: its keys become stored fields analyzed with the project's analyzer (title,
 * desc, mimeType, concepts, pid, readStatus, ...), its name without the extension is its rid.
 * "acl.properties" is the access list: project id = accounts, separated by commas.
 * <p>
 * Arguments: port sid T|C|F folder. T sends the short report of the folder's index ('N') and the index
 * as a jar; C sends the documents as changes (property "operation": "update", the default, or
 * "delete") and the access list; F sends the report and a heartbeat. The reply is printed.
 */
public class IndexFeeder {
	public static void main(String[] args) throws Exception {
		System.out.println(pushFolder(Integer.parseInt(args[0]), args[1], args[2].charAt(0), new File(args[3])));
	}

	public static String pushFolder(int port, String sid, char mode, File folder) throws Exception {
		if (mode == 'C')
			return push(port, sid, null, mode, changes(folder, sid));
		File dir = Files.createTempDirectory("feeder").toFile();
		File luc = new File(dir, "cmindex.luc");
		try {
			IndexWriter writer = new IndexWriter(luc, new CMapAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
			File[] files = documents(folder);
			for (int i = 0; i < files.length; i++)
				writer.addDocument(document(load(files[i]), files[i], sid));
			writer.close();
			File acl = new File(folder, "acl.properties");
			if (acl.exists()) {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(luc, "macl.obj")));
				out.writeObject(acl(acl));
				out.close();
			}
			IndexStatistics stats = new IndexStatistics(luc.getPath());
			stats.gatherStatistics(false);
			return push(port, sid, stats.shortReport(), mode, (mode == 'T') ? jar(luc) : new byte[0]);
		}
		finally {
			File[] files = luc.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			luc.delete();
			dir.delete();
		}
	}

	/**
	 * Sends one update: the sid as header and as sid, the short report (if any), the mode and the
	 * payload. @return the index server's reply
	 */
	public static String push(int port, String sid, String report, char mode, byte[] payload) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		try {
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < 2; i++) {
				out.write(sid.length());
				out.write(sid.getBytes());
			}
			if (report != null)
				out.write(("N" + report + "X").getBytes());
			out.write(mode);
			out.write(payload);
			out.flush();
			socket.shutdownOutput();
			return (String)new ObjectInputStream(socket.getInputStream()).readObject();
		}
		finally {
			socket.close();
		}
	}

	private static byte[] changes(File folder, String sid) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		File[] files = documents(folder);
		for (int i = 0; i < files.length; i++) {
			Properties p = load(files[i]);
			String operation = (String)p.remove("operation");
			out.writeObject(new IndexChangeDocument((operation == null) ? "update" : operation, document(p, files[i], sid), null));
		}
		File acl = new File(folder, "acl.properties");
		if (acl.exists())
			out.writeObject(new IndexChangeDocument("macl", null, acl(acl)));
		out.close();
		return bytes.toByteArray();
	}

	private static File[] documents(File folder) {
		return folder.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(".properties") && !f.getName().equals("acl.properties");
			}
		});
	}

	private static Properties load(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		p.load(in);
		in.close();
		return p;
	}

	private static Document document(Properties p, File file, String sid) {
		Document doc = new Document();
		for (Enumeration keys = p.propertyNames(); keys.hasMoreElements(); ) {
			String key = (String)keys.nextElement();
			doc.add(new Field(key, p.getProperty(key), Field.Store.YES, Field.Index.ANALYZED));
		}
		doc.add(new Field("sid", sid, Field.Store.YES, Field.Index.ANALYZED));
		doc.add(new Field("rid", file.getName().replace(".properties", ""), Field.Store.YES, Field.Index.NOT_ANALYZED));
		return doc;
	}

	private static MasterACL acl(File file) throws IOException {
		Properties p = load(file);
		Hashtable readers = new Hashtable();
		for (Enumeration pids = p.propertyNames(); pids.hasMoreElements(); ) {
			String pid = (String)pids.nextElement();
			Vector accounts = new Vector();
			String[] names = p.getProperty(pid).split(",");
			for (int i = 0; i < names.length; i++)
				accounts.add(names[i].trim());
			readers.put(pid, accounts);
		}
		return new MasterACL(readers);
	}

	private static byte[] jar(File luc) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = luc.listFiles();
		for (int i = 0; i < files.length; i++) {
			zip.putNextEntry(new ZipEntry("cmindex.luc/" + files[i].getName()));
			zip.write(Files.readAllBytes(files[i].toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
