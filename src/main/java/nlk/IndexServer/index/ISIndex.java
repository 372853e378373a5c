/*
 * Keeps one Lucene index per map server under a root directory, records each one's state in an
 * ISInfo held in _servers under its server id, and accepts connections that each get their own
 * ThreadedAddIndex. The constructor loads the cached server list, scans and validates the stored
 * indexes, logs aggregate statistics and starts an Updater, which getMS asks for the current
 * MultiSearcher. Whole indexes arrive through addToIndex, which decodes them into the DBTmpDir
 * write directory and finalizes them. Change files arrive through updateIndex, which applies them
 * at once or, while a full update is pending, hands them to the Updater to cache. Queries and
 * updates share a writer-preference read/write lock, and each acquire must be paired with its
 * release.
 */
package nlk.IndexServer.index;

import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.utils.AppSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import nlk.IndexServer.IndexServerStats;
import nlk.IndexServer.ThreadedAddIndex;
import nlk.IndexServer.updater.Updater;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.EntryManager;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexCorruptEvt;
import nlk.indexer.IndexStatistics;
import nlk.indexer.MasterACL;
import nlk.indexer.cbr.MapEntries;
import nlk.serverManager.ServerManager;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.store.FSDirectory;

/**
 * Freshness checks take an ISInfo's time and path together: contains allows 30 minutes, while
 * numUpToDateServers and upToDateServerNames allow two hours.
 */
public class ISIndex {
	/**
	 * The constructor replaces this default with its argument and ensures a trailing separator.
	 */
	String			_indexDirectory = "indicies" + File.separator;
	String			_tmpDir = "tmp";
	/**
	 * init deletes an index whose lastUpdate is older than this many whole days: with 3, an index
	 * 4 days old gives 4 > 3 and is deleted, while one 3.9 days old truncates to 3 and is kept.
	 */
	int				_maxDaysIdle = 3;
	/**
	 * Maps a server id (the subdirectory name for indexes loaded at startup) to its ISInfo;
	 * getSInfo adds entries on demand, so lookups through it can grow this map.
	 */
	Map				_servers = new HashMap();
	/**
	 * Both collections are filled from the server manager's cached list: notifyServer scans the
	 * vector, and serverName looks ids up in the table.
	 */
	Vector			_serverInfos;
	Hashtable		_serverInfoTable = new Hashtable();
	MasterIndex		_masterIndex;
	IndexSearcher[]	_searchers = null;
	/**
	 * testerNotification connects to this host and port, and only when sendNotifications is true,
	 * which it is not as written.
	 */
	String			testerHost = "10.1.54.2";
	int				testerPort = 7000;
	boolean			sendNotifications = false;
	// what a change file and an access list (macl.obj) hold
	static final ObjectInputFilter	UPDATE_FILTER = ObjectInputFilter.Config.createFilter("nlk.indexer.IndexChangeDocument;nlk.indexer.MasterACL;"
		+ "org.apache.lucene.document.Document;org.apache.lucene.document.Field;org.apache.lucene.document.AbstractField;"
		+ "java.util.ArrayList;java.util.Hashtable;java.util.Map$Entry;java.util.Vector;java.lang.String;java.lang.Object;!*");
	
	public Updater getUpdater() {
		return _updater;
	}

	Updater _updater = null;
	/**
	 * Reentrant, and a waiting writer blocks new readers, so a pending update is not starved by a
	 * steady stream of queries.
	 */
	ReentrantWriterPreferenceReadWriteLock _msLock = new ReentrantWriterPreferenceReadWriteLock();
	Vector _corruptIndexPaths = new Vector();
	
	IndexServerStats _iss = new IndexServerStats();
	
	public IndexServerStats getISS() {
		return _iss;
	}
	
	/**
	 * The server list is read before init so that names are available, and the Updater is built
	 * last, after this object already holds the indexes found on disk.
	 */
	public ISIndex(String indexDir) {
		System.out.println("ISIndex::Constructor " + indexDir);
		_indexDirectory = indexDir;
		if (!_indexDirectory.endsWith(File.separator))
			_indexDirectory = _indexDirectory.concat(File.separator);
		_tmpDir = _indexDirectory + "tmp";
		_serverInfos = new Vector();
		// A failure here is only logged, and construction goes on with an empty list, so
		// notifyServer will then report every id as not found.
		try {
			Enumeration servers = ServerManager.getInstance().
									getCachedListOfServers(ServerManager.CMAPV3_SERVICE_TYPE);
			while (servers.hasMoreElements()) {
				ServerInfo info = (ServerInfo)servers.nextElement();
				_serverInfos.add(info);
				_serverInfoTable.put(info.getServerId(), info);
			}
		}
		catch (Exception e) {
			System.out.println("Exception getting list of servers " + e);
			e.printStackTrace();
		}
		init(indexDir);
		getStats();
		_updater = new Updater(this);
		_updater.go();

	}
	
	/**
	 * Opens a new socket for each message, writes the bytes in the platform's default charset and
	 * shuts down output to mark the end; a connection failure is logged and otherwise ignored.
	 */
	public void testerNotification(String msg) {
		if (sendNotifications) {
			Socket socket = null;
			try {
				socket = new Socket(testerHost, testerPort);
				new BufferedReader(new InputStreamReader(socket.getInputStream()));
				OutputStream out = socket.getOutputStream();
				out.write(msg.getBytes());
				out.flush();
				socket.shutdownOutput();
			} catch (IOException e) {
				System.out.println("\t\t\t\t\tCan't send notifications to IndexServer Tester");
			} finally {
				try { if (socket != null) socket.close(); } catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Per-server record: path is the directory holding the segments file, time and lastWriteTime
	 * start as the stored lastUpdate, and nextStatus compares the last short statistics report
	 * with the new one.
	 */
	public class ISInfo {
		public String path;
		public IndexStatistics stats;
		public Date time, lastWriteTime;	
		public String id, name;
		public EntryManager entryManager;
		public ServerInfo info;
		public DBTmpDir tmpDir;
		
		// add server status info
		public String nextStatus, lastShortRep;
	}
	
	
	
	/**
	 * If the wait is interrupted, the stack trace is printed and the method returns without the
	 * read lock.
	 */
	public void getQueryLock() throws Exception {
		try {
			_msLock.readLock().acquire();
			System.out.println("Got Query Lock");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void releaseQueryLock() {
		_msLock.readLock().release();
	}
	
	public void getUpdateLock() {
		try {
			_msLock.writeLock().acquire();
			System.out.println("Got update lock");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void releaseUpdateLock() {
		_msLock.writeLock().release();
		System.out.println("Released update lock");
	}
	
	public MultiSearcher getMS() { 
		return 	_updater.getCurrentSearcher();
	}
	
	/**
	 * Falls back to the id itself when the cached list has no such server.
	 */
	public String serverName(String serverId) {
		ServerInfo info = (ServerInfo)_serverInfoTable.get(serverId);
		if (info != null) {
			System.out.println("Server Name is " + info.getServerName());
			return info.getServerName();
		}
		else return serverId;
	}
	
	public int numServers() {
		  return _servers.size();
	}
	
	/**
	 * The request names the sendIndex function and carries the date; it goes to every cached
	 * server whose id matches sId once ':' is replaced by 'a'.
	 */
	public void notifyServer(String sId, Date date) {
	  Hashtable d = new Hashtable(2); 
	  d.put("function.name", "sendIndex"); 
	  d.put("isdate", date);
	  boolean found = false;
	  if (_serverInfos != null) {
		  Enumeration infos = _serverInfos.elements();
		  while (infos.hasMoreElements()) {
			ServerInfo info = (ServerInfo)infos.nextElement();
			// For example "host:8080" is compared as "hosta8080", the same form readId and
			// containsList produce.
			String cleaned = info.getServerId().replace(':','a');
			if (info != null && cleaned.equals(sId)) {
			  found = true;
			  try {
				System.out.println("Sending notification to server " + serverName(sId) + " : " + sId);
			  RequestSender.sendServiceRequest(new HostConnectionInfo(info.getIPAddress(),info.getPortNumber(),info.getWebserverPortNumber()),"IndexChangeService",d);
			  } catch (GenericXcp xcp) {
				System.out.println("Some problem with notifying the server " + xcp);
			  }
			}
		  }
		  if (!found) System.out.println("Could not find the server info record for " + sId);
	  }
	  else System.out.println("Server info vector is null");
	}

	  /**
	   * Returns each fresh id and, for ids containing ':', also the converted form, so "h:2"
	   * contributes both "h:2" and "ha2".
	   */
	  synchronized public Vector containsList() {
	    Vector ret = new Vector();
	    Vector keys = new Vector(_servers.keySet());

	    int i ;
	    for (i = 0; i < keys.size(); ++i) {
	      String n = (String)keys.elementAt(i);
	      if (contains(n)) {
	    	ret.add(n);
	    	if (n.indexOf(":") >= 0) ret.add(n.replace(':', 'a'));
	      }
	    }
	    return ret;
	  }

	  /**
	   * True only for a registered id with a timestamp and a path, and only if the timestamp is
	   * under 30 whole minutes old: 29.9 minutes truncates to 29 and passes, while 30.5 truncates
	   * to 30 and fails.
	   */
	  synchronized public boolean contains(String serverId) {
	    boolean ret = false;
	    if (_servers.get(serverId) != null) {
	      ret = true;
	    }
	    if (ret) {
	      Date ts = new Date();
	      Date t = getLastUpdate(serverId);
	      if (t != null) {
	       // updated within the last 30 minutes
	       if( ((ts.getTime () - t.getTime ()) / (60L * 1000L)) < 30 
	            && getDir(serverId) != null) {
	          ret = true;
	        }
	        else ret = false;
	      }
	      else ret = false;
	    }
	    return ret;
	  }
	  
	  /**
	   * Goes through getSInfo, so an unknown sid is registered with a fresh ISInfo as a side
	   * effect.
	   */
	  public boolean hasMACL(String sid) {
	    ISInfo sinfo = getSInfo(sid);
	    boolean ret = (sinfo.tmpDir.getReadACL() != null);
	    return ret;
	  }
	  
	  public void dumpMACL() {
		System.out.println("Dumping list of macls");
	    Iterator iter = _servers.keySet().iterator();
	    while (iter.hasNext()) {
	      String sid = (String)iter.next();
	      if (hasMACL(sid)) System.out.println("Key: " + sid + " has macl");
	      else System.out.println("Key: " + sid + " has NO macl");
	    }
	  }

	  public MasterACL getMACL(String sid) {
	    return (getSInfo(sid).tmpDir.getReadACL());
	  }
	  
	  /**
	   * Counts registered servers whose last update is within two hours of asof and which have an
	   * index path.
	   */
	  public int numUpToDateServers(Date asof) {
	    Iterator iter = _servers.keySet().iterator();
	    int count = 0;
	    while (iter.hasNext()) {
	      String sid = (String)iter.next();
	      Date t = getLastUpdate(sid);
	      if (withinTimeLimit(asof, t) && getDir(sid) != null) {
	        count++;
	      }
	    }
	    return count;
	  }

	/**
	 * Minutes are truncated, so 119 minutes 59 seconds gives 119 < 120 and passes; a null on
	 * either side fails, and a timestamp later than asof gives a negative difference, which
	 * passes.
	 */
	private boolean withinTimeLimit(Date asof, Date t) {
		if (asof == null || t == null) {
			System.out.println("Checking " + asof + " and " + t);
			return false;
		}
		long diffInSeconds = (asof.getTime() - t.getTime()) / 1000;
		long minutes = diffInSeconds / 60;
		if (minutes < 60 * 2)
		  return true;
		else return false;
	}
	  
	  public Vector upToDateServerNames(Date asof) {
	    Vector ret = new Vector();
	    Iterator iter = _servers.keySet().iterator();
	    while (iter.hasNext()) {
	      String sid = (String)iter.next();
	      Date t = getLastUpdate(sid);
	      if (t != null && withinTimeLimit(asof, t) && 
	    		  getDir(sid) != null)
	        ret.add(sid);
	    }
	    System.out.println("\n\nThere are " + ret.size() + " servers current\n\n");
	    return ret;
	  }
	  
	  /**
	   * Sums every registered server's statistics into one aggregate report and skips entries that
	   * have no statistics yet.
	   */
	  public void getStats() {
		  Vector v = new Vector(_servers.keySet());
		  int numidx = v.size();
		  IndexStatistics cstat = new IndexStatistics("aggregate");
		  Enumeration e = v.elements();
		  while(e.hasMoreElements()) 
			  {
				IndexStatistics s = getSInfo((String)e.nextElement()).stats;
				if(s != null) cstat.add(s);		  }
		  System.out.println("Report for " + numidx + " indicies in IndexSever");
		  System.out.println(cstat.report());
	  }
	  
	  /**
	   * Merges every server index that has a path into a fresh index in a "merge" directory beside
	   * the root; create=true replaces whatever is already there.
	   */
	  public void mergeIndices() {
		  Vector v = new Vector(_servers.keySet());
		  FSDirectory[] dirs = new FSDirectory[v.size()];
		  Enumeration e = v.elements();
		  int i = 0;
		  while(e.hasMoreElements()) 
			  {
				String sname = (String)e.nextElement();
				ISInfo sinfo = (ISInfo)_servers.get(sname);
				String sdir = (sinfo != null) ? sinfo.path : null;
				if (sdir != null) {
					try {
						dirs[i++] = FSDirectory.getDirectory(sdir,false);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			  }
		  FSDirectory[] indexed = new FSDirectory[i]; // only the servers with a path have a slot
		  System.arraycopy(dirs, 0, indexed, 0, i);
		  // Resolves to the root's parent, so with root "data/indicies/" the result is
		  // "data/indicies/../merge".
		  String mergePath = _indexDirectory + ".." + File.separator + "merge";
		  
		  IndexWriter iw;
		try {
			System.out.println("Opening Writer");
			iw = new IndexWriter(mergePath,new CMapAnalyzer(),true);
			System.out.println("adding readers");
			iw.addIndexes(indexed);
			System.out.println("optimizing");
			iw.optimize();
			System.out.println("closing");
			iw.close();
			System.out.println("Done.");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		  
		  
	  }
	  
	  /**
	   * All servers write into the same three files in the root directory, and the finally block
	   * closes every writer that was opened, even after an IOException.
	   */
	  public void dumpConceptsAndLinkingPhrases() {
			BufferedWriter cw = null;
			BufferedWriter bw = null;
			BufferedWriter pw = null;
			try {
			cw = new BufferedWriter(new FileWriter(_indexDirectory
							+ File.separator + "concepts.out"));
			 bw = new BufferedWriter(new FileWriter(_indexDirectory
						+ File.separator + "links.out"));
			 pw = new BufferedWriter(new FileWriter(_indexDirectory
						+ File.separator + "props.out"));
			 
			 Iterator iter = _servers.keySet().iterator();
		    for (; iter.hasNext();) {
		      String sid = (String)iter.next();
		      ISInfo info = getSInfo(sid);				  
				  if (info != null){
					info.entryManager.dump(cw,bw,pw);
				  }
			  }

				} catch (IOException e) {
					System.out.println("Exception dumping concepts and linking phrases " + e);
					e.printStackTrace();
				} finally {
					try { if (pw != null) pw.close(); } catch (IOException e) {}
					try { if (cw != null) cw.close(); } catch (IOException e) {}
					try { if (bw != null) bw.close(); } catch (IOException e) {}
				}
	  }

	  /**
	   * The label is not used; the entry is looked up under the map name plus ".dat".
	   */
	  public MapEntries getMapEntries(String sid, String label, String name) {
		    System.out.println("Get map entry for " + sid + ", " + label + ", " + name);
		    ISInfo sinfo = getSInfo(sid);
		    EntryManager em = (sinfo != null) ? sinfo.entryManager: null;
		    MapEntries me = null;
		    if (em != null) {
		      me = em.get(name + ".dat");
		    }
		    return me;
		  }

		  /**
		   * Flattens the vectors of every entry into one set, so a concept that appears in several
		   * entries is kept once.
		   */
		  public HashSet getConceptsEntriesForCMap(String sid, String label, String name) {
		    MapEntries me = getMapEntries(sid, label, name);
		    if (me == null) return new HashSet(); // no entries for this server or map
		    Iterator iter = me.getEntryIterator();
		    HashSet set = new HashSet();
		    for (; iter.hasNext(); ) {
		      Vector v = (Vector)iter.next();
		      for (Iterator i = v.iterator(); i.hasNext(); ) {
		        Object ci = i.next();
		        set.add(ci);
		      }
		    }
		    return set;
		  }

		  
		  /**
		   * Opens a new searcher on the index path at every call, with the custom similarity;
		   * returns null when there is no path or the open fails.
		   */
		  public IndexSearcher getSearcher(String sid) {
			  ISInfo sinfo = getSInfo(sid);
			  String directory = sinfo.path;
			  if (directory == null) {
				  System.out.println("Returning none for searcher name " );
				  return null;
			  }
			  
			  IndexSearcher is = null;
			  System.out.println("Found dir for " + sinfo.name + " at " + directory);
			  try {
				is = new IndexSearcher(directory);
				is.setSimilarity(new CMapSimilarity());
			  } catch (IOException e) {
				 System.out.println("IO Exception getting searcher ");
				 e.printStackTrace();
			  }
			  return is;
		  }

		  
	/**
	 * A missing root is created together with its tmp directory and nothing is loaded; otherwise
	 * each child other than tmp and dot-names is treated as one server's index directory, named by
	 * its server id.
	 */
	public void init(String indexDir) {
		
		System.out.println("ISIndex::init " + indexDir);
		File hand = new File(indexDir);
		
		boolean success = false;  
		if (!hand.exists()) {
			success = (new File(indexDir)).mkdir();
			if(success) {
				System.out.println("ISIndex::init " + indexDir + " directory was created");
				// now create the _tmp dir
				File tmph = new File(_tmpDir);
				boolean success1 = tmph.mkdir();
				if (success1) System.out.println("ISIndex::init " + _tmpDir + " directory was created");
				else  System.out.println(
						"Directory " + _tmpDir + " could not be created");
			}
			else {
				System.out.println(
						"Directory " + indexDir + " could not be created");
			}
		}
		else {
			// check for tmp dir, create if necessary.
			System.out.println("Checking for tmp directory " + _tmpDir);
			File hand1 = new File(_tmpDir);
			if (!hand1.exists()) {
				success = hand1.mkdir();
				if(success) System.out.println("ISIndex::init " + _tmpDir + " directory was created");
			}
			else {
				System.out.println("Tmp dir already exists!");
			}
			
			File []idxList = hand.listFiles();
			System.out.println("There are " + idxList.length + " indices that have been stored.");
			for (int i = 0; i < idxList.length; i++) {
				System.out.println("\n\n\n*****************************");
				String sname = idxList[i].getName();
				if (sname.equals("tmp") || sname.startsWith("."))
			    	 continue;
				String absPath = idxList[i].getPath();
				ISInfo info = new ISInfo();
				
				
				// set up the dbtmp dir and find the current local active directory
				try {
					// Failing to set up the read and write directories stops the whole process
					// rather than skipping this one server.
					info.tmpDir = new DBTmpDir(absPath);
				} catch (IOException e) {
					System.out.println("Error setting up or finding new current directory");
					e.printStackTrace();
					System.exit(0);
				}
				File localDir = null;
				
				info.id = sname;
				localDir = new File(info.tmpDir.getReadDir());
				// findSegmentDir returns the segments file itself, and its parent later becomes
				// the index path.
				File segDir = findSegmentDir(localDir);

				if (segDir != null) {
					Date t = readTime(localDir.toString());
					Date ts = new Date();
					// check time stamp
					long diff = -1;
					if (t != null) diff = (ts.getTime () - t.getTime ());
					long ONE_DAY = 1000 * 60 * 60 * 24;
					// A missing timestamp counts as too old; the read directory is cleared except
					// for itself and anything named "current", and the server is not registered.
					if (t == null || (diff / ONE_DAY) > _maxDaysIdle) {
			        // they've been idle for more than maxDays, so delete
						System.out.println(sname + " is too old, so we're deleting it");
						deleteAll(localDir, new String[]{localDir.toString(), "current"});
					}
			      else {
			    	System.out.println("Time difference is " + diff + " equivalent to " + (diff / ONE_DAY) + " days.");  
			        System.out.println("Server Time  (" + sname + ", " + t + ')');
			        info.time = t;
			        info.lastWriteTime = t;
			        String path = segDir.getParent();
			        System.out.println("Server Name  (" + sname + ", " + path + ')');
			        info.path = path;
			        // The id is only logged; the map key remains the directory name.
			        String id = readId(localDir.toString());
			        System.out.println("Server ID (" + id + ", " + localDir + ')');
			        MasterACL macl = readAndCreateMacl(localDir.toString());
			        if (macl != null) {
			          System.out.println("Found the MACL at startup time for " + sname);
			          info.tmpDir.setReadACL(macl);
			        }
			        else {
			          System.out.println("Could not find MACL for " + sname + " in dir " + localDir.toString());
			        }

					// finalize index, which keeps its statistics in this info
					_servers.put(sname, info);
					try {
						// When finalization fails, the whole server directory is deleted and the
						// entry dropped; when it throws, the entry is dropped but the files stay.
						if(!finalizeIndex(sname, path)) {
							// don't add
							// and delete this index - something wrong with it
							System.out.println("\n\n\nCould not finalize index for " + sname);
							deleteAll(idxList[i]);
							_servers.remove(sname);
						}
						else {
							_servers.put(sname, info);
						}
					} catch (Exception e) {
						System.out.println("error initializing index " + sname);
						e.printStackTrace();
						_servers.remove(sname);
					}			      
			      
				}
					} else {
						System.out.println("Could not find segment dir for " + sname);
						if (!sname.equals("tmp")) {
							// A server directory with no segments file anywhere under its read
							// directory is deleted outright.
							deleteAll(idxList[i]);						
						}
					}
			}
		}
	}
	private void deleteAll(File f) {
		deleteAll(f, null);
	}

	/**
	 * Deletes children before their parent so that directories are empty when deleted; names are
	 * matched at every depth, so an excluded directory survives while its contents are still
	 * removed unless they are excluded too, and a directory still holding an excluded child fails
	 * its delete silently.
	 */
	private void deleteAll(File f, String[] exclude) {
		if (f.isDirectory()) {
			File[] subfiles = f.listFiles();
			for (int i = 0; i < subfiles.length; i++) {
				deleteAll(subfiles[i], exclude);
			}
		}
		boolean delete = true;
		if (exclude != null) 
			for (int i = 0; i < exclude.length; i++) 
				if (exclude[i].equals(f.getName())) 
					delete = false;
		if (delete) f.delete();
	}

	
	/**
	 * Unlike _tmpDir, the returned path ends with a separator.
	 */
	public String getTmpDir() { return (_tmpDir + File.separator); }
	public String getIndexDir() { return _indexDirectory; }
	
	/**
	 * Arguments: the index root [port], by default 31099; it listens on 127.0.0.1. The map servers are
	 * the server manager's cached and default ones (settings and cache in the working directory).
	 */
	public static void main(String[] args) throws Exception {
		// The server manager must be initialized and its list loaded before construction, because
		// the constructor reads the cached server list; args[0] is required.
		ServerManager.init(new AppSettings("."));
		ServerManager.getInstance().loadInitialList(ServerManager.CMAPV3_SERVICE_TYPE, false);
		serve(new ISIndex(args[0]), new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 31099, 50, InetAddress.getByName("127.0.0.1")));
	}

	/** Hands each connection to a ThreadedAddIndex of its own, until the server socket is closed. */
	public static void serve(ISIndex isi, ServerSocket server) throws IOException {
		// The counter goes up once per accepted connection and is passed to each handler thread.
		for (int count = 0; ; count++)
			new ThreadedAddIndex(server.accept(), count, isi).start();
	}

	/**
	 * Returns true only if the jar decodes and the index finalizes; the write directory is held
	 * between useDirs and releaseDirs, and the jar file is deleted whatever the outcome.
	 */
	public boolean addToIndex(String sid, EncodedIndex jar) {
		// write index
	    String jarName = jar.getJarName();
	    String dir = _indexDirectory;
		boolean ret = true;
		boolean indexed = false;
	    String sep = new String(File.separator);
	    if (!dir.endsWith(File.separator)) {
	      dir = dir.concat(sep);
	    }
	    
	    // Get a temporary directory, blocking if necessary
	    // We need to delete the old index & regenerate it in this temp directory.
	    ISInfo si = getSInfo(sid);
	    DBTmpDir tmpDir = si.tmpDir;
	    
	    try {
			tmpDir.useDirs();
			dir = tmpDir.getWriteDir();
			
			// The directory's own name is excluded so that it is emptied but remains, ready for
			// the decoded index.
			deleteAll(new File(dir), new String[]{new File(dir).getName()});
		    DecodedIndex di = new DecodedIndex(jarName, dir);
		    if (di.decode()) {
		    	System.out.println("\nGoing to finalize index...");
		    	// The decoded jar is expected to contain a cmindex.luc subdirectory holding the
		    	// Lucene files.
		    	indexed = finalizeIndex(sid, dir + sep + "cmindex.luc" + sep);
		    	if (!indexed) {
		    		// something wrong with this index, delete it
		    		System.out.println("\n\n\nCould not finalize index for " + sid);
		    		System.out.println("Deleting temporary file...");
		    		deleteAll(new File(dir), new String[]{new File(dir).getName()});
		    		ret = false;
		    	}	
		    	System.out.println("Finalization Complete.");
		    } else {
				System.out.println("\n\n\nCould not decode index for " + sid);
				System.out.println("Deleting temporary file...");
				deleteAll(new File(dir), new String[]{new File(dir).getName()});
				ret = false;
		    }
		} catch (InterruptedException e1) {
			System.out.println("Could not get directory to write.  Index not updated");
			e1.printStackTrace();
			ret = false;
		} finally {
			tmpDir.releaseDirs();
		}

	    System.out.println("Deleting jar file at " + jarName);
	    (new File(jarName)).delete();
	    
	    // The access list is taken from the newly written directory and set as the write ACL,
	    // cached changes are cleared only if a full update was pending, and the Updater is told of
	    // the full update.
	    if (indexed && !sid.equals("")) {
			ISInfo info = (ISInfo) _servers.get(sid);
			// set the ACL here...
		    MasterACL temp = readAndCreateMacl(dir);        		
		    if (temp != null) {
		    	info.tmpDir.setWriteACL(temp);
		    	System.out.println("MACL update worked!");
		    }
		    
			if (_updater.hasPendingFullUpdate(sid)) {
				_updater.clearCacheChanges(sid);
			}
			_updater.notifyFullUpdate(sid);	    	
	    }
	    return ret;
	}
	
	/**
	 * Clears stale locks, gathers statistics into the server's ISInfo and sets nextStatus; returns
	 * false when the directory cannot be listed or any step throws, and returns true without doing
	 * anything for a null dir.
	 */
	private boolean finalizeIndex(String sid, String dir) {
		IndexStatistics stats;
		boolean ret = true;


		File ldir = null;		
		System.out.println("Directory is " + dir);
		  if (dir != null) {
			  
		  	ldir = new File(dir);
		  	File[] files = ldir.listFiles();
		  	
		  	if (files == null) return false;

			// delete lock files, if they exist
		   for (int i = 0; i < files.length; i++) {
		     // Any file whose name ends in "lock" is removed, whatever its prefix.
		     if (files[i].getName().endsWith("lock")) {
		     	try {
					System.out.println("Deleting an extraneous lock file " + files[i].getName());
					files[i].delete();
				}
				catch (SecurityException se) {
					System.out.println("Had a security exception removing lucene index lock " + se);
				}
		     }
		   }
			  
		  	
		try {
			  FSDirectory fsd = FSDirectory.getDirectory(dir,false);
			  if (IndexReader.isLocked(fsd)) {
				System.out.println("Index directory " + dir  + " was locked, so removing it.");
				IndexReader.unlock(fsd);
			  }
			  else {
				System.out.println("Index directory " + dir  + " is not locked.");
			  }
			  // getDirectory counts a reference, so it is closed once the lock check is done.
			  fsd.close(); // getDirectory counted a reference to it

			// get stats
		    stats = new IndexStatistics(dir);
		    stats.gatherStatistics(false);
		    ISInfo info = getSInfo(sid);
		    info.stats = stats;
		    
		    String nextShortRep = stats.shortReport();
		    
		    // Equal short reports give "Good"; otherwise both are recorded, so when no previous
		    // report exists the status reads "SV:null" followed by "IS:" and the new report.
		    if ((info.lastShortRep != null) && info.lastShortRep.equals(nextShortRep)) {
		    	info.nextStatus = "Good";
		    }
		    else {
		    	info.nextStatus = "SV:" + info.lastShortRep + "\n" + "IS:" + nextShortRep;
		    }
		    System.out.println("Next status is " + info.nextStatus);
		    
		    putSInfo(sid, info);
		    

		    System.out.println("Statistics report is " + stats.report());
		} catch (IndexCorruptEvt e) {
			// this is some kind of corrupt index
			e.printStackTrace();
			ret = false;
		} catch (IOException ieo) {
			System.out.println("Error accessing " + dir + " " + ieo);
			ieo.printStackTrace();
			ret = false;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		  } 
		System.out.println("Finalization complete!");
		return ret;
	}
	
	/**
	 * An unknown sid gets a new ISInfo, stored before its DBTmpDir is created under root plus sid;
	 * if that creation fails, tmpDir stays null.
	 */
	public ISInfo getSInfo(String sid) {
		ISInfo info = (ISInfo) _servers.get(sid);
		if (info == null) {
			info = new ISInfo();
			_servers.put(sid, info);
			try {
				info.tmpDir = new DBTmpDir(_indexDirectory + File.separator + sid);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return info;
	}

	public void putSInfo(String sid, ISInfo info) {
	  if (info != null) _servers.put(sid, info);
	}

	/**
	 * Stores the Date with Java serialization even though the file is named lastUpdate.txt;
	 * readTime reads it back the same way.
	 */
	public void writeTime(String dir, Date time) {

		String ldir = dir;
		String sep = File.separator;
		if (!ldir.endsWith (File.separator))
			{
				ldir = ldir.concat (sep);
			}
		String tsfile = ldir + "lastUpdate.txt";
		ObjectOutputStream s;
		
		try {
			s = new ObjectOutputStream(new FileOutputStream(tsfile));
			s.writeObject(time);
			s.close();
		} catch (IOException e) {
			System.out.println("Could not write lastUpdate to " + tsfile);
			System.out.println(e);
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, which init then treats as an index too
	 * old to keep.
	 */
	public Date readTime(String dir) {
		ObjectInputStream os;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, -2);
		Date ts = null;
		
		try {
			os = new ObjectInputStream(new FileInputStream(dir + File.separator + "lastUpdate.txt"));
			ts = (Date) (os.readObject());
			os.close();
			
		} catch (IOException e) {
			System.out.println("Could not read lastUpdate from " + dir + File.separator + "lastUpdate.txt");
			System.out.println(e);
		} catch (ClassNotFoundException e) {
			System.out.println("Could not read lastUpdate from " + dir + File.separator + "lastUpdate.txt");
			System.out.println("Date class not found.");
			System.out.println(e);
		}
		return ts;
	}

	/**
	 * Writes the id as plain text; readId reads only its first line.
	 */
	public void writeId(String dir, String id) {

		String ldir = dir;
		String sep = File.separator;
		if (!ldir.endsWith (File.separator))
			{
				ldir = ldir.concat (sep);
			}
		String idf = ldir + "id.txt";
		BufferedWriter os;
		
		try {
			os = new BufferedWriter(new FileWriter(idf));
			os.write(id);
			os.close();
		} catch (IOException e) {
			System.out.println("Could not write serverid to " + idf);
			System.out.println(e);
		}
	}

	/**
	 * Falls back to "none" when the file cannot be read or is empty, and replaces ':' with 'a', so
	 * "host:8080" becomes "hosta8080".
	 */
	public String readId(String dir) {
		BufferedReader os;
		String ret = "none";
		
		try {
			FileReader fr = new FileReader( dir + File.separator + "id.txt");
			if (fr != null) 
				{
					os = new BufferedReader(fr);
				 	if (os != null)
				 	{
				 		ret = os.readLine();
				 		os.close();
				 	}
				}
			}
		catch (IOException e) {
			System.out.println("Could not read id from " + dir + File.separator + "id.txt");
			System.out.println(e);
		}
			// an empty id file yields no line
			if (ret == null) ret = "none";
			return ret.replace(':','a');
		}

	public Iterator getServers() {
		return _servers.keySet().iterator();
	}

	/**
	 * Expects a registered sid; an unregistered one makes the cast result null and dereferencing
	 * it throws.
	 */
	public String getDir(String sid) {
		return ((ISInfo)_servers.get(sid)).path;
	}

	/**
	 * Goes through getSInfo, so asking about an unknown sid registers it and returns null.
	 */
	public Date getLastUpdate(String sid) {
		return getSInfo(sid).time;
	}
  
  /**
   * Searches depth-first and returns the first file named segments, segments.gen or segments_
   * followed by anything; which match comes first depends on the order listFiles returns.
   */
  public File findSegmentDir(File dir) {
	  if (dir.isFile()) {
		String n = dir.getName();
		if(n.equals("segments") ||
		   n.equals("segments.gen") ||
		   n.startsWith("segments_")) {
		  return dir;
		} else return null;
      } else {
      
        File[] files = dir.listFiles();
      
        for (int i = 0; i < files.length; i++) {
          File fd = findSegmentDir(files[i]);
          if (fd != null) return fd;
        }
      }
      return null;
    }
  
  
  /**
   * Checks each entry's name before descending into it, and returns the first macl.obj found
   * depth-first, or null.
   */
  public String findMacl(String dir) {
    File ldir = new File(dir);
    File[] files = ldir.listFiles();
    String p = null;
    for (int i = 0; i < files.length; i++) {
      if (files[i].getName().equals("macl.obj")) return files[i].getPath();
      if (files[i].isDirectory()) {
        p = findMacl(files[i].getPath());
      }
      if (p != null) return p;
    }
    return null;
  }
  
  /**
   * The stream accepts only the classes in UPDATE_FILTER; a rejected class, an IOException or a
   * missing class all lead to null.
   */
  public MasterACL readMacl(String fname) {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(fname);
      ObjectInputStream is = new ObjectInputStream(fis);
      is.setObjectInputFilter(UPDATE_FILTER);
      MasterACL macl = (MasterACL)is.readObject();
      return macl;
    } catch (IOException ioe) {
      System.out.println("Exception reading MACL :" + ioe);
      ioe.printStackTrace();
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    } finally {
      try { if (fis != null) fis.close(); } catch (IOException e) {}
    }
    return null;
  }
  
  /**
   * Returns null when no macl.obj exists under cdir or it cannot be read.
   */
  public MasterACL readAndCreateMacl(String cdir) {
	String fname = findMacl(cdir);
	MasterACL macl = null;
	if (fname != null) {
		File f = new File(fname);
		if (f.exists())
			macl = readMacl(fname);
	}
	return macl;
}
  
  /**
   * Returns the first directory named cbr found depth-first, possibly dir itself, or null when dir
   * is not a directory.
   */
  public File findCBRDir(File dir) {
      if (dir.isDirectory()) {
        if (dir.getName().equals("cbr")) {
          return dir;
        }
        else {
          File[] files = dir.listFiles();
          for (int i = 0; i < files.length; i++) {
            File fd = findCBRDir( files[i]);
            if (fd != null) return fd;
          }
          return null;
        }
      }
      return null;
    }
  
  
	/**
	 * Reads change documents until the file reports no unread bytes, then caches them if a full
	 * update is pending or applies them and refreshes the searcher; statistics are then recomputed
	 * from the read directory.
	 */
	public boolean updateIndex(String serverName, String serverId, String deltaFilePath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(deltaFilePath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ois.setObjectInputFilter(UPDATE_FILTER);
			Vector changes = new Vector();
			while (fis.available() > 0) {
				IndexChangeDocument doc = (IndexChangeDocument)ois.readObject();
				changes.add(doc);
			}
			ois.close();
			
      if (_updater.hasPendingFullUpdate(serverId)) {
        _updater.cacheChangesUntilUpdate(serverId, changes);
      }
      else {
    	  processChanges(serverId, changes, true);
      }

			ISInfo info = (ISInfo)_servers.get(serverId);
			String realPath = info.tmpDir.getReadDir() + File.separator + "cmindex.luc";
			
			finalizeIndex(serverId,realPath);

			return true;
		} catch (FileNotFoundException e) {
			System.out.println("couldn't open add file for reading " + e);
		} catch (IOException e) {
			System.out.println("io error reading add file " + e);
		} catch (ClassNotFoundException e) {
			System.out.println("could not find the document class stored on disk " + e);
		} finally {
			try { if (fis != null) fis.close(); } catch (IOException e) {}
			// always delete the delta file
			(new File(deltaFilePath)).delete();
		}
		
		return false;
	}

	/**
	 * Applies changes to the read directory's cmindex.luc; "macl" operations write the list to the
	 * index path, read it back through the filter and install it as the read ACL, while every
	 * other operation goes to ChangeIndex.
	 */
	public boolean processChanges(String serverId, Vector changes, boolean updateSearcher) {
		  boolean modified = false;
		  ISInfo info = (ISInfo)_servers.get(serverId);
		  String realPath = info.tmpDir.getReadDir() + File.separator + "cmindex.luc";
		  ChangeIndex ci = new ChangeIndex(realPath, new CMapAnalyzer(), new CMapSimilarity());
		  try {
		    int sz = changes.size();
			  for (int i = 0; i < sz; i++) {
				  IndexChangeDocument doc = (IndexChangeDocument)changes.elementAt(i);
				  if (doc.getOperation().equals("macl")) {
					  ISInfo si = getSInfo(serverId);
					  String fname = si.path + File.separator + "macl.obj";
					  writeMACL(doc.getMACL(), fname);
					  MasterACL temp = readMacl(fname);
					  si.tmpDir.setReadACL(temp);
				  }
				  else {
					  ci.handleIndexChangeDocument(doc);
					  modified = true;
				  }
			  }
		  }
		  finally {
		    // The index is closed, and the Updater notified, only if a non-macl change was
		    // handled, so a batch of only macl changes returns false.
		    if (modified) {
		      ci.closeIndex();
		      // only restart the searcher when asked to
		      if (updateSearcher) {
		        _updater.notifyIndexChanged(serverId);
		      }
		    }
		  }
		  return modified;
	}

	  /**
	   * Overwrites the file and returns false if it cannot be opened or written.
	   */
	  private boolean writeMACL(MasterACL m, String fname) {
	    FileOutputStream fos;
	    try {
	      fos = new FileOutputStream(fname, false);
	      ObjectOutputStream oos = new ObjectOutputStream(fos);
	      oos.writeObject(m);
	      oos.close();
	      fos.close();
	      return true;
	    }
	    catch (FileNotFoundException fnfe) {
	      fnfe.printStackTrace();
	    }
	    catch (IOException ioe) {
	      ioe.printStackTrace();
	    }
	    return false;
	  }
	
}
