/*
 * Runs one concept-map search against an index server's Lucene index and delivers the permitted,
 * rescored hits either over an object stream or into an in-memory vector. A caller sets the query,
 * accounts, servers and paging through a constructor and then calls run. run takes the index's
 * query lock and searcher, searches, checks each hit against the account list and sends results
 * one object at a time or in XML batches. The synchronized saveObject overloads are the output
 * path shared by run and tooBusy, and checkAlive reads the start time that run records. Timings go
 * to the index server's statistics and, when the query parsed, to a log file.
 */
package nlk.IndexServer.search;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.index.ISIndex;
import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.CMDocScore;
import nlk.indexer.CMQueryParser;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.MasterACL;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.XMLResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;

import us.ihmc.util.Base64FormatException;
import us.ihmc.util.Base64Transcoders;

/**
  The ResourceQuery class will find the documents matching the query.
*/
public class ResourceQuery extends nlk.IndexServer.search.ISSearch
{
	/**
	 * Index supplying the lock, searcher, per-server ACLs and statistics; when null, run builds
	 * one from indexDir or gives up if that is null too.
	 */
	public  ISIndex             isi = null;
	public  Hits                hits = null;

	public String queryString;
	public String cm;
	public String[] includedServers;
	public String indexDir;
	public String searchType;
	public Vector results;
	private Vector _serverList = null;

	private Hashtable _notifyTime = new Hashtable();

	/**
	 * Accounts passed to each MasterACL permission check; constructors without this argument leave
	 * it null.
	 */
	protected Vector _accountList;
	/**
	 * When null, only ResourceSearchResult objects are kept, in results; XML batches and Documents
	 * are dropped.
	 */
	private ObjectOutputStream _oos = null;
	private Date startTime;
	private Date queryFinishTime;
	private boolean _returnXML = false;
	/**
	 * First hit index to examine, for paging; _maxHits caps accepted results, not scanned hits.
	 * These defaults hold for constructors that do not set them.
	 */
	private int _lastHitNum = 0;
	private int _maxHits = 199;

    public ResourceQuery()
    {
    	super();
    }

    public ResourceQuery(String aString)
    {
    	super(aString);
    }

	public ResourceQuery(String qS, String c,
					     String[] iS, String iD,
					     String sT)
 	{
    	queryString = qS;
    	cm = c;
    	includedServers = iS;
    	indexDir = iD;
    	searchType = sT;
    	results = new Vector();
    	isi = null;

		_accountList = null;
   	}

    public ResourceQuery(ISIndex i, String qS, String c,
                         String[] iS, String iD,
                         String sT)
    {
    	queryString = qS;
    	cm = c;
    	includedServers = iS;
    	indexDir = iD;
    	searchType = sT;
    	results = new Vector();
    	isi = i;

		_accountList = null;
   	}

	public ResourceQuery(ISIndex i, String qS, String c,
						 String[] iS, String iD,
						 String sT, Vector accountList,
						 Vector servers, boolean returnXML)
	{
		queryString = qS;
		cm = c;
		includedServers = iS;
		indexDir = iD;
		searchType = sT;
		results = new Vector();
		isi = i;
		_returnXML = returnXML;

		// Get the list of accounts
		_accountList = accountList;
		_serverList = servers;
	}
	public ResourceQuery(ISIndex i, String qS, String c,
						 String[] iS, String iD,
						 String sT, Vector accountList,
						 Vector servers, ObjectOutputStream oos, boolean returnXML, int lastHitNum, int maxHits)
	{
		queryString = qS;
		cm = c;
		includedServers = iS;
		indexDir = iD;
		searchType = sT;
		results = new Vector();
		isi = i;
		_oos = oos;
		_returnXML = returnXML;

		// Get the list of accounts
		_accountList = accountList;
		_serverList = servers;

		_lastHitNum = lastHitNum;
		_maxHits = maxHits;
	}

	/**
	 * True once more than two whole minutes have passed since run began: 179999 ms truncates to 2
	 * and gives false, 180000 ms gives 3 and true. Before run sets startTime it is always false.
	 */
	public synchronized boolean checkAlive()
	{
		long totalTime;
		Date now = new Date();

		if (startTime == null)
			totalTime = 0;
		else
			totalTime = now.getTime() - startTime.getTime();

		// whole minutes elapsed
		totalTime = totalTime / (60*1000);
		if (totalTime > 2) {  // if the query has lasted more than two minutes it's dead, let go of it
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Without a stream the result is appended to results; a failed write returns false, which
	 * makes run stop.
	 */
	public synchronized boolean saveObject(ResourceSearchResult r)
	{
		if (_oos != null) {
			try {
				System.out.println("Writing " + r.getName());
				_oos.writeObject(r);
			} catch (IOException e) {
				System.out.println("ResourceQuery::IOException writing to output stream " + e);
				e.printStackTrace();
				return false;
			}
		} else {
			results.add(r);
		}
		return true;
	}

	/**
	 * Without a stream the Document is discarded and true is still returned.
	 */
	public synchronized boolean saveObject(Document r)
	{
		if (_oos != null) {
			try {
				System.out.println("Writing " + r.get("title"));
				_oos.writeObject(r);
			} catch (IOException e) {
				System.out.println("ResourceQuery::IOException writing to output stream " + e);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends a whole batch as one object; false on a write failure ends the search in run.
	 */
	public synchronized boolean saveObject(Vector xml)
	{
		if (_oos != null) {
			try {
				_oos.writeObject(xml);
			} catch (IOException e) {
				System.out.println("ResourceQuery::SaveObject IOException writing to output stream " + e);
				System.out.println("ResourceQuery::SaveObject Discontinuing Search");
				return false;
			}
		}
		return true;
	}

	// create a comma delimited file to help us track down what the user has
	// been searching
	public synchronized void saveQuery(String q, double elapsed,
										double query, double xmits,
										int numresults)
	{
		FileWriter     fw = null;
		Date           nowdate = new Date();

		try {
			// Opened in append mode, relative to the working directory; columns are date, query,
			// result count, elapsed, query time and transmit time, which is not the parameter
			// order.
			fw = new FileWriter("runQueries.txt", true);
			fw.write(nowdate + "," + q + "," + numresults + "," + elapsed + "," +
					 query + "," + xmits + "\n");
		} catch (IOException io) {io.printStackTrace();}
		finally {
			// Closing in finally releases the file even when the write throws.
			try { if (fw != null) fw.close(); } catch (IOException io) {io.printStackTrace();}
		}
	}
	public void run()
	{
		int numresults = 0;
		// Starts empty so the first permission check always loads an ACL.
		String lastSid = "";
		double queryTime;
		double xmitTime;
		double elapsedTime;
		Date  nowdate;
		long msQuery;
		long msTransmission;
		long msElapsedTime;
		String newLine = "\n";
		int unvetted = 0;
		int nonHidden = 0;
		int blockedVisible = 0;
		Vector xmlBuffer = null;
		// XML strings are buffered and sent in Vectors of this size.
		int batchSize = 30;

		// Recorded first, so checkAlive and the timings include opening the index and parsing.
		startTime = new Date(); // record when the query started

		CMDocScore cmd = new CMDocScore();

		if (isi == null) {
			if (indexDir != null) {
				isi = new ISIndex(indexDir);
			} else {
				System.out.println("ResourceQuery::The index server index has not been created, and there is not directory, so we will fail");
				return;
			}
		}

		CMQueryParser cmp = new CMQueryParser();
		Query query = cmp.parse(queryString);

		// Tell us what we got; a query that did not parse is null, and its search below fails with generalParseError
		if (query != null)
			System.out.println("Searching for: " + query.toString("concepts"));

		MultiSearcher ms = null;
		String currentDirectory = "";

		try {
			// Lock then searcher; the finally below releases them in reverse order, also after the
			// early return when there is no searcher.
			isi.getQueryLock();
			isi.getUpdater().useSearcher();

			ms = isi.getMS();
			if (ms == null)  // Check for a null searcher
				return;

				// Set before searching so the hit scores use this similarity.
				ms.setSimilarity(new CMapSimilarity());

			cmd = new CMDocScore();
			try {
				System.out.print("Going to query...");
				hits = ms.search(query);
				System.out.println("Done.");

			} catch (BooleanQuery.TooManyClauses cl) {
				// The error takes the form the client expects: one XML string inside a Vector, or
				// a ResourceSearchResult.
				if (_returnXML) {

					String tempStr = XMLResult.createErrorResult("tooManyBoolean", "tooManyBooleanDesc");

					// Holds the search results temporarily.
					Vector tempResults = new Vector();
					tempResults.add(tempStr);
					saveObject(tempResults);
				} else
					saveObject(ResourceSearchResult.createErrorResult("tooManyBoolean", "tooManyBooleanDesc"));
				return;
			} catch (Exception e) {
				if (_returnXML) {
					String tempStr = XMLResult.createErrorResult("generalParseError", "generalParseErrorDesc");

					// Holds the search results temporarily.
					Vector tempResults = new Vector();
					tempResults.add(tempStr);
					saveObject(tempResults);
				} else
					saveObject(ResourceSearchResult.createErrorResult("generalParseError", "generalParseErrorDesc"));

				return;
			} finally {
				// Set even when the search throws, so transmit time is measured from the end of
				// the search.
				queryFinishTime = new Date();
			}

			int hitsStart;
			MasterACL master = null;

			if (hits != null) {
				hitsStart = _lastHitNum;
				// A start equal to the hit count runs the loop zero times and still flushes and
				// logs; a larger start goes straight to the finally.
				if (hitsStart > hits.length()) {
					return;
				}
				System.out.println(" we got " + hits.length() + " hits before filtering.");
				// Only permitted documents count toward _maxHits, so with start 0 and cap 199 the
				// loop scans past hit 199 when some hits are blocked.
				for (int i = hitsStart; (i < hits.length()) && (numresults < _maxHits); i++) {

					Document doc = hits.doc(i);

					if (doc != null) {
						String sid = doc.get("sid");
						String pid = doc.get("pid");
						// The original resource id is preferred over rid.
						String rid = doc.get("origrid");
						if (rid == null)
							rid = doc.get("rid");
						String url = doc.get("url");
						String shorturl = doc.get("shorturl");
						String folder = "---";
						boolean readThisDoc = true;
						String status = doc.get("readStatus");
						// Documents with no readStatus or with "hidden" must pass the ACL check;
						// any other status is counted as unvetted and returned unchecked.
						if (status == null || status.equals("hidden")) {
							nonHidden++;

							// The ACL is reused across consecutive hits from the same sid;
							// alternating sids reload it each time.
							if (!lastSid.equals(sid)) {
								master = isi.getMACL(sid);
								lastSid = sid;
							}

							// A sid with no ACL blocks the document.
							if (master == null || !master.checkPermissionForQuery(_accountList, pid)) {
								readThisDoc = false;
								blockedVisible++;
							}
						} else {
							unvetted++;
						}

						if (readThisDoc) {
							String desc = doc.get("desc");
							String title = doc.get("title");
							String mimeType = doc.get("mimeType");
							String targetMimeType = doc.get("targetMimeType");
							String thumbImageS = doc.get("thumbnail");
							// Base 64 decode the thumb
							ImageIcon t = null;
							byte [] thumb = null;
							// A decode failure leaves the icon null, but the raw string is still
							// passed on below.
							if (thumbImageS != null) {
								try {
									thumb = Base64Transcoders.convertB64StringToByteArray(thumbImageS);
									t = new ImageIcon(thumb);
								} catch(IOException e) {
									e.printStackTrace();
								} catch(Base64FormatException e) {
									e.printStackTrace();
								}
							}

							// The score blends this document and the query text with Lucene's
							// score for hit i.
							cmd.reset(doc, queryString);
							Float score = new Float(cmd.score(hits.score(i)));
							MIMEType mime = new MIMEType(mimeType);
							MIMEType targetMime = null;
							if (targetMimeType != null) {
								targetMime = new MIMEType (targetMimeType);
							}
							String otherInfo = doc.get("otherinfo");
							String targetOtherInfo = doc.get("targetotherinfo");

							if (_returnXML) {
								// Server name and folder path are joined with no separator.
								folder = doc.get("server") + doc.get("folderPath");
								if (xmlBuffer == null)
									xmlBuffer = new Vector(batchSize);
								// Each record carries the hit index, the total hit count and the
								// number of hits blocked so far in this scan.
								xmlBuffer.add(XMLResult.toXML(title, desc, mimeType, targetMimeType, otherInfo, targetOtherInfo,
															  doc.get("author"), doc.get("creator"), sid, pid, rid,
					   										  score, folder, url,
					   										  shorturl, thumbImageS, i, hits.length(), blockedVisible));

								// At 30 strings the batch is sent and a new buffer starts; a
								// failed send ends the search.
								if (xmlBuffer.size() == batchSize) {
									boolean noError = saveObject(xmlBuffer);
									xmlBuffer = null;

									if (!noError)
										return;
								}
							} else {
								// Location and any optional metadata are packed into one tagged
								// string given to ResourceSearchResult.
								String tname = "Text<server:"+doc.get("server")+doc.get("folderPath")+">Text<url:"+doc.get("url")+">Text<shorturl:"+doc.get("shorturl")+">";
								if (targetMimeType != null) {
									tname = tname + "<targetMimeType>" + targetMimeType + "</targetMimeType>";
								}
								if (otherInfo != null) {
									tname = tname + "<otherinfo>" + otherInfo + "</otherinfo>";
								}
								if (targetOtherInfo != null) {
									tname = tname + "<targetotherinfo>" + targetOtherInfo + "</targetotherinfo>";
								}
								if (thumbImageS != null) {
									tname = tname + "<thumbnail>" + thumbImageS + "</thumbnail>\n";
								}

								boolean saveOK = saveObject(new ResourceSearchResult(title, desc, mime, sid, pid, rid,
																 score, t, tname));
								if (!saveOK)
									return;
							}

							numresults++;
						}
					} else {
						System.out.println("Document " + i + " in the results list " + hits.length() + "  was null ");
					}
				}

			} else {
				System.out.println("hits was null");
			}
			// Check to see if there is anything leftover in the buffer
			if (xmlBuffer != null) {
				saveObject(xmlBuffer);
				xmlBuffer = null;
			}
			if (_oos != null) {
				// Flushing pushes any buffered objects to the client before the statistics are
				// taken.
				_oos.flush();
			}
			System.out.println("\n\nWe now have " + numresults + " total results");
		} catch (FileNotFoundException fe) {
			System.out.println("Had a problem with " + currentDirectory);
			fe.printStackTrace();
		} catch (IOException e) {
			System.out.println("IO exception " + e);
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception getting results " + e);
			e.printStackTrace();
		} finally {
			isi.getUpdater().releaseSearcher();
			isi.releaseQueryLock();

			// get the end time, and print the statistics
			nowdate = new Date();

			// If the search was never reached, query time is zero and all time counts as
			// transmission.
			if (queryFinishTime == null)
				queryFinishTime = startTime;

			// Example: start at 0 ms, search done at 1500, now 4000 gives 1.5 s query, 2.5 s
			// transmit, 4.0 s elapsed.
			msQuery = queryFinishTime.getTime() - startTime.getTime();
			queryTime = msQuery / 1000.0;
			msTransmission = nowdate.getTime() - queryFinishTime.getTime();
			xmitTime = msTransmission / 1000.0;
			msElapsedTime = nowdate.getTime() - startTime.getTime();
			elapsedTime = msElapsedTime / 1000.0;

			// Notify the index server that we did a query
			isi.getISS().queryPrep.update(msQuery);
			isi.getISS().queryTransmission.update(msTransmission);
			isi.getISS().query.update(msElapsedTime);

			System.out.println("Query finished...\n" +
							   "   Elapsed Time:  " + elapsedTime + " secs" + newLine +
							   "   Query Time:    " + queryTime + " secs" + newLine +
							   "   Transmit Time: " + xmitTime + " secs" + newLine);

			if (query != null)
				saveQuery(query.toString("concepts"), elapsedTime, queryTime, xmitTime, numresults);
		}
	}

	/**
	 * Sends a "tooBusy" error to the client in the same XML or object form as search results.
	 */
	public void tooBusy() throws InvalidParameterXcp
	{
		if (_returnXML) {
			String tempStr = XMLResult.createErrorResult("tooBusy", "tooBusyDesc");

			// Holds the search results temporarily.
			Vector tempResults = new Vector();
			tempResults.add(tempStr);
			saveObject(tempResults);
		} else
			saveObject(ResourceSearchResult.createErrorResult("tooBusy", "tooBusyDesc"));
	}

}
