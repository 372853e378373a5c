package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;
import nlk.indexer.WebSearchResult;
import nlk.indexer.search.Search;
import nlk.util.ServerList;

/** The class which controls both searching AND the display of
 * search results.
 * <br>
 * @see SearchControlsPanel
 * @see SearchResultsComp
 */
public class SearchPanel extends JPanel implements ActionListener {

	/**
	 * Owns both the search controls and the results view; each action event starts a search or
	 * stops the running one.
	 */
	protected SearchControlsPanel _scp = null;
	protected SearchResultsComp _src = null;
	protected I18N _i18N = null;
	protected int _iMode = 0;

	/** Convenience constructor that calls the full constructor with the default mode. */
	public SearchPanel(I18N i18n, CoreWnd wnd, Core core, Module module) {
		// Mode 0: title row, both pickers at their first entries.
		this(i18n, wnd, core, module, 0);
	}

	/** Actual constructor that uses the builtin layout manager,
	 * but allows the caller to customize the interface for the
	 * position IconPickers to start in.
	 * @param i18n The internationalization used.
	 * @param wnd The main window this panel is in.
	 * @param core The core.
	 * @param module The 'owning' Module.
	 * @param mode The operation mode.  Creates panel for specified mode.
	 * @see Search
	 */
	public SearchPanel(I18N i18n, CoreWnd wnd, Core core, Module module, int mode) {
		super();
		_i18N = i18n;
		_iMode = mode;
		int whereIdx=0;
		int typeIdx=0;

		// Start positions for the pickers: modes 1 and 3 begin at My Places and Images, mode 2 at
		// My Places and Clip Art.
		switch(_iMode) {
			case 1:
			case 3:
				whereIdx = 1;
				typeIdx = 3;
				break;
			case 2:
				whereIdx = 1;
				typeIdx = 2;
				break;
			default:
				break;
		}

		//// Set up overall panel attributes...
		setBackground(SearchViewMod.TAB_BACKGROUND_COLOR);

		//// Create and connect the components...
		_scp = new SearchControlsPanel(_i18N, whereIdx, typeIdx, _iMode);
		// This panel listens for both button clicks and Enter in the query field.
		_scp.addActionListener(this);
		_src = new SearchResultsComp(_i18N, wnd, core, module, _iMode);
		// and add them...
		setLayout(new BorderLayout());
		add(_scp, BorderLayout.NORTH);
		add(_src);
	}

	/**
	 * Set only on the event thread; the worker writes its own fields.
	 */
	protected DoSearch _currentRunningSearch = null;

	//// TypeRestrict constants...
	/** Use nothing to type-restrict. */
	protected static final int RT_ANY = 0;
	/** Put in +(cmap:x) internally to restrict results to cmaps. */
	protected static final int RT_CMAP = 1;
	/** Put in +(otherinfo:CLIP_ART) internally to restrict results to clip art. */
	protected static final int RT_CLIP_ART = 2;
	/** Put in +(image:x) internally to restrict results to images */
	protected static final int RT_IMAGE = 3;
	/** Put in +(text:x) internally to restrict results to text. */
	protected static final int RT_TEXT = 4;
	/** Put in +(movie:x) internally to restrict results to movies. */
	protected static final int RT_MOVIE = 5;
	/** Put in +(audio:x) internally to restrict results to audio. */
	protected static final int RT_AUDIO = 6;

	//// Search location constants...
	/** Search user's Cmaps only... */
	protected static final int ST_MY_CMAPS = 0;
	/** Search any server the user has added or moved to 'preferred' listing. */
	protected static final int ST_MY_PLACES = 1;
	/** Search all servers -- preferred or not. */
	protected static final int ST_ALL_PLACES = 2;
	/** Go off the web for other search engines. */
	protected static final int ST_WEB = 3;

	/** Handles all search requests, by gathering up the values from the Controls Panel
	 * and creating a new Search thread.
	 */
	public void actionPerformed(ActionEvent ae) {
		//// First, if there's a search running, stop it.
		if (_currentRunningSearch != null) {
			// A search still being set up counts as running, so a second action cancels it too.
			if (_currentRunningSearch.isFinished() == false) {
					_currentRunningSearch.stop();
					_currentRunningSearch = null;
					return;
			} else
				_currentRunningSearch = null;
		}

		//// If you've gotten this far, there isn't a search in progress.
		//// At this point, clear the existing visual display of results.
		_src.clearAll();

		//// Create the new search thread...
		String q = _scp.getQuery().trim();
		System.out.println("Search for: " + q);
		if (q.length() == 0) {
			_src.showMessage(_i18N.getString("EmptyQueryMessage"));
			return;
		}
		int whereToSearch = _scp.getSearchBounds();

		_currentRunningSearch = new DoSearch();
		_currentRunningSearch._query = q;
		// Overwritten at the next assignment.
		_currentRunningSearch._iResType = RT_ANY;
		_currentRunningSearch._iWhereToSearch = whereToSearch;
		_currentRunningSearch._iResType = _scp.getSearchType();

		Thread searchThread = new Thread(_currentRunningSearch);
		// Daemon, so an unfinished search does not keep the JVM running on exit.
		searchThread.setDaemon(true);
		searchThread.start();
	}

	public class DoSearch implements Runnable {
		public String _query = "";
		protected int _iWhereToSearch = ST_MY_CMAPS;
		public int _iResType = RT_ANY;
		protected Search _currentSearch = null;
		protected boolean _stopped = false;

		/**
		 * Calls stop on the inner Search; until run has built it, run stops it once it is built.
		 */
		public synchronized void stop() {
			_stopped = true;
			if (_currentSearch != null)
				_currentSearch.stop();
		}
		public boolean isFinished() {
			return (_currentSearch == null) ? _stopped : _currentSearch.isFinished();
		}

		public void run() {
			String tmpQuery;

			// Words are wrapped in +( ), so e.g. "cats" becomes +(cats) locally.
			_query = escapeSpecialCharacters(_query.trim());
			_scp.setSearchStatus(true);

			SearchSpec searchSpec = new SearchSpec();
			searchSpec.localQuery = "";
			searchSpec.serverQuery = "";
			searchSpec.webQuery = "";
			searchSpec.searchLocal = false;
			searchSpec.searchServer = false;
			searchSpec.searchWeb = false;
			switch (_iWhereToSearch) {
				// The server query keeps the local part and appends the preferred server ids: with
				// ids "a:b" and "c" it becomes +(q) +(sid:(aab) sid:(c)). With no preferred
				// server, only My Cmaps is searched and the panel says so.
				case ST_MY_PLACES: {
					searchSpec.searchLocal = true;
					searchSpec.searchServer = true;

					StringBuffer localQ = new StringBuffer("+(");
					localQ.append(_query);
					localQ.append(")");

					searchSpec.localQuery = localQ.toString();

					localQ.append(" +(");

					//// Restrict the server query to the ids of the preferred servers...
					boolean first = true;
					Enumeration sis = ServerList.getServerList().getEntirePlacesList().elements();
					ServerInfo si = null;
					while (sis.hasMoreElements()) {
						si = (ServerInfo) sis.nextElement();
						if (si.isPreferred()) {
							if (first) {
								first = false;
								localQ.append("sid:");
							} else
								localQ.append(" sid:");
							localQ.append("(");
							// Colons are replaced with 'a', so ids are never written with a colon
							// inside.
							localQ.append(si.getServerId().replace(':', 'a'));
							localQ.append(")");
						}
					}
					localQ.append(")");

					searchSpec.serverQuery = localQ.toString();
					if (first) {
						searchSpec.searchServer = false;
						_src.showMessage(_i18N.getString("NoPreferredPlacesMessage"));
					}
				}; break;
				case ST_ALL_PLACES:
					searchSpec.searchLocal = true;
					searchSpec.searchServer = true;
					searchSpec.localQuery = "+(" + _query + ")";
					searchSpec.serverQuery = searchSpec.localQuery;
					break;
				case ST_WEB:
					searchSpec.searchWeb = true;
					//// Web searches get no type restrictions.
					searchSpec.typeRestrictSelected = false;
					searchSpec.webQuery = _query;
					searchSpec.wsSearchType = "Selection Search";
					break;
				default:
					//// Everything else defaults to MY_CMAPS...
					searchSpec.searchLocal = true;
					searchSpec.localQuery = "+(" + _query + ")";
					break;
			}

			//// Type restrictions...
			if ( ! (_iWhereToSearch == ST_WEB || _iResType == RT_ANY) ) {
				//// put in type restrictions!
				tmpQuery="";
				switch (_iResType) {
					case RT_CMAP:
						tmpQuery = " +(cmap:x)";
						break;
					case RT_CLIP_ART:
						tmpQuery = " +(otherinfo:CLIP_ART)";
						break;
					case RT_IMAGE:
						tmpQuery = " +(image:x)";
						break;
					case RT_TEXT:
						tmpQuery = " +(text:x)";
						break;
					case RT_MOVIE:
						tmpQuery = " +(movie:x)";
						break;
					case RT_AUDIO:
						tmpQuery = " +(audio:x)";
						break;
				}
				if (tmpQuery.length() > 0) {
					searchSpec.typeRestrictSelected = true;
					if (searchSpec.serverQuery.length() > 0)
						searchSpec.serverQuery += tmpQuery;
					if (searchSpec.localQuery.length() > 0)
						searchSpec.localQuery += tmpQuery;
				}
			}

			//// Okay, the searchSpec has been constructed.
			//// Use it to search, and wait in a loop...
			synchronized (this) {
				_currentSearch = new Search(searchSpec);
				if (_stopped)
					_currentSearch.stop();
			}
			_currentSearch.start();

			Object[] array = null;
			int iHash = 0;
			// Hits are polled twice a second; iHash counts how many were already passed on, so
			// each hit is added once.
			while (_currentSearch.isFinished() == false) {
				array = _currentSearch.getHits().toArray();
				while (iHash < array.length) {
					addResult((SearchResult) array[iHash++]);
				}
				try {
					Thread.sleep(500L);
				} catch (InterruptedException xcp) {
				}
			}
			// One last pass picks up hits that came in after the final poll.
			array = _currentSearch.getHits().toArray();
			while (iHash < array.length) {
				addResult((SearchResult) array[iHash++]);
			}

			//// Signal the user the search has completed...
			_scp.setSearchStatus(false);
		}
	}

	/** The most basic character handling search query string for a
	 * full-text engine.  The +/- characters in conjunction with the
	 * word-delimiters in a phrase like "must-have" have unfortunate
	 * ways of making text un-searchable.
	 */
	public static String escapeSpecialCharacters(String input) {
		StringBuffer buf = new StringBuffer();
		char[] triggers = new char[]{'+', '-'};
		for (int i = 0; i < input.length(); i++) {
			for (int j = 0; j < triggers.length; j++) {
				if (input.charAt(i) == triggers[j]) {
					if (i > 0 && input.charAt(i-1) != ' ')
						buf.append("\\");
				}
			}
			buf.append(input.charAt(i));
		}
		return buf.toString();
	}

	/** Handles all kinds of incoming search results, and dispatches
	 * them to the view(s) for display.
	 * @param searchResult The resource to handle.
	 */
	public void addResult(SearchResult searchResult) {

		// If "No resources found in my Cmaps" is displayed, ignore...
		if (searchResult.getName().equals("No resources found in my Cmaps")) {
			return ;
		}
		MIMEType mimeType = searchResult.getMIMEType();
		// A source's error (a result without resource) shows its message, from the indexer's strings.
		if (searchResult instanceof ResourceSearchResult && ((ResourceSearchResult) searchResult).getRid() == null)
			_src.showMessage(IndexerMod.getIndexerMod()._i18n.getString(((ResourceSearchResult) searchResult).getDesc()));

		//// Skip unknown types, projects and aliases...
		if (mimeType == null || mimeType.toString().equals("x-unknown/x-unknown")
				|| mimeType.toString().startsWith("x-nlk-project")
				|| mimeType.toString().startsWith("x-nlk-alias")) {
			return ;
		} else {
			//// These are objects possibly used...
			ResourceInfo resInfo = null;

			//// Create the ResourceInfo, doing specific checks if
			//// it's a web or resource search result...
			if (searchResult instanceof ResourceSearchResult) {
				 resInfo = 
				 	 getResInfoFromResSrcResult((ResourceSearchResult) searchResult);
			}
			else if (searchResult instanceof WebSearchResult) {
				resInfo = getResInfoFromWebSrcResult((WebSearchResult) searchResult);
			}

			//// Almost done!  Now shove it along to the display(s)...
			if (resInfo != null) {
				_src.addResource(resInfo);
			}
		}
	}

	/** Builds a ResourceInfo from a web search result, using a special
	 * flag so that the views know to render it as a web resource.
	 * @param wsr The web search result to convert to a ResourceInfo.
	 * @return The ResourceInfo, or null if the result has no URL.
	 */
	public static ResourceInfo getResInfoFromWebSrcResult(WebSearchResult wsr) {
		String url = wsr.getUrl();
		if (url == null)
			return null;

		//// Create the ResourceInfo object...
		ResourceInfo resInfo = new ResourceInfo(new ObjectId());

		//// Put in the special WEB_RESOURCE key so the views
		//// know to render it differently...
		resInfo.put("WEB_RESOURCE", new Boolean(true));

		//// Now load some data into it...
		String name = wsr.getName();
		String desc = wsr.getDesc();
		MIMEType mimeType = wsr.getMIMEType();

		//// Test and put in!
		if (name != null)
			resInfo.setResourceName(name);
		if (desc != null)
			resInfo.setResourceDescription(desc);
		if (mimeType != null)
			resInfo.setResourceMIMETypeRef(mimeType);
		resInfo.setFilename(url);

		return resInfo;
	}

	/** Converts a ResourceSearchResult to a ResourceInfo, hopefully
	 * including all the fields necessary for interfacing with existing
	 * app capabilities.
	 * @return null if impossible.
	 */
	public static ResourceInfo getResInfoFromResSrcResult(ResourceSearchResult rsr) {
		String sid = rsr.getSid();
		String pid = rsr.getPid();	// May be null.
		String rid = rsr.getRid();
		if (rid == null || sid == null)
			return null;

		//// Retrieval of data ////
		String name = rsr.getName();
		String desc = rsr.getDesc();
		MIMEType mimeType = rsr.getMIMEType();
		String owner = rsr.getIndexedData("owner");
		String creator = rsr.getIndexedData("creator");
		String otherInfo = rsr.getIndexedData("otherinfo");
		String keywords = rsr.getIndexedData("keywords");
		String created = rsr.getIndexedData("created");
		String modified = rsr.getIndexedData("modified");
		byte[] thumbBytes = rsr.getThumbnailBytes();
		String localeStr = rsr.getIndexedData("locale");

		String serverFldr = rsr.getIndexedData("server");
		String fldrPath = "";	// the index server sends the folder path within "server"

		String realMT = rsr.getIndexedData("targetMimeType");
	  	String realOTI = rsr.getIndexedData("targetotherinfo");

		//// ResourceInfo Creation, now that all the constructor data is obtained...
		ResourceInfo resInfo = new ResourceInfo(new ObjectId(rid.trim()));
		resInfo.setNewResourceId(resInfo.getId());
		resInfo.cacheServerId(new ObjectId(sid.trim()));
		if (pid != null)
			resInfo.cacheProjectId(new ObjectId(pid.trim()));

		if (name != null)
			resInfo.setResourceName(name.trim());
		if (desc != null)
			resInfo.setResourceDescription(desc.trim());
		if (mimeType != null)
			resInfo.setResourceMIMETypeRef(mimeType);
		if (creator != null)
			resInfo.setResourceCreator(creator.trim());
		if (owner != null)
			resInfo.setResourceOwner(owner.trim());

		//// Other type info handling: strip leading "null"s, normalize clip art marker...
		if (otherInfo != null) {
			// Leading "null" strings are stripped repeatedly, so "nullnullclip_art" becomes
			// CLIP_ART; only the first clip_art is replaced, which matches the otherinfo:CLIP_ART
			// type filter.
			String otherTypeInfo = otherInfo.trim();
			while (otherTypeInfo.startsWith("null"))
				otherTypeInfo = otherTypeInfo.substring(4);
			int idx = otherTypeInfo.indexOf("clip_art");
			if (idx != -1)
				otherTypeInfo = otherTypeInfo.substring(0, idx) + "CLIP_ART" + ((idx + 8 < otherTypeInfo.length()) ? otherTypeInfo.substring(idx+8) : "");
			resInfo.setResourceOtherTypeInfo(otherTypeInfo);
		}

		//// Add Keywords (tokens separated by spaces, no quotes)
		if (keywords != null) {
			// Split on single spaces, so double spaces yield empty keywords.
			String[] keywordTokens = keywords.trim().split(" ");
			Vector keywordVec = new Vector(keywordTokens.length);
			for (int i = 0; i < keywordTokens.length; i++)
				keywordVec.add(keywordTokens[i]);
			resInfo.setKeywords(keywordVec);
		}

		//// Format dates safely, skipping it if any chokes.
		if (created != null && created.trim().length() > 0) {
			try {
				resInfo.setTimeResourceAddedRef(new ExtDate(created.trim()));
			} catch (Exception e) {
			}
		}
		if (modified != null && modified.trim().length() > 0) {
			try {
				resInfo.setTimeResourceModifiedRef(new ExtDate(modified.trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (localeStr != null && localeStr.trim().length() > 0) {
			try {
				Locale locale = new Locale(localeStr.trim());
				resInfo.setLocale(locale);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (thumbBytes != null)
			resInfo.setThumbnail(thumbBytes);

		//// Server-specific folder path of the resource
		if (serverFldr != null && fldrPath != null)
			resInfo.putTrans("ResSvrFldrPath", serverFldr.trim() + fldrPath.trim());

		//// Alias target type info
		if (realMT != null && realMT.trim().length() > 0) {
			String sMT = realMT.trim();
			try {
				MIMEType mttype = new MIMEType(sMT);
				resInfo.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, mttype);
			} catch (InvalidParameterXcp ipxcp) {
			 System.out.println("RealMIMEType = " + sMT);
			 ipxcp.printStackTrace();
			}
			//// other type stuff
			if (realOTI != null && realOTI.trim().length() > 0) {
				resInfo.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, realOTI);
			}
		}

		return resInfo;
	}
}
