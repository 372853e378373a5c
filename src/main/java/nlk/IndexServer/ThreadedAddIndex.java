package nlk.IndexServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import nlk.IndexServer.index.EncodedIndex;
import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;
import nlk.exception.InvalidParameterXcp;

/**
 * Handle request to query the index server or update an index on the server.
 * <p>
 * Each request starts with a header:<br>
 * 1.  "queryThread" (query mode)<br>
 * 2.  "queryThread2" (paged query mode)<br>
 * 3.  anything else, taken as the server name of an index update<br>
 * <p>
 * An update request consists of the server name followed by the
 * update mode and the EncodedIndex data.
 */
public class ThreadedAddIndex  extends  Thread    {
    /**
     * The running count includes the new query. With 16 or more queries counted, the new one is
     * answered with tooBusy.
     */
    private static final int MAXQUERIES = 15;
    /**
     * The hit count for "queryThread". "queryThread2" sends its own offset and count.
     */
    private static final int MAXHITS = 199;
    // what a query sends: its string, the account and server Vectors of Strings, the paging Integers
    private static final ObjectInputFilter QUERY_FILTER = ObjectInputFilter.Config.createFilter(
        "java.lang.String;java.lang.Integer;java.lang.Number;java.util.Vector;java.lang.Object;!*");

    /**
     * c becomes part of the temp file name "temp<c>.jar". Updates with equal counts would write to
     * the same file.
     */
    public ThreadedAddIndex(Socket i, int c, ISIndex isi)  {
        incoming = i;
        count = c;
        this.isi = isi;
    }

    public static int getNumQueries() {
        return  numQueries.get();
    }

    public static int getNumUpdates() {
        return  numUpdates.get();
    }
    
    /**
     * In ms, and static, so it applies to all handling threads. A value of 0 or less turns off
     * holding back full transfers.
     */
    public static void setMinUpdateInterval(int minimumUpdateInterval) {
        _minUpdateInterval = minimumUpdateInterval;
    }
    
    public static int getMinUpdateInterval() {
    	return _minUpdateInterval;
    }

    @Override
    // Reads the header and runs either 'handleQuery' or 'handleUpdate';
    // the default header length is 11 characters.
    public void run() {
    	String logPrefix = "ThreadedAddIndex::run: ";
		
        byte[] buffer = new byte[32*1024]; 
        InputStream objIn = null;
        OutputStream out = null;
        
        // Files transferred from the server go to the tmp dir
        basedir = isi.getTmpDir();
        try {
            InputStream in = new BufferedInputStream(incoming.getInputStream());
            BufferedOutputStream bout = new BufferedOutputStream(incoming.getOutputStream());
            objIn = in; // use with ObjectInputStream
            out = bout; // use with ObjectOutputStream

            // At end of stream read() returns -1. The fallback of 11 then makes readFully throw
            // EOFException, because no bytes follow.
            int headerlength = in.read(); // first byte is the length in bytes of the header
            
            if(headerlength < 0) headerlength = 11;
            // A one-byte length is at most 255, so the header always fits the 32 KB buffer.
            readFully(in, buffer, 0, headerlength);
            String srvCommand = new String(buffer, 0, headerlength);
            // BEGIN QUERY MODE IF HEADER IS 'queryThread' OR 'queryThread2'
            if (srvCommand.equals("queryThread") || srvCommand.equals("queryThread2"))
            {
                handleQuery (srvCommand, objIn, bout);
            }
            // END QUERY MODE
            
            // Otherwise the header is the server name of an index update
            else {
                handleUpdate (srvCommand, objIn, out, buffer);
            } // END INDEX UPDATE MODE
           
		} catch (Exception e) {
        	System.out.println (logPrefix + "Could not process request: " + e); 
            e.printStackTrace();
        } // END TRY CATCH AND LOG ERROR
        
        // FINALLY CLOSE
        finally {
            try {
                // Closing the socket also closes both of its streams.
                incoming.close ();
            }
            catch (IOException ex){
            	System.out.println(logPrefix + "Could not close streams: " + ex);
                ex.printStackTrace();
            }
        } // END FINALLY CLOSE
    }
    
    /**
     * Read the query from the client, run it and send the result back.
     * @param srvCommand	"queryThread" or "queryThread2" (paged, reads offset and count)
     * @param objIn		input stream from the client
     * @param out			output stream to the client
     * 
     * @see nlk.IndexServer.search.ResourceQuery
     */
    private void handleQuery (String srvCommand, // queryThread OR queryThread2 only
                              InputStream objIn, OutputStream out)
        throws IOException, ClassNotFoundException, InvalidParameterXcp
    {   String  logPrefix = "handleQuery ";
        System.out.println (logPrefix + "DO QUERY");
        // Counted before the busy check. The finally block decrements the count on every path,
        // including exceptions.
        numQueries.incrementAndGet();

        try     {
            // The constructor blocks until the client's stream header arrives. The output header
            // stays in the buffer until the first flush.
            ObjectInputStream objectIn = new ObjectInputStream (objIn);
            objectIn.setObjectInputFilter(QUERY_FILTER);
            ObjectOutputStream objectOut = new ObjectOutputStream (out);

            // Increase priority to allow faster searches.
            try {   this.setPriority(Thread.MAX_PRIORITY);  }
            catch (Exception e) {
                System.out.println (logPrefix + "Error raising thread priority");
            }
            // Read query string and account and server vectors sent to us by client
            String query = (String) objectIn.readObject();
            Vector accountList = (Vector) objectIn.readObject();
            Vector serverList = (Vector) objectIn.readObject();
            int iDefaultMax  = MAXHITS; // default number of records to return, used below
            int from = 0; // start index for offset querying
            boolean returnXML = false;
            int toReturn = iDefaultMax;
            // Paged mode reads two more Integers, an offset and a count, and also switches the
            // result to XML.
            if(srvCommand.equals("queryThread2")) {
            	Integer iFrom = (Integer) objectIn.readObject();
                Integer iToReturn = (Integer) objectIn.readObject();
        		from = iFrom.intValue();
        		toReturn = iToReturn.intValue();
        		returnXML = true;
            }
            System.out.println(logPrefix + "Return " + toReturn + " elements from last hit number " + from);
            ResourceQuery threadQuery =
                new ResourceQuery (isi, query, null, null,
                                   "", null, accountList, serverList,
                                   objectOut, returnXML, from, toReturn);
            // reject the query when too many are running
            if  (getNumQueries() > MAXQUERIES)   {
                threadQuery.tooBusy();
                System.out.println ("Too busy");
            }
            // otherwise run the query in this handling thread
            else  {
                threadQuery.run();
            }
            objectOut.flush(); // error results too reach the client before the socket closes
            System.out.println (logPrefix + "Done (query).");
        }
        finally {
            numQueries.decrementAndGet();
            System.out.println ("Number of executing queries: " + numQueries);
        }
    } // END HANDLEQUERY METHOD

    /*
     * After the server name, the client sends a mode byte. A byte other than
     * 'T', 'F' or 'C' is the length of the sid that follows, and is followed by
     * another mode byte. Mode 'N' carries the short report of the server,
     * terminated by 'X', and is followed by another mode byte.
     *  T   full index transfer
     *  C   transfer of changes
     *  F   heartbeat; installs a held back full index, if one is due
     * The result ("success" or "failure") is written back to the client.
     */
    private void handleUpdate (String srvCommand, InputStream objIn,
                               OutputStream out, byte[] buffer)
        throws IOException
    {   int length = 11;
        String  serverKey = null;
        String  logPrefix = "handleUpdate";
        boolean doTransfer = false;
        boolean doChange = false;
        Date stamp = new Date();
        long startTransT = stamp.getTime ();
        // For example, count 7 gives the file name "temp7.jar" directly after basedir.
        String outFileT = basedir + "temp" + count + ".jar";

        // Headers are read without object streams.
        objIn.read(buffer, 0, 1);
        String mode = new String (buffer, 0, 1);
        if (!mode.equals ("T") && !mode.equals ("F") && !mode.equals ("C"))  {
            // For example, byte 5 means the next 5 bytes are the sid, and one more mode byte
            // follows them.
            int newLength = buffer[0];
            // The byte read is the length of the sid that follows.
            readFully(objIn, buffer, 0, newLength);
            serverKey = new String(buffer, 0, newLength);
            objIn.read (buffer, 0, 1);
            mode = new String (buffer, 0, 1);
        }

        // The report is read one byte at a time up to the first 'X', which is not kept. For
        // example, "abX" stores "ab". The report must end within the buffer.
        if (mode.equals("N")) {
        	int ii = -1;
        	do {
        		ii++;
            	objIn.read(buffer, ii/*offset*/, 1/*length*/); 
        	} while(!(new String(buffer, ii, 1)).equals("X"));
        	String incomingShortRep = new String (buffer, 0, ii);
        	System.out.println("read shortRep of " + serverKey + " as " + incomingShortRep);
        	// Status info is keyed by server name. Held back updates in _updateInfos are keyed by
        	// sid.
        	ISIndex.ISInfo temp = isi.getSInfo(srvCommand); // the heartbeat and index of the server name compare it
        	temp.lastShortRep = incomingShortRep;
        	objIn.read(buffer, 0, 1);
        	mode = new String (buffer, 0, 1);
        }

        if (mode.equals("T"))   {
        	// Also true when no interval is set, so every full transfer is then installed.
        	boolean doUpdateIndex = checkAndUpdateTime(serverKey, srvCommand); // record update time, if time-qualified
        	
        	if(doUpdateIndex) {
        		System.out.println (logPrefix + "DO TRANSFER INDEX.");
        		System.out.println (logPrefix + "Server is |" + srvCommand + "|.");
        		System.out.println (logPrefix + "Starting transfer of encoded index from server (mode is 'T').");
        		// skip the download if no server name was sent
        		if(!srvCommand.equals ("")) {
        			// Paired with the decrement in fullUpdateIndex, or with the one below if the
        			// transfer fails.
        			numUpdates.incrementAndGet();
        			try     {
        				length = transferToFile(objIn,outFileT,buffer);
        				long endT = (new Date().getTime()) - startTransT;
        				System.out.println(logPrefix + "Transfer finished. Total bytes transfered: " + length);
        				doTransfer = true;
        				doChange = false;
        				// Size in MB. For example, 2097152 bytes gives 2.0. Change transfers below
        				// record KB.
        				isi.getISS().fullTransfer.update(endT, (double)length/(1024*1024));
        			}
        			// If the download fails, the index is not updated.
        			catch(IOException ex)
        			{   System.out.println(logPrefix + "Error reading transferred file " + ex);
        			ex.printStackTrace();
        			doTransfer = false;
        			doChange = false;
        			numUpdates.decrementAndGet();
        			}
        		}
        		else  {
        			System.out.println (logPrefix + "ServerName is NULL!!!!  Skip downloading this file.");
        			doTransfer = false;
        			doChange = false;
        		}
        	}
        	else{
        		// The data is still read off the socket, so the stream is fully consumed. The file
        		// is kept as the held back index, replacing and deleting any earlier one. The
        		// reply is "failure".
        		System.out.println (logPrefix + "DO TRANSFER INDEX, SKIP INDEX UPDATE");
        		System.out.println (logPrefix + "Server is |" + srvCommand + "|.");
        		System.out.println (logPrefix + "Last update time is: " + 
        				new Date( ((UpdateInfo)_updateInfos.get(serverKey))._lastUpdateTime));
        		transferToFile(objIn,outFileT,buffer);
        		checkAndUpdateFile(serverKey, outFileT);
        		doTransfer = false;
        		doChange = false;

        	}
        }   // END DO TRANSFER INDEX
        else if (mode.equals ("C"))  { // BEGIN DO TRANSFER CHANGES
            System.out.println (logPrefix + "DO TRANSFER CHANGES.");
            System.out.println (logPrefix + "Server is |" + srvCommand + "|.");
            System.out.println (logPrefix + "Starting transfer of encoded index from server (mode is 'C').");
            length = transferToFile(objIn, outFileT, buffer);
            long endT = (new Date().getTime()) - startTransT;
            isi.getISS().changeTransfer.update(endT, (double)length/1024);
            System.out.println(logPrefix + "Transfer finished. Total bytes transfered: " + length);
            doTransfer = false;
            doChange = true;
        } // END TRANSFER CHANGES
        else if (mode.equals("F")) { // BEGIN HEARTBEAT
            // When a held back index is installed, this heartbeat does not update the time or
            // status.
            boolean didInstall = checkAndUpdateIndex(serverKey);
            if(!didInstall) {
                Date todayHere = new Date();
                ISIndex.ISInfo sInfo = isi.getSInfo(srvCommand); // use serverName
                sInfo.time = todayHere; // update info to now
                String shortRepHere = null;
                if (sInfo.stats != null)    {
                    shortRepHere = sInfo.stats.shortReport();
                }
                // "Good" only when the server's last short report equals the one computed here.
                if (shortRepHere != null && shortRepHere.equals(sInfo.lastShortRep))    {
                    sInfo.nextStatus = "Good";
                }
                else    { // report "SV:" + lastShortRep, "IS:" + own short report
                    sInfo.nextStatus = "SV:" + sInfo.lastShortRep + "\n"
                      + "IS:" + shortRepHere;
                }
                System.out.println ("New status for " + serverKey + " is " + sInfo.nextStatus);
                isi.putSInfo(srvCommand, sInfo);
                // write the heartbeat time into the parent of the server's index dir
                String serverDir = isi.getDir(srvCommand);
                if (serverDir != null) {
                    // The parent of the server's index dir. For example, "/a/b/idx" gives "/a/b".
                    String DMDirname = serverDir.substring(0,serverDir.lastIndexOf(File.separator));
                    isi.writeTime(DMDirname, todayHere);
                }
                long endT = (new Date().getTime()) - startTransT;
                isi.getISS().heartbeat.update(endT);
            }
            doTransfer = false;
            doChange = false;
        } // END HEARTBEAT

        // Heartbeats and held back transfers leave success false, so they always reply "failure".
        boolean success = false;
        if(doTransfer) {
            // add the transferred EncodedIndex jar to the index
            success = fullUpdateIndex(outFileT, serverKey, srvCommand);
            if(success)
                isi.testerNotification("Update Full for sid!" + serverKey);
            else
                isi.testerNotification("Update Failed Full for sid!" + serverKey);

        }
        else if(doChange) {
            // do the actual index update
            success = isi.updateIndex(srvCommand, serverKey, outFileT);
            if(success)
                isi.testerNotification("Update Change for sid!" + serverKey);
            else
                isi.testerNotification("Update Failed Change for sid!" + serverKey);
        }
        // A new object stream writes its own header before the result.
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        try {
            Object result = null;
            if (success)
                result = "success";
            else
                result = "failure";
            objOut.writeObject (result);
            objOut.flush();
        }
        catch(Exception ex) {
            System.out.println (logPrefix + "Could not send result back to server: " + ex);
        }
    }
    
    /**
     * No length is sent, so the copy runs until end of stream. The client must close its output
     * before it can read the result.
     */
    private int transferToFile(InputStream objIn, String outFile, byte [] buf)
    throws IOException {
    	String logPrefix = "ThreadedAddIndex::transferToFile: ";
    	System.out.println(logPrefix + "Starting transfer to file: " + outFile);
        int length = 0;
        OutputStream fo = null;
        int bufferSize = buf.length;
        int chunks = 0;
        int bytesRead;
        
        try {
            fo = new BufferedOutputStream(new FileOutputStream(outFile), bufferSize);
            while ((bytesRead = objIn.read(buf)) > 0) {
                fo.write(buf, 0, bytesRead);
                length += bytesRead;
                // With a 32 KB buffer, progress is printed about every 32 MB.
                if(++chunks % 1000 == 0) {
                	System.out.println(logPrefix + "Bytes transfered so far: " + length);
                }
            }
        }
        catch(IOException e)
        {	
        	// The finally block closes the file before the exception reaches the caller.
        	throw e;
        }
        finally
        {   try {
                if (fo != null) fo.close ();
            }
            catch (IOException e)
            {	e.printStackTrace();
            }
        }
        System.out.println(logPrefix + "Done transfering file (" + length + " bytes).");
        return length;
    }
    	 
    // Read exactly 'length' bytes into buf at offset, or throw EOFException.
    private void readFully (InputStream objIn, byte [] buf, int offset, int length)
        throws IOException {
        // Rejects reads past the end of buf before any byte is consumed.
        if (length+offset > buf.length)
            throw new ArrayIndexOutOfBoundsException();
        int bytesread = 0;
        int totalread = 0;
        // A single read may return fewer bytes than requested, so this loops until length bytes
        // have arrived.
        while (totalread != length)   {
            bytesread = objIn.read(buf, offset+totalread, length - totalread);
            if (bytesread < 0)
                throw  new EOFException();
            totalread += bytesread;
        }
    }

    // Add the EncodedIndex in jarFile for the given sid to the index of serverName.
    private boolean fullUpdateIndex(String jarFile, String sid, String serverName)
    { String logPrefix = "ThreadedAddIndex::fullUpdateIndex: ";
    
        EncodedIndex encodedIndex = new EncodedIndex(jarFile,sid,jarFile);
        boolean success = isi.addToIndex(serverName, encodedIndex);
        // Ends the update counted by the caller, whether or not addToIndex succeeded.
        numUpdates.decrementAndGet();
        System.out.println (logPrefix + "Added EncodedIndex to index." + " q:" + getNumQueries() + " u:" + getNumUpdates());
        return success;
    }
    
    // Min time interval
    private boolean checkMinUpdateInterval()
    {
    	// An interval of 0 or less turns off all hold-back bookkeeping.
    	return _minUpdateInterval > 0;
    }
    
    /** Checks to see if this update is allowed to pass, and if it is, updates the last update
     * time for this file.*/
    private boolean checkAndUpdateTime (String serverKey, String serverName) {
        if (checkMinUpdateInterval())
        {
        	if(_updateInfos.containsKey(serverKey))
        	{
        	    UpdateInfo info = (UpdateInfo) _updateInfos.get(serverKey);
        	    if(System.currentTimeMillis() - info._lastUpdateTime < _minUpdateInterval)
        	    {
        	        return false;
        	    }
        	    info._lastUpdateTime = System.currentTimeMillis();
        	}
        	else
        	{
				UpdateInfo info = new UpdateInfo(serverKey, serverName);
        	    _updateInfos.put(serverKey, info);
        	}
        }
        checkAndUpdateFile(serverKey, null);
        return true;
    }
    
    // This sets the last file, which'll be updated the next time the server can handle 
    // another update
    private void checkAndUpdateFile(String serverKey, String outFileQ)
    {
        // Only sids already in _updateInfos keep a held back file. Passing null just deletes the
        // previous one.
        if (checkMinUpdateInterval()) {
            UpdateInfo info = (UpdateInfo) _updateInfos.get(serverKey);
            if (info != null) {
                if (info._lastSentIndex != null) {
                    // delete the previously held back file.
                    deleteFile(info._lastSentIndex);
                }
                info._lastSentIndex = outFileQ;
            }
        }
    }
    
    // Look to see if a file needs to be updated, do the actual update if it does, and 
    // update the reference to it so we don't attempt the update again
    private boolean checkAndUpdateIndex(String serverKey)
    {
        String logPrefix = "ThreadedAddIndex::checkAndUpdateIndex: ";
    	boolean updated = false;
    	if (checkMinUpdateInterval())
        {
    		UpdateInfo info = (UpdateInfo) _updateInfos.get(serverKey);
        	// an update for this sid is waiting
    		if (info!=null && info._lastSentIndex != null) 
    		{
    		    // The time is measured from the last accepted update, which this install does not
    		    // change.
    		    if (System.currentTimeMillis() - info._lastUpdateTime >= _minUpdateInterval) {
                    // The interval has passed; install the held back index.
    		        System.out.println (logPrefix + "Found jar file waiting to be updated: " + info._lastSentIndex);
    		        numUpdates.incrementAndGet(); // fullUpdateIndex ends the update
    		        fullUpdateIndex(info._lastSentIndex, info._sid, info._serverName);
                    // Cleared so the next heartbeat does not install the same file again. The file
                    // itself is not deleted here.
                    info._lastSentIndex = null;
                    updated = true;
    		    }
    		}
        }
    	return updated;
    }
    
    private void deleteFile(String file) {
        (new File(file)).delete();
    }

    private Socket incoming;
    private int count;
    private String basedir;
    // Query and update counts, changed by all handling threads
    private static AtomicInteger numQueries = new AtomicInteger();
    private static AtomicInteger numUpdates = new AtomicInteger();
    private ISIndex isi;
    /**
     * Static, shared by all handling threads, keyed by sid.
     */
    private static Hashtable _updateInfos = new Hashtable();
    private static int _minUpdateInterval = -1; //No period by default
    
    private class UpdateInfo {
        public UpdateInfo(String sid, String serverName) {
            _sid = sid;
            _serverName = serverName;
            _lastUpdateTime = System.currentTimeMillis();
        }
        /**
         * _lastSentIndex is the held back file path, or null when none is waiting.
         */
        public String _sid, _serverName, _lastSentIndex; 
        public long _lastUpdateTime;
    }
}
