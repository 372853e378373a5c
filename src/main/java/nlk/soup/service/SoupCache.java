package nlk.soup.service;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.Soup;
import nlk.exception.resio.ResioXcp;
import nlk.exception.soup.SoupXcp;
import nlk.resio.PrivServer;
import nlk.resio.WriteManager;
import nlk.resio.WriteToken;

/**
 * A cache to hold a limited number of soups in memory.
 */
public class SoupCache {

	private PrivServer _server;

	/**
	 * Maps a soup resource id to its CachedSoup. Hashtable rejects null keys with
	 * NullPointerException.
	 */
	private Hashtable _soupCache;

	/**
	 * the total number of java Soup objects this class will hold before
	 * beginning to remove the CachedSoups with the oldest time stamps.
	 */
	private int _soupCacheCapacity;

	/**
	 * the timer used to periodically run the task which saves modified soups
	 */
	private Timer _saveSoupsTimer;

	/**
	 * The mime type string which must be attached to every part in a soup
	 * resource.
	 */
	private static final String SOUP_MIME_TYPE_STR = "x-soup/x-storable";

	/**
	 * Construct with a reference to the server and a default cache capacity.
	 *
	 * @param server  reference to the PrivServer instance to be in charge of 
	 *	this cache.
	 *
	 * @throws NullPointerException if server is null.
	 */
	public SoupCache(PrivServer server) {
		this (server, DEFAULT_SOUP_CACHE_CAPACITY);
	}

	/**
	 *
	 * @param server  reference to the PrivServer instance to be in charge of
	 *	this cache.
	 * @param cacheCapacity  the total number of java Soup objects this cache
	 *	will hold before beginning to remove CachedSoups with the oldest
	 *	timestamps.
     *
     * @throws NullPointerException if server is null
	 */
	public SoupCache(PrivServer server, int cacheCapacity) {
        if (server == null)
            throw new NullPointerException("server");

		_server = server;
		// A negative capacity falls back to the default of 1. Zero is kept and stores nothing, so
		// every getSoup reads from disk and the modify/save calls find no entry.
		if (cacheCapacity < 0)
			_soupCacheCapacity = DEFAULT_SOUP_CACHE_CAPACITY;
		else
			_soupCacheCapacity = cacheCapacity;
		_soupCache = new Hashtable(_soupCacheCapacity);
	}

	/**
	 * @return boolean true if the soup is accessible locally
	 */
	public boolean isSoupAccessible(ObjectId soupResId) {
		try {
			_server.getResourceInfo(soupResId);
		}
		catch (Exception xcp) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the soup object by reading it locally from it's resource file or
	 * else by getting it out of the cache.
	 *
	 * @throws SoupXcp if the resource is not a soup or it can't be read
	 * @throws NullPointerException if soupResId is null
	 */
	public synchronized Soup getSoup(ObjectId soupResId)
		throws SoupXcp {

		try {
			// first check if the soup object is in memory (in the cache)
			CachedSoup cachedSoup = (CachedSoup) _soupCache.get(soupResId);
			// A hit refreshes the timestamp, so the soup sorts as recent in cleanCache.
			if (cachedSoup != null) {
				// the timestamp should be updated to keep it at the front of
				// the cache
				cachedSoup.setTimeStamp(System.currentTimeMillis());
			}
			else {
				// the soup is not in memory.  get it off disk
				Resource res = _server.getResourceReader(null, soupResId).readResource();
				// A resource that is not a soup gives code 21, and read failures give code 22.
				if (!(res instanceof Soup))
					throw new SoupXcp(21);
				Soup soup = (Soup) res;

				// put the Soup in the cache
				cachedSoup = new CachedSoup(soup, System.currentTimeMillis());
				// The soup is returned even when a zero capacity keeps it out of the cache.
				storeSoupInCache(soupResId, cachedSoup);
			}
			return cachedSoup.getSoup();
		}
		catch(IOException e) {
			throw new SoupXcp(22, e);
		}
		catch (ResioXcp rx) {
			throw new SoupXcp(22, rx);
		}
	}

	/**
	 * Store a CachedSoup in the cache.
     *
     * @throws NullPointerException if soupResId is null or if soup is null
	 */
	private synchronized void storeSoupInCache(ObjectId soupResId,
	   CachedSoup cachedSoup) {

        if (cachedSoup == null)
            throw new NullPointerException("soup");
            
		if (_soupCacheCapacity > 0) {
			// Eviction runs before the insert, when the map is full (or over, while a modified soup
			// that could not be written stays). For example, capacity 4 drops 2 entries and then
			// holds 3.
			if (_soupCache.size() >= _soupCacheCapacity)
				cleanCache ();

			_soupCache.put(soupResId, cachedSoup);
		}
	}

	/**
	 * Remove half of the Soups from the cache.
	 */
	private synchronized void cleanCache() {
		Vector soupResIds = new Vector(_soupCache.keySet());
		// The ids are sorted oldest timestamp first. The comparator reads the map, so sorting must
		// finish before any removal.
		Collections.sort(soupResIds, new CachedSoupComparator());

		// remove half of the soups from the cache
		int limit = (_soupCacheCapacity + 1) / 2;
		CachedSoup cachedSoup;
		for (int i = 0; i < limit; ++i) {
			cachedSoup = (CachedSoup) _soupCache.remove(soupResIds.elementAt(i));

			// if the soup has been modified then save it to disk; one that cannot be written stays
			// for the timer to try again
			if (cachedSoup.isModified()) {
				if (!saveSoup(cachedSoup.getSoup(), (ObjectId) soupResIds.elementAt(i)))
					_soupCache.put(soupResIds.elementAt(i), cachedSoup);
			}
		}
	}

    /**
     * Given the provided soup resource id, the soup is retrieved from the cache
     * and saved to disk only if it has been modified.
     * 
     * @param soupId
     */
    public synchronized void saveSoup(ObjectId soupId) {
        // retrieve the soup
        CachedSoup cachedSoup = (CachedSoup) _soupCache.get(soupId);
        // The modified flag is left set here, unlike in saveModifiedSoups.
        if (cachedSoup != null && cachedSoup._isModified)
            saveSoup(cachedSoup._soup, soupId);
    }

    /**
     * Saves all modified soups in memory to file.
     */
    private synchronized void saveModifiedSoups() {
    	// get the enumeration of cached soups
        Enumeration soupEnum = _soupCache.elements();
        CachedSoup cachedSoup;
        
        // for each cached soup, check to see if the soup has been modified
        while(soupEnum.hasMoreElements()) {
            cachedSoup = (CachedSoup) soupEnum.nextElement();
            // save the soup if it has been modified by the user
            if (cachedSoup.isModified()) {
                // the soup has been modified
                ObjectId soupResId = cachedSoup.getSoup().
                    getResourceInfoRef().getResourceId();
                // The flag is cleared only after a successful write, so a failed soup is tried
                // again on the next timer run.
                if (saveSoup(cachedSoup.getSoup(), soupResId))
                    // set the modified flag to false
                    cachedSoup.setModified(false);
            }
        }
    }
    
	/**
	 * Saves the provided soup object to disk.
	 * 
     * @throws NullPointerException if soup is null
	 */
	private synchronized boolean saveSoup(Soup soup, ObjectId id) {
        try {
            // replace the soup resource on disk with the soup's bytes
            WriteToken tok =
                WriteManager.beginWritingResource(_server.getResourceInfo(null, id),
                    new Boolean(false));
            WriteManager.writePart(tok, "cmap",
                SOUP_MIME_TYPE_STR, soup.getBytes());
            WriteManager.doneReplacingResource(tok, new Hashtable());
            return true;
        }
		catch (ResioXcp xcp) {
            // Write failures are logged and reported as false, not thrown.
            System.out.println("SoupCache::saveModifiedSoups: " + xcp.getErrMsg() +
                " " + soup.getResourceInfoRef().getResourceName());
            xcp.printStackTrace();
            return false;
        }
	}

    /**
     * Marks the soup located in the cache with the given resource id as
     * modified.
     * 
     * @param soupResId
     */
    public synchronized void setSoupModified(ObjectId soupResId) {
        CachedSoup cachedSoup = (CachedSoup) _soupCache.get(soupResId);
        // A soup that is not cached has its modification ignored.
        if (cachedSoup != null)
            cachedSoup.setModified(true);
    }
	
    public synchronized void startSaveSoupsTimer() {

        // Each call creates a new Timer. The first save runs one period (60000 ms) after starting
        // and then every period.
        _saveSoupsTimer = new Timer();
        _saveSoupsTimer.schedule(new SaveSoupsTask(), SAVE_SOUPS_TIMER_PERIOD,
            SAVE_SOUPS_TIMER_PERIOD);
    }
    
    public synchronized void stopSaveSoupsTimer() {
        // Cancel stops future runs; a run already in progress completes.
        if (_saveSoupsTimer != null)
            _saveSoupsTimer.cancel();
    }
	
	/**
	 * CachedSoup
	 *
	 * Holds a java Soup object.
	 *
	 * It also has a timeStamp unique to the java soup object which is used to
	 * determine when it should be flushed from the cache
	 */
	private class CachedSoup {

		/**
		 * The real Soup object.
		 */
		private Soup _soup;

		/**
		 * The time at which this soup was last accessed by the user.  It is used
		 * to determine when to flush the soup from the cache.
		 */
		private long _timeStamp;

        /**
         * The state of the soup can be in one of two states: in sync with file
         * or not in sync with file.  If it has been modified since it was last
         * read in from file or since it was saved to file it is not in sync.
         */
        private boolean _isModified;
        
		/**
		 * Constructor
		 *
		 * @param  soup  the Soup object
		 * @param  timeStamp  the time this soup is being cached
         *
         * @throws NullPointerException if soup is null
		 */
		public CachedSoup(Soup soup, long timeStamp) {
            if (soup == null)
                throw new NullPointerException("soup");
                
			_soup = soup;
			_timeStamp = timeStamp;
			_isModified = false;
		}

		/**
		 * @return  Soup
		 */
		public Soup getSoup() {
			return _soup;
		}

		/**
		 * @return  the time this soup was last accessed
		 */
		public long getTimeStamp() {
			return _timeStamp;
		}

        /**
         * @return boolean
         */
        public boolean isModified() {
            return _isModified;
        }
        
		/**
		 * @param  timeStamp  the time this soup is being used
		 */
		public void setTimeStamp(long timeStamp) {
			_timeStamp = timeStamp;
		}

        /**
         * @param modified  the flag signifying modification
         */
        public synchronized void setModified(boolean modified) {
            // This locks the CachedSoup itself, while callers in SoupCache already hold the cache
            // lock.
            if (modified != _isModified) {
                _isModified = modified;
            }
        }
	}

	/**
	 * CachedSoupComparator
	 */
	private class CachedSoupComparator implements Comparator {

		/**
		 * Compares the time stamps of the CachedSoups stored in the cache
		 * under the two given soup resource ids.
		 */
		public int compare(Object OID1, Object OID2) {
			// Sorts ascending by timestamp, oldest first. An id not present in the map would throw
			// NullPointerException.
			return new Long(((CachedSoup) _soupCache.get(OID1)).getTimeStamp()).compareTo(
				new Long(((CachedSoup) _soupCache.get(OID2)).getTimeStamp()));
		}
	}

    /**
     * SaveSoupsTask
     * 
     * Saves all modified soups in memory to file.
     */
    private class SaveSoupsTask extends TimerTask {
        public void run() {
            // Runs on the timer thread. saveModifiedSoups is synchronized, so it never overlaps
            // getSoup or eviction.
            saveModifiedSoups();
        }        
    }
    
	/**
	 * The default capacity of the cache.
	 */
	private static int DEFAULT_SOUP_CACHE_CAPACITY = 1;
    
    /**
     * The number of milliseconds for the timer to sleep before checking to see
     * which soups have been modified since the last save.
     */
    public static final int SAVE_SOUPS_TIMER_PERIOD = 60000;
}
