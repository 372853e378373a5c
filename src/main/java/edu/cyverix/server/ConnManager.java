package edu.cyverix.server;

import edu.cyverix.io.CommHelper;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;
import edu.cyverix.utils.SharedInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Connection manager: dispatches requests to registered services.
 * Handles both persistent and non-persistent connections.
 *
 * @see edu.cyverix.net.socket.GenericTCPServer.ConnHandler
 * @see edu.cyverix.server.ServiceManager
 */
public class ConnManager  implements GenericTCPServer.ConnHandler{
    /**
     * A null ServiceManager is rejected here, so every later dispatch can use it without a check.
     */
    public ConnManager(ServiceManager serviceManager)   {
        if (serviceManager == null)
            throw  new NullPointerException("serviceManager");
        _serviceManager = serviceManager;
    }
    
    /**
     * Serves one socket until it closes. One log line is printed per request: at each "Still
     * there?" exchange and once in the finally block. Every return path closes the connection.
     */
    public void handleConnection(Socket socket)
    {   String  serviceName = null;
        String  command     = null;
        boolean	persistentConnection    = false;
        long    responseLength          = 0;
        long    sentLength              = 0; // bytes sent to the client, reported when the log is flushed

        CommHelper  commHelper = new CommHelper();
        String  remoteThread = null;    // [ThreadName] (ip:port)
        if (socket.getInetAddress() != null)    {
            remoteThread = "[" + Thread.currentThread().getName() + "] (" +
                socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + ")";
        }
        else    {
            remoteThread = "[" + Thread.currentThread().getName() + "] (pseudo-socket)";
        }
        SharedInfo.setRequester(remoteThread); // make the requester known to other modules for log messages
        ConnectionLogger  connectionLog = new ConnectionLogger(remoteThread);
        connectionLog.init();
        try {
            // This bounds the wait for the first command. Later waits on a persistent connection
            // use _persistentConnectionLifetime instead.
            socket.setSoTimeout(_requestReadTimeout);
            // If stream setup fails, the failure is logged and the socket is closed before any
            // command is read.
            try { commHelper.initSocket(socket); }
            catch (Exception e) {
                connectionLog.log(e.toString());
                connectionLog.log("PORT SCANNER?");
                connectionLog.log("CLOSED");
                commHelper.closeConnection();
                return;
            }
            do { // Persistent-connection request loop
                serviceName = null; // Prepare ErrorLog exceptions
                command = null;
                responseLength = 0; // no byte[] reply of an earlier request counts for this one
                Serializable  request = null;
                Serializable  response = null;

                // After a persistent request, a failed read is the normal end of the connection
                // (idle timeout or client close), so the exception itself is not logged.
                try { command = commHelper.receiveLine(); }
                catch (Exception e) { // exception when reading command (timeout/shutdown etc.
                                      // or error reading request line)
                    if (persistentConnection) { // fail after handled request
                        connectionLog.log("CLOSED");
                        connectionLog.log("Thread released");
                    }
                    else    { // fail during first request or not persistent
                        connectionLog.log(e.toString());
                        connectionLog.log("Could not read command");
                        connectionLog.log("CLOSED");
                    }
                    commHelper.closeConnection();
                    return;
                }
                
                /*
                    TEST PERSISTENT-CONNECTION OPTIMIZATION.
                    HANDLE ProcessServiceRequest AS USUAL
                    BUT tell the client we're still alive.
                */
                if (command.equals("Still there?")) { // exchange 'Still alive' signals before iterating
                    try { commHelper.sendLine("Still here.");
                        connectionLog.flush(sentLength);
                        connectionLog.init();
                        responseLength = sentLength = 0;
                        connectionLog.log("Reused");
                        socket.setSoTimeout(_requestReadTimeout);
                        command = commHelper.receiveLine(); // obtain actual command to process
                    }
                    catch (Exception e) {
                        connectionLog.log(e.toString());
                        connectionLog.log("Could not exchange \"Still there - Still here\"");
                        connectionLog.log("CLOSED");
                        commHelper.closeConnection();
                        return;
                    }
                }
                // END OF TEST PERSISTENT-CONNECTION OPTIMIZATION

                persistentConnection = false;
                //
                //  HANDLE DATA-RETRIEVAL REQUESTS
                //
                if (command.startsWith("ProcessServiceRequest"))   {
                    try {
                        // The service name is the text after the first ':'. For example,
                        // "ProcessServiceRequest:foo" gives "foo". Without a ':', indexOf is -1
                        // and the whole command is used.
                        serviceName = command.substring(1 + command.indexOf(':'));
                        connectionLog.log(serviceName);
                        // Process ServiceRequest
                        try {   // Send HandleRequest exceptions back to client
                            // Sequence: socket read, socket SvcMgrDispatch, socket write
                            long timeStart = System.currentTimeMillis();
                            // Receive ServiceRequest from client
                            // readObject is blocking socket read; no other commands expected while waiting.
                            request = (Serializable)commHelper.receiveObject();
                            SharedInfo.setWriteTime (System.currentTimeMillis() - timeStart);
                            // Persistence is decided before dispatch. If the service then fails,
                            // the error reply is still sent and the connection stays open.
                            persistentConnection = _serviceManager.isRepeatableRequest(serviceName, request);
                            connectionLog.log(request);
                            response = _serviceManager.requestToService(serviceName, request, false); // may be null.
                            if (response==null) // response must not be null for sending
                                response = new NullObject();
                        }
                        catch(Exception e)  {
                            // log the failure and send it back to the client as the reply.
                            connectionLog.log("Send REQUEST_TO_SERVICE_FAILED to client");
                            connectionLog.log((e.getMessage() != null ?
                               e.getMessage() :    "(empty exception message)"));
                            // The failure becomes the reply object, so the client receives the
                            // exception instead of a dropped connection.
                            response = new ServiceXcp (5, e, serviceName);
                        }
                        if (response instanceof SerializableObject)
                           connectionLog.log ("Send " + "SerializableObject");
                        else if (response instanceof byte[])   {
                            // Only byte[] replies record a length. Other object replies add
                            // nothing to sentLength.
                            responseLength = ((byte[])response).length;
                            connectionLog.log("Send " + responseLength + " bytes");
                        }
                        else
                            connectionLog.log ("Send " + "reply");
                        // A SerializableObject is copied from its input stream
                        // straight to the socket.
                        if (response instanceof SerializableObject)
                        {   SerializableObject  responseSO = (SerializableObject)response;
                            int iRead = 0;
                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];
                            // Clear the object stream's state before writing raw bytes to the socket.
                        	commHelper._objectOutputStream.reset();
                        	commHelper._objectOutputStream.flush();
                            OutputStream    os = socket.getOutputStream();
                            InputStream is = responseSO.getInputStream();
                            try {
                                while (0 <= (iRead = is.read (buffer, 0, bufferSize)))
                                {
                                    os.write (buffer, 0, iRead);
                                    // For a SerializableObject, sentLength counts the raw bytes
                                    // copied. The copy ends when read returns -1.
                                    sentLength += iRead;
                                }
                            }
                            finally {
                                try {is.close();} catch (Exception e) {} // do not throw
                            }
                            try {os.flush();} catch (Exception e) {}
                        }
                        else { // any other reply is sent as an object
                            commHelper.sendObject(response);
                            if (responseLength > 0)     // byte[] length was set above
                                sentLength = responseLength;
                        }
                        // With persistentConnection false, the loop also ends after this request.
                        if (!persistentConnection) {
                            commHelper.closeConnection();
                            connectionLog.log("CLOSED");
                        }
                    }
                    catch (Throwable t)
                    {
                        // Any failure while replying goes to the outer catch, which closes the
                        // socket and logs the root cause.
                        throw  new ServiceXcp (5, t, serviceName);
                    }
                }
                //
                //  HANDLE CONNECTIONS TO STATEFUL SERVICES WITH TalkToService 
                //
                else if (command.equals("TalkToService"))   {
                    try {
                        serviceName = commHelper.receiveLine();
                        connectionLog.log ("TalkToService");
                        connectionLog.log (serviceName);
                        Service service = _serviceManager.getService(serviceName);
                        if (service == null)	{
                            connectionLog.log ("ERROR:Send exception back to client: NO SUCH SERVICE: " + serviceName);
                            // Error code 0 tells the client there is no such service. The
                            // connection then closes without further reads.
                            commHelper.sendObject(new ServiceXcp (0, serviceName));
                            commHelper.closeConnection();
                            connectionLog.log("CLOSED");
                            return;
                        }
                        else    { // Accept TalkToService request as valid; notify client with OK.
                            commHelper.sendObject("OK");
                            // A timeout of 0 means reads wait indefinitely. persistentConnection
                            // stays false, so the loop ends when handleRequest returns.
                            socket.setSoTimeout(0); // no read timeout while the service talks to the client
                            // *** CALL HANDLE REQUEST *** //
                            service.handleRequest(commHelper, false);
                        }
                    }
                    catch (Throwable t)
                    {
                        throw  new ServiceXcp (7, t, serviceName);
                    }
                }
                else    {
                    connectionLog.log ("Unknown protocol");
                    connectionLog.log ("serviceName == '" + serviceName + "'");
                    connectionLog.log ("command == '" + command + "'");
                    // Nothing is sent to the client for an unknown command. The outer catch logs
                    // it and closes the socket.
                    throw  new ServiceXcp (8, command);
                }
                // Between requests, the wait for the next command is bounded by the persistent
                // lifetime rather than the request timeout.
                if (persistentConnection)   {
                    // Set to server default before entering wait for 'pc' request.
                    socket.setSoTimeout(_persistentConnectionLifetime);
                }
            } // Terminate loop for reading persistent requests
            while (persistentConnection);
        }
        // GET ERROR MESSAGE
        catch (Throwable t) {
            Throwable  t1 = t;
            commHelper.closeConnection();
            // The innermost cause usually holds the useful message, not the ServiceXcp wrappers
            // added above.
            while (t1.getCause() != null) // strip out wrappers
                t1 = t1.getCause();
            String errMessage = (t1.getMessage() != null ? t1.getMessage() : t1.getClass().getName() );
            connectionLog.log ("ERROR: " + errMessage);
            connectionLog.log ("serviceName == '" + serviceName + "'");
            connectionLog.log ("command == '" + command + "'");
            connectionLog.log ("CLOSED");
            return;
        }
        finally {
            // Early returns inside the try also pass through here, so the last request is always
            // printed.
            connectionLog.flush(sentLength);
        }
    }
        
    
    /**
     * The value is in ms and goes to Socket.setSoTimeout, where 0 means no timeout. Negative
     * values are rejected.
     */
    public void setRequestReadTimeout (int ms) {
        if (ms < 0)
            throw new IllegalArgumentException ("timeout < 0");
        _requestReadTimeout = ms;
    }
    
    public int getRequestReadTimeout () {
        return  _requestReadTimeout;
    }
    
    /*
     * Persistent-connection lifetime is measured in ms.
     */
    public void setPersistentConnectionLifetime (int ms) {
        if (ms < 0)
            throw new IllegalArgumentException ("lifetime < 0");
        _persistentConnectionLifetime = ms;
    }
    
    public int getPersistentConnectionLifetime () {
        return  _persistentConnectionLifetime;
    }
    
    
    /**
     * Assemble contents of connection-log message before sending it
     * to System.out.
     * Prepare connection-log ingredients while handling single or
     * multiple requests over persistent connection.
     * <p>
     * Most log entries use 'log (message)' method.
     * ProcessServiceRequest log entries use 'log (Serializable function_request)'
     * to record the requested function name.
     */
    private class ConnectionLogger  {
        public ConnectionLogger (String requester)  {
            _requester    = requester;
        }
        
        /**
         * Restarts the clock and the buffer. Any text not yet flushed is dropped.
         */
        public void init()  {
            Date    now = new Date();
            _startTime = now.getTime();
            _logMsg = new StringBuffer (128);
            synchronized (_dateFormatter) { // one formatter for all connection threads
                _logMsg.append("[").append(_dateFormatter.format(now)).append("] ");
            }
            // Add info before reading request / looping
            _logMsg.append(_requester).append(":");
        }
        
        public void log (String message)    {
            // Each entry is wrapped in colons, so consecutive entries appear as ":a::b:".
            _logMsg.append(":").append(message).append(":");
        }
        
        /**
         * Log "function.name" from the "service.param" Hashtable of the request,
         * or the class name of that parameter if it is not a Hashtable (nothing if there is none).
         * @param request ProcessServiceRequest parameter Hashtable.
         */
        public void log (Serializable request) {
            if (request instanceof Hashtable)    {
                Object	parameter = ((Hashtable)request).get("service.param");
                if (parameter instanceof Hashtable) {
                    String functionName = (String)((Hashtable)parameter).get("function.name");
                     if (functionName != null)
                        log(functionName);
                    else
                        log("unknown function");
                }
                else if (parameter != null)
                    log(parameter.getClass().getName());
            }
        }
        
        /**
         * Append the sent byte count, transfer rate and elapsed time,
         * then print the message to System.out.
         */
        public void flush(long responseLength)  {
            // Time since the last init(), i.e. for the current request only.
            long	elapsedTime = System.currentTimeMillis() - _startTime;
            if (responseLength > 0) {
                log("Sent " + responseLength + " bytes");
                if (elapsedTime > 0)    {
                    // Bytes per ms equals thousands of bytes per second, truncated. For example,
                    // 50000 bytes in 100 ms gives 500.
                    responseLength /= elapsedTime; // Kbytes/sec
                    log(responseLength + " Kbytes/sec");
                }
            }
            _logMsg.append(" (").append(elapsedTime).append(" ms.)");
            System.out.println(_logMsg.toString());
        }
        

        private String          _requester; // [ThreadName] (ip:port)
        private StringBuffer    _logMsg;
        private long            _startTime;
    } // END class ConnectionLogger


    private ServiceManager  _serviceManager;
    /**
     * Both defaults are in ms: 30 s to wait for a request, 10 s idle on a persistent connection.
     */
    private int     _requestReadTimeout = 30000;
    private int     _persistentConnectionLifetime = 10000;
    /**
     * Shared by all connection threads. SimpleDateFormat is not thread-safe, so every use locks on
     * it.
     */
    private SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
}
