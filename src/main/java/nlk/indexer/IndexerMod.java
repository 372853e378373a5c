package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.SearchTab.SearchTab;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.resio.PrivServer;
import nlk.xml.CXLImporter;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.RAMDirectory;

/**
 * Keeps the index of the local place (My Cmaps), built with CMapAnalyzer from the resources under
 * its root folder: their names, descriptions, keywords, the text of text resources and the
 * concept and linking-phrase labels of concept maps. It indexes what is new or changed, and drops
 * what is gone, each time a search runs. The fields are the index servers': title, desc,
 * mimeType, otherinfo, sid, pid, rid, the text in "concepts" and the type markers cmap, image,
 * text, movie, audio, pdf, word and soup ("x"). Once the program has started, it adds the second
 * search tab (SearchTab) to the folder browser.
 */
public class IndexerMod implements Module {
	/** The marker field of the MIME types that start so. */
	protected static final String[][] MARKERS = {{"x-cmap/", "cmap"}, {"image/", "image"},
			{"text/", "text"}, {"video/", "movie"}, {"audio/", "audio"}, {"application/pdf", "pdf"},
			{"application/msword", "word"}, {"x-soup/", "soup"}};
	/** The folder browser's view of the search tab. */
	protected static final int SEARCH_TAB_VIEW = 6;

	protected static IndexerMod _indexerMod;

	/**
	 * The index lives in memory only. _stamps starts empty, so the first search indexes every
	 * resource.
	 */
	protected RAMDirectory _dir = new RAMDirectory();
	/** What each indexed resource (by id) was when it was indexed. */
	protected Hashtable _stamps = new Hashtable();
	/** The strings of the search user interfaces; they need no core. */
	public I18N _i18n = new I18N("nlk.indexer.encodings.Indexer");
	protected Core _core;

	public IndexerMod() throws Exception {
		// create=true writes an empty index, so the writer in update, opened with create=false,
		// and the first searcher find one.
		new IndexWriter(_dir, new CMapAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED).close();
		_indexerMod = this;
	}

	/**
	 * The indexer module last made.
	 */
	public static IndexerMod getIndexerMod() {
		return _indexerMod;
	}

	/**
	 * Brings the index up to date with the local place and searches it.
	 * @return the ResourceSearchResults, best first; null when the query does not parse
	 */
	public synchronized Vector search(String query) throws Exception {
		// Parsing comes before update, so a query that does not parse costs no indexing.
		Query q = new CMQueryParser().parse(query);
		if (q == null)
			return null;
		update();
		IndexSearcher searcher = new IndexSearcher(_dir);
		Vector hits = new Vector();
		try {
			searcher.setSimilarity(new CMapSimilarity());
			// Asks for as many hits as resources indexed, so every match comes back. It asks for
			// at least 1 even when nothing is indexed.
			ScoreDoc[] docs = searcher.search(q, null, Math.max(1, _stamps.size())).scoreDocs;
			for (int i = 0; i < docs.length; i++) {
				Document doc = searcher.doc(docs[i].doc);
				String otherInfo = doc.get("otherinfo");
				hits.add(new ResourceSearchResult(doc.get("title"), doc.get("desc"),
						new MIMEType(doc.get("mimeType")), doc.get("sid"), doc.get("pid"),
						doc.get("rid"), null, null,
						(otherInfo == null) ? null : "<otherinfo>" + otherInfo + "</otherinfo>"));
			}
		}
		finally {
			searcher.close();
		}
		return hits;
	}

	protected void update() throws Exception {
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		Hashtable found = new Hashtable();	// resource id -> content file
		Hashtable infos = new Hashtable();
		Vector folders = new Vector();
		folders.add(place.getRootInfo().getResourceId());
		// folders grows while it is walked, and the index loop reaches the new ones. Only
		// resources whose content is not a directory are kept.
		for (int i = 0; i < folders.size(); i++) {
			for (Iterator it = place.getChildResourceInfos((ObjectId)folders.get(i)).iterator(); it.hasNext();) {
				ResourceInfo info = (ResourceInfo)it.next();
				File file = new File(place.getResourceReader(null, info.getResourceId())
						.getURLToResource().toURI());
				if (file.isDirectory())
					folders.add(info.getResourceId());
				else {
					found.put(info.getResourceId(), file);
					infos.put(info.getResourceId(), info);
				}
			}
		}
		// create=false keeps the existing documents. Only changes are written below.
		IndexWriter writer = new IndexWriter(_dir, new CMapAnalyzer(), false,
				IndexWriter.MaxFieldLength.UNLIMITED);
		try {
			for (Enumeration e = _stamps.keys(); e.hasMoreElements();) {
				ObjectId id = (ObjectId)e.nextElement();
				// A resource no longer under the root loses its document and its stamp.
				if (!found.containsKey(id)) {
					writer.deleteDocuments(new Term("rid", id.toString()));
					_stamps.remove(id);
				}
			}
			for (Enumeration e = found.keys(); e.hasMoreElements();) {
				ObjectId id = (ObjectId)e.nextElement();
				ResourceInfo info = (ResourceInfo)infos.get(id);
				File file = (File)found.get(id);
				// Any change in these, or in the file's time or size, re-indexes the resource.
				// Null parts print as "null", so a value appearing or vanishing counts as a
				// change.
				String stamp = info.getResourceName() + "|" + info.getResourceDescription() + "|"
						+ info.getKeywords() + "|" + info.getResourceMIMETypeRef() + "|"
						+ info.getResourceOtherTypeInfo() + "|" + info.getCachedProjectId() + "|"
						+ file.lastModified() + "|" + file.length();
				if (!stamp.equals(_stamps.get(id))) {
					// updateDocument deletes by the rid term, then adds, so each resource keeps
					// one document. rid is NOT_ANALYZED so the term matches whole.
					writer.updateDocument(new Term("rid", id.toString()), document(info, file));
					// The stamp is set only after the document was written. If document throws,
					// the next search tries again.
					_stamps.put(id, stamp);
				}
			}
		}
		finally {
			writer.close();
		}
	}

	protected Document document(ResourceInfo info, File file) throws Exception {
		Document doc = new Document();
		String major = info.getResourceMIMETypeRef().getMajorType();
		add(doc, "title", info.getResourceName(), Field.Index.ANALYZED);
		add(doc, "desc", info.getResourceDescription(), Field.Index.ANALYZED);
		add(doc, "otherinfo", info.getResourceOtherTypeInfo(), Field.Index.ANALYZED);
		// mimeType, sid and pid are stored for the hit but not searchable.
		add(doc, "mimeType", info.getResourceMIMETypeRef().toString(), Field.Index.NO);
		add(doc, "sid", PrivServer.LOCAL_SERVER_ID.toString(), Field.Index.NO);
		add(doc, "pid", info.getCachedProjectId().toString(), Field.Index.NO);
		add(doc, "rid", info.getResourceId().toString(), Field.Index.NOT_ANALYZED);
		for (int i = 0; i < MARKERS.length; i++) {
			// This is a prefix match, e.g. "text/plain" gets text:x. The prefixes do not overlap,
			// so a resource gets at most one marker.
			if (info.getResourceMIMETypeRef().toString().startsWith(MARKERS[i][0]))
				doc.add(new Field(MARKERS[i][1], "x", Field.Store.NO, Field.Index.NOT_ANALYZED));
		}
		StringBuffer text = new StringBuffer();
		Object[] words = {info.getResourceName(), info.getResourceDescription(), info.getKeywords()};
		for (int i = 0; i < words.length; i++) {
			// Name, description and keywords also go into "concepts", so unfielded queries find
			// them.
			if (words[i] != null)
				text.append(words[i]).append('\n');
		}
		if (major.equals("text"))
			text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		else if (major.equals("x-cmap")) {
			ConceptMap map;
			InputStream in = new FileInputStream(file);
			try {
				map = CXLImporter.getDecodedMap(in);
			}
			finally {
				in.close();
			}
			Vector nodes = new Vector();
			// A map that does not decode leaves only name, description and keywords in the text.
			if (map != null) {
				nodes.addAll(map.getGraphicalConceptMapRef().getConcepts());
				nodes.addAll(map.getGraphicalConceptMapRef().getLinkingPhrases());
			}
			for (int i = 0; i < nodes.size(); i++)
				text.append(((GraphicalNode)nodes.get(i)).getNodeLabel()).append('\n');
		}
		// The text is searchable but not stored, so hits cannot show it.
		doc.add(new Field("concepts", text.toString(), Field.Store.NO, Field.Index.ANALYZED));
		return doc;
	}

	protected static void add(Document doc, String name, String value, Field.Index index) {
		// A null value leaves the field out, so doc.get returns null for it in search.
		if (value != null)
			doc.add(new Field(name, value, Field.Store.YES, index));
	}

	//-----------------------------------------------
	// Implementation of the Module interface.
	//-----------------------------------------------

	public void initialize(Core core) throws Exception {
		// The core is kept for initCompleted, which posts to it.
		_core = core;
	}

	public String getName() {
		return "Indexer Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Keeps the index of My Cmaps for searches";
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
		try {
			// The tab is added only once the program has started. A failure is printed so that
			// startup goes on without the tab.
			_core.postModuleEvt(new AddFolderBrowserTabEvt(this, new SearchTab(_core, this), SEARCH_TAB_VIEW));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}
}
