package nlk.IndexServer.index;

import java.io.File;
import java.io.IOException;

import nlk.indexer.MasterACL;

/**
 * The two index directories of one map server: the read copy ("current"), which queries search, and
 * the write copy ("next"), into which a full index is unpacked until the Updater swaps the two. Each
 * copy has its access list.
 */
public class DBTmpDir {
	private File _read;
	private File _write;
	private MasterACL _readACL;
	private MasterACL _writeACL;
	private boolean _inUse;

	public DBTmpDir(String baseDir) throws IOException {
		_read = new File(baseDir, "current");
		_write = new File(baseDir, "next");
		// Existing directories are reused; either one missing and not creatable fails.
		if (!(_read.isDirectory() || _read.mkdirs()) || !(_write.isDirectory() || _write.mkdirs()))
			throw new IOException("Cannot create " + _read + " and " + _write);
	}

	public String getReadDir() {
		return _read.getPath();
	}

	public String getWriteDir() {
		return _write.getPath();
	}

	/** Waits until no one else uses the directories, then takes them. */
	public synchronized void useDirs() throws InterruptedException {
		// Loops because after notifyAll another thread may take the directories first.
		while (_inUse)
			wait();
		_inUse = true;
	}

	public synchronized void releaseDirs() {
		_inUse = false;
		notifyAll();
	}

	/**
	 * The write copy and its access list become the read ones; the old read copy is the next write copy.
	 * Called with the directories in use and no searcher open on the read copy.
	 */
	public void swap() throws IOException {
		File old = new File(_read.getParentFile(), "old");
		// Goes by way of "old", since the read copy cannot be renamed onto the write copy while
		// that still exists.
		if (!_read.renameTo(old) || !_write.renameTo(_read) || !old.renameTo(_write))
			throw new IOException("Cannot swap " + _read + " and " + _write);
		_readACL = _writeACL;
		// The new write copy has no access list until setWriteACL() is called.
		_writeACL = null;
	}

	public MasterACL getReadACL() {
		return _readACL;
	}

	public void setReadACL(MasterACL acl) {
		_readACL = acl;
	}

	public void setWriteACL(MasterACL acl) {
		_writeACL = acl;
	}
}
