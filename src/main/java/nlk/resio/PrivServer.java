package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.Mapper;

/**
 * The local place: its folders and resources are plain folders and files under a root folder
 * (the settings key "server.rootfolder").
 * <ul>
 * <li>A folder is a directory. Its info is in the file ".folder.ri" inside it, and its access
 * list, once one is set, in ".folder.acl".</li>
 * <li>A resource is its content file, named by the resource's name and the extension of its type
 * (Mapper), so that a shortcut and its target can share a name; a file found there keeps its
 * extension, which its name leaves out. Its info is beside it in ".&lt;file name&gt;.ri".</li>
 * <li>Info and access list files hold the Java-serialized ResourceInfo and ProjectAclInfo. A
 * content file holds the bytes written; a Resource (a shortcut, a soup) is written
 * Java-serialized. Files whose names start with "." are not resources.</li>
 * <li>A file or folder found without an info file gets one, with a new id, when first seen.</li>
 * </ul>
 * Every lock is exclusive and kept in memory. The place the resource manager serves is reached
 * through getPlace, which hands requests for any other place to its stand-in.
 */
public class PrivServer {
	/** The id of the local place; every other server id names a remote place. */
	public static final ObjectId LOCAL_SERVER_ID = new ObjectId("local");
	/**
	 * The type given to every directory found without an info file.
	 */
	public static final MIMEType FOLDER_TYPE = new MIMEType("x-nlk-project", "x-binary");
	protected static final String FOLDER_INFO = ".folder.ri";
	protected static final String FOLDER_ACL = ".folder.acl";

	/**
	 * Null until setLocal, and getPlace refuses every id until then.
	 */
	protected static PrivServer _local;
	protected static String _workingDirectory;

	/**
	 * Every id in _files maps to a path under this folder.
	 */
	protected File _root;
	/** Resource and folder ids to their content files and directories. */
	protected Hashtable _files = new Hashtable();
	/** Resource ids to the lock tokens held on them. */
	protected Hashtable _locks = new Hashtable();

	/**
	 * Serves the folder root, making it when missing, and reads the ids of all it holds.
	 */
	public PrivServer(File root) throws ResioXcp {
		_root = root;
		if (!root.isDirectory() && !root.mkdirs())
			throw new ResioXcp(-1, "Cannot use " + root + " as the root folder");
		// Registers every id before the first request. Anything found without an info file gets a
		// new id, and that info is written now.
		index(root);
	}

	/**
	 * Makes place the local place, with the program's working directory.
	 */
	public static void setLocal(PrivServer place, String workingDirectory) {
		_local = place;
		_workingDirectory = workingDirectory;
	}

	/**
	 * The local place for its id; any other place answers that it cannot be reached.
	 */
	public static PrivServer getPlace(ObjectId serverId) throws ResioXcp {
		// The null check comes first, so requests made before setLocal get the same not-reachable
		// error as a remote place.
		if (_local == null || !LOCAL_SERVER_ID.equals(serverId))
			throw RemotePlace.notReachable(serverId);
		return _local;
	}

	/**
	 * The folder that holds the settings and the other per-user files.
	 */
	public static String getWorkingDirectory() {
		return _workingDirectory;
	}

	public synchronized ResourceInfo getRootInfo() throws ResioXcp {
		return info(_root);
	}

	public synchronized ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
		return info(file(id));
	}

	/**
	 * @param user not used: the local place has no accounts
	 */
	public ResourceInfo getResourceInfo(Object user, ObjectId id) throws ResioXcp {
		return getResourceInfo(id);
	}

	/**
	 * @param user not used: the local place has no accounts
	 */
	public synchronized ResourceReader getResourceReader(Object user, ObjectId id)
			throws ResioXcp {
		// The reader opens the file only on its first read, which happens outside this lock.
		return new ContentReader(file(id), getResourceInfo(id));
	}

	/**
	 * The infos of what the folder holds.
	 */
	public synchronized Vector getChildResourceInfos(ObjectId folderId) throws ResioXcp {
		Vector infos = new Vector();
		// Info, access list and temporary files start with "." and are never listed.
		File[] children = children(folder(folderId));
		for (int i = 0; i < children.length; i++)
			infos.add(info(children[i]));
		return infos;
	}

	/**
	 * Makes a folder described by info (given a new resource id when it has none) in the folder
	 * parentId, with the access list when it is not null. ResioXcp 26 when the name is taken.
	 */
	public synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo info,
			ProjectAclInfo acl) throws ResioXcp {
		// No extension, so the directory is named by the folder's name alone. Plain mkdir works
		// because folder() proved the parent exists.
		File dir = newFile(folder(parentId), info.getResourceName(), "", 26);
		if (!dir.mkdir())
			throw new ResioXcp(-1, "Cannot create the folder " + dir);
		// Stores the info first so the folder has its id. The access list file lives inside the
		// new directory.
		store(info, dir);
		if (acl != null)
			writeObject(new File(dir, FOLDER_ACL), acl);
		return info(dir);
	}

	/**
	 * Makes a resource described by info (given a new resource id when it has none) in the
	 * folder, with the content (none when null). ResioXcp 26 when the name is taken.
	 */
	public synchronized ResourceInfo createResource(ObjectId folderId, ResourceInfo info,
			byte[] content) throws ResioXcp {
		// A Mapper extension keeps a shortcut and its target apart when they share a name.
		File file = newFile(folder(folderId), info.getResourceName(),
				Mapper.getFileExtension(info.getResourceMIMETypeRef()), 26);
		// An empty file is written even without content, so the resource exists as a file and its
		// size reads 0.
		writeBytes(file, content == null ? new byte[0] : content);
		return store(info, file);
	}

	/**
	 * Copies the file into the folder under its own name: a resource found there. ResioXcp 26
	 * when the name is taken.
	 */
	public synchronized ResourceInfo importFile(ObjectId folderId, File file) throws ResioXcp {
		// The file keeps its extension. info(to) then makes its info, named without that extension
		// and with a new id.
		File to = newFile(folder(folderId), file.getName(), "", 26);
		copy(file, to);
		return info(to);
	}

	/**
	 * Stores info, and the content when it is not null, for a resource this place holds (by its
	 * resource id); any other resource is created in the folder.
	 */
	public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo info,
			byte[] content) throws ResioXcp {
		// An unknown id is not replaced. store only assigns an id when it is null, so a foreign id
		// is kept.
		if (info.getResourceId() == null || !_files.containsKey(info.getResourceId()))
			return createResource(folderId, info, content);
		// setResourceInfo runs first, so a rename happens before the content is written, and
		// file() is looked up at the new path.
		File file = file(setResourceInfo(info).getResourceId());
		// With null content only the info is stored, and the modification time is left as given.
		if (content == null)
			return info(file);
		writeBytes(file, content);
		info.setTimeResourceModifiedRef(new ExtDate());
		return store(info, file);
	}

	/**
	 * Stores the info of a resource or folder this place holds; a new name renames its file
	 * (ResioXcp 37 when the name is taken). The root folder keeps its directory's name.
	 */
	public synchronized ResourceInfo setResourceInfo(ResourceInfo info) throws ResioXcp {
		File file = file(info.getResourceId());
		// The stored name, not the cached one, decides whether the file must be renamed.
		ResourceInfo old = stored(file);
		if (!file.equals(_root) && !old.getResourceName().equals(info.getResourceName())) {
			File renamed = newFile(file.getParentFile(), info.getResourceName(),
					extension(file, old), 37);
			move(file, renamed);
			file = renamed;
		}
		return store(info, file);
	}

	/**
	 * Removes a resource, or a folder with all it holds (not the root folder).
	 */
	public synchronized void removeResource(ObjectId id) throws ResioXcp {
		File file = file(id);
		if (file.equals(_root))
			throw new ResioXcp(-1, "The root folder cannot be removed");
		// Taken before delete because infoFile checks isDirectory, which is false once the folder
		// is gone. A folder's info file goes with its directory.
		File info = infoFile(file);
		delete(file);
		info.delete();
		// delete reports no failure, so this existence check is the only error raised.
		if (file.exists())
			throw new ResioXcp(-1, "Cannot remove " + file);
		// Drops the entry for file and for everything it held. Path.startsWith compares whole name
		// elements, so "ab" is not under "a".
		for (Iterator i = _files.values().iterator(); i.hasNext();) {
			if (((File)i.next()).toPath().startsWith(file.toPath()))
				i.remove();
		}
	}

	/**
	 * Copies a resource, or a folder with all it holds, into a folder; every copy gets a new id.
	 * ResioXcp 26 when the name is taken there.
	 */
	public synchronized ResourceInfo copyResource(ObjectId id, ObjectId folderId)
			throws ResioXcp {
		File file = file(id);
		File dir = target(file, folderId);
		// The clone gets the new id, so the source's stored info keeps its own.
		ResourceInfo copy = (ResourceInfo)stored(file).clone();
		copy.setNewResourceId(new ObjectId());
		if (!file.isDirectory()) {
			File to = newFile(dir, copy.getResourceName(), extension(file, copy), 26);
			copy(file, to);
			return store(copy, to);
		}
		// The children are listed before the copy's folder is made. The access list is not passed
		// on, since createFolder gets null.
		File[] children = children(file);
		createFolder(folderId, copy, null);
		for (int i = 0; i < children.length; i++)
			copyResource(stored(children[i]).getResourceId(), copy.getResourceId());
		return getResourceInfo(copy.getResourceId());
	}

	/**
	 * Moves a resource or a folder into a folder. ResioXcp 26 when the name is taken there.
	 */
	public synchronized ResourceInfo moveResource(ObjectId id, ObjectId folderId)
			throws ResioXcp {
		File file = file(id);
		File dir = target(file, folderId);
		// Moving into the current folder changes nothing.
		if (dir.equals(file.getParentFile()))
			return info(file);
		ResourceInfo info = stored(file);
		File to = newFile(dir, info.getResourceName(), extension(file, info), 26);
		move(file, to);
		return info(to);
	}

	/**
	 * The folder's access list; an empty one when none was set.
	 */
	public synchronized ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
		File acl = new File(folder(folderId), FOLDER_ACL);
		return acl.isFile() ? (ProjectAclInfo)readObject(acl) : new ProjectAclInfo();
	}

	public synchronized void setProjectAclInfo(ObjectId folderId, ProjectAclInfo acl)
			throws ResioXcp {
		writeObject(new File(folder(folderId), FOLDER_ACL), acl);
	}

	/**
	 * Locks the resource; ResioXcp when it is locked already.
	 */
	public synchronized LockToken lock(ObjectId id) throws ResioXcp {
		// Reading the info first makes an unknown id fail with 39 before the lock check.
		ResourceInfo info = getResourceInfo(id);
		// One token per resource, whoever asks.
		if (_locks.containsKey(id))
			throw new ResioXcp(-1, "\"" + info.getResourceName() + "\" is locked");
		LockToken token = new LockToken(LOCAL_SERVER_ID, id, new LockInfo(info));
		_locks.put(id, token);
		return token;
	}

	/**
	 * Releases the lock; ResioXcp when the place does not hold it.
	 */
	public synchronized void unlock(LockToken token) throws ResioXcp {
		// Identity comparison: a token with the same ids but a different instance is refused.
		if (_locks.get(token.getResourceId()) != token)
			throw new ResioXcp(-1, "No such lock on " + token.getResourceId());
		_locks.remove(token.getResourceId());
	}

	/**
	 * The Java-serialized form of object, as a resource's content holds it.
	 */
	public static byte[] toBytes(Serializable object) throws ResioXcp {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			try {
				out.writeObject(object);
			}
			finally {
				// Closing flushes the object stream's buffer, so toByteArray must come after it.
				out.close();
			}
		}
		catch (IOException x) {
			throw failure(x);
		}
		return bytes.toByteArray();
	}

	//-----------------------------------------------
	// Files
	//-----------------------------------------------

	protected File file(ObjectId id) throws ResioXcp {
		// Hashtable.get throws on null, so a null id is turned into error 39 first.
		File file = (id == null) ? null : (File)_files.get(id);
		// A file removed outside the program also gives 39, even while its id is still mapped.
		if (file == null || !file.exists())
			throw new ResioXcp(39, "No resource " + id + " in the local place");
		return file;
	}

	protected File folder(ObjectId id) throws ResioXcp {
		File dir = file(id);
		if (!dir.isDirectory())
			throw new ResioXcp(-1, dir.getName() + " is not a folder");
		return dir;
	}

	/**
	 * The folder folderId, when file may be copied or moved into it (not into itself).
	 */
	protected File target(File file, ObjectId folderId) throws ResioXcp {
		File dir = folder(folderId);
		// Also true when dir is file itself, so a folder cannot be copied or moved into itself.
		if (dir.toPath().startsWith(file.toPath()))
			throw new ResioXcp(-1, file.getName() + " cannot go into itself");
		return dir;
	}

	/**
	 * The file for name in dir, which must not exist yet (else ResioXcp duplicateCode).
	 */
	protected static File newFile(File dir, String name, String extension, int duplicateCode)
			throws ResioXcp {
		// Name "a/b" with ".txt" gives the file "a_b.txt".
		File file = new File(dir, newFileName(name) + extension);
		if (file.exists())
			throw new ResioXcp(duplicateCode, "\"" + name + "\" already exists in " + dir.getName());
		return file;
	}

	/**
	 * What the resource's file name has past its name, as ".txt" for a file found as notes.txt.
	 */
	protected static String extension(File file, ResourceInfo info) {
		String prefix = newFileName(info.getResourceName());
		String name = file.getName();
		// Directory, or a name that does not start with the prefix: "".
		return (file.isFile() && name.startsWith(prefix)) ? name.substring(prefix.length()) : "";
	}

	/**
	 * The file name for a resource's name: its name with each separator made "_".
	 */
	protected static String newFileName(String name) {
		// Only '/' and the platform separator are replaced. Every other character stays as it is.
		return name.replace('/', '_').replace(File.separatorChar, '_');
	}

	protected static File[] children(File dir) {
		return dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return !f.getName().startsWith(".");
			}
		});
	}

	protected static File infoFile(File file) {
		// A folder's info is inside it. For the file "notes.txt" it is ".notes.txt.ri" beside it.
		return file.isDirectory() ? new File(file, FOLDER_INFO)
				: new File(file.getParentFile(), "." + file.getName() + ".ri");
	}

	/**
	 * Reads the ids of file and of all it holds.
	 */
	protected void index(File file) throws ResioXcp {
		// Called for its side effect: it registers the id, making one when missing.
		stored(file);
		if (file.isDirectory()) {
			File[] children = children(file);
			for (int i = 0; i < children.length; i++)
				index(children[i]);
		}
	}

	/**
	 * The stored info of file; one is made and written when it has none.
	 */
	protected ResourceInfo stored(File file) throws ResioXcp {
		File infoFile = infoFile(file);
		ResourceInfo info;
		if (infoFile.isFile())
			info = (ResourceInfo)readObject(infoFile);
		else {
			String name = file.getName();
			MIMEType type = FOLDER_TYPE;
			if (!file.isDirectory()) {
				try {
					// Mapper's type is used first, and the JDK's guess from the name only when
					// Mapper has none.
					String mapped = Mapper.getMIMEType(name);
					type = new MIMEType(mapped != null ? mapped : URLConnection.guessContentTypeFromName(name));
				}
				catch (InvalidParameterXcp x) {
					throw failure(x);
				}
				// "notes.txt" becomes "notes" and "a.b.txt" becomes "a.b". A name without a dot
				// after its first character stays whole.
				if (name.lastIndexOf('.') > 0)
					name = name.substring(0, name.lastIndexOf('.'));
			}
			info = new ResourceInfo(name, null, null, null, type);
			// Both times come from the file's last modification.
			info.setTimeResourceAddedRef(new ExtDate(file.lastModified()));
			info.setTimeResourceModifiedRef(info.getTimeResourceAddedRef());
			// Writing the info now means the next look finds the same id.
			store(info, file);
		}
		// Put on every read, so the map follows files that were moved or re-read.
		_files.put(info.getResourceId(), file);
		return info;
	}

	/**
	 * The stored info of file with what its place tells: server, folder and size (a folder's
	 * size is the number of things it holds).
	 */
	protected ResourceInfo info(File file) throws ResioXcp {
		ResourceInfo info = stored(file);
		info.cacheServerId(LOCAL_SERVER_ID);
		// The root has no folder. Anything else gets its parent directory's stored id.
		info.cacheProjectId(file.equals(_root) ? null
				: stored(file.getParentFile()).getResourceId());
		// A folder's size counts the entries children() lists, so dot files are left out.
		info.setResourceSize(file.isDirectory() ? children(file).length : file.length());
		return info;
	}

	/**
	 * Writes info as file's info, giving it a new resource id when it has none.
	 */
	protected ResourceInfo store(ResourceInfo info, File file) throws ResioXcp {
		if (info.getResourceId() == null)
			info.setNewResourceId(new ObjectId());
		writeObject(infoFile(file), info);
		// Registered before info(file), which reads it back through stored.
		_files.put(info.getResourceId(), file);
		return info(file);
	}

	/**
	 * Copies the file's content to a new file.
	 */
	protected static void copy(File from, File to) throws ResioXcp {
		try {
			// Without REPLACE_EXISTING this fails when to exists. newFile has checked that it does
			// not.
			Files.copy(from.toPath(), to.toPath());
		}
		catch (IOException x) {
			throw failure(x);
		}
	}

	/**
	 * Moves a file with its info, or a folder, and reads the ids at the new place.
	 */
	protected void move(File from, File to) throws ResioXcp {
		File info = infoFile(from);
		// Taken before the rename. A folder's info file sits inside it and moves with it, so only
		// a plain file's info is renamed here.
		boolean isFolder = from.isDirectory();
		if (!from.renameTo(to) || (!isFolder && !info.renameTo(infoFile(to))))
			throw new ResioXcp(-1, "Cannot move " + from + " to " + to);
		// Re-registers the ids at the new path, including all a folder holds.
		index(to);
	}

	protected static void delete(File file) {
		// listFiles is null for a plain file, which ends the recursion.
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		file.delete();
	}

	/**
	 * Replaces the file's content in one step.
	 */
	protected static void writeBytes(File file, byte[] content) throws ResioXcp {
		// The temporary file starts with "." so children() never lists it. It sits in the same
		// directory so the atomic move stays on one file store.
		File temp = new File(file.getParentFile(), "." + file.getName() + ".tmp");
		try {
			Files.write(temp.toPath(), content);
			// Readers see either the old content or the new one, never a partial write.
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException x) {
			throw failure(x);
		}
	}

	protected static void writeObject(File file, Serializable object) throws ResioXcp {
		writeBytes(file, toBytes(object));
	}

	protected static Object readObject(File file) throws ResioXcp {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			}
			finally {
				in.close();
			}
		}
		catch (Exception x) {
			throw failure(x);
		}
	}

	protected static ResioXcp failure(Exception x) {
		// Every failure is code -1, with the original kept as its cause.
		ResioXcp xcp = new ResioXcp(-1, x.toString());
		xcp.initCause(x);
		return xcp;
	}

	/**
	 * Reads a resource's content file.
	 */
	protected static class ContentReader implements ResourceReader {
		protected File _file;
		protected ResourceInfo _resourceInfo;
		protected InputStream _in;

		protected ContentReader(File file, ResourceInfo resourceInfo) {
			_file = file;
			_resourceInfo = resourceInfo;
		}

		public ResourceInfo getResourceInfo() {
			return _resourceInfo;
		}

		/**
		 * The Resource the content holds; ResioXcp when it holds none.
		 */
		public Resource readResource() throws ResioXcp {
			Object object = readObject();
			if (!(object instanceof Resource))
				throw new ResioXcp(-1, _file.getName() + " holds no resource");
			return (Resource)object;
		}

		public Object readObject() throws ResioXcp {
			return PrivServer.readObject(_file);
		}

		/**
		 * Reads the next bytes of the content; -1 at its end.
		 */
		public int readResourceBytes(byte[] buffer, int offset, int length) throws IOException {
			if (_in == null)
				_in = new FileInputStream(_file);
			return _in.read(buffer, offset, length);
		}

		public void closeResource() {
			try {
				if (_in != null)
					_in.close();
			}
			catch (IOException x) {
				x.printStackTrace();
			}
			// Reset after closing, so a later read opens the file again from its start.
			_in = null;
		}

		public URL getURLToResource() throws java.net.MalformedURLException {
			return _file.toURI().toURL();
		}

		/**
		 * A stored resource has no parts of its own.
		 */
		public Hashtable getSecondaryResourceReaders() {
			return new Hashtable();
		}
	}
}
