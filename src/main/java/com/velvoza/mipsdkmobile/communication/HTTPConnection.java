/*
 * Sends one POST request at a time over HttpURLConnection and hands back the response body as a
 * stream. Each send opens a fresh connection from the stored URL and applies the timeouts plus the
 * shared and custom headers. It then writes the bytes and returns 0 or a CommunicationCommand
 * error code. receiveResponse must then be called on the same object to read the status, record
 * the response headers and check the content type against connectionType. Connection timeouts are
 * reported to ConnectivityStateReceiver unless the instance is marked as a test connection.
 */
package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.MIPSDKMobile;
import com.velvoza.mipsdkmobile.MLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HTTPConnection<T extends HttpURLConnection> implements ConnectionLayer {
	
	protected String LOG_HTTPCONNECTION = "HTTPConnection";
	
	/**
	 * connectionType selects the request Content-type in configureRequest and the accepted
	 * response types in checkContentType; CONNECTION_VIDEO sets no request content type.
	 */
	public static final int CONNECTION_TEXT = 0;
	public static final int CONNECTION_VIDEO = 1;
	public static final int CONNECTION_STREAM = 2;

	protected int connectionType = CONNECTION_TEXT;
	
	final protected String contentTypeText = "text/xml";
	final private String contentTypeJPG = "image/jpeg";
	final private String contentTypeAppOctet = "application/octet";
	final private String contentTypeJson =  "application/json";
	private boolean checkContentType = true;
	
	@Override
	public void setCheckContentType(boolean shouldCheckContentType) {
		checkContentType = shouldCheckContentType;
	}
	
	protected URL url = null;
	
	private String alias = null;
	
	/**
	 * Underlying HTTP(S) connection object
	 */
	protected T communicationObject = null;
	
	private boolean testConnection = false;
	
	/**
	 * Applied in createCommunicationObject, so a changed value takes effect on the next send, not
	 * on a connection already open.
	 */
	private int maxTimeForReadingInputStream = 12000; //milliseconds
	private int maxWaitingTimeBeforeTimeout = 10000; //milliseconds
	
	public void setMaxWaitingTimeBeforeTimeout(int val)
	{
		maxWaitingTimeBeforeTimeout = val;
	}
	public void setMaxTimeForReadingInputStream(int val)
	{
		maxTimeForReadingInputStream = val;
	}

	
	/**
	 * Always true; nothing is probed, since each request opens its own connection anyway.
	 */
	public boolean isAlive()
	{
		return true;
	}
	
	/**
	 * customHeaders persist across requests and are re-applied to every new connection.
	 * respHeaders is cleared and refilled on each 200 response.
	 */
	protected Map<String, String> customHeaders = new HashMap<String, String>();
	protected Map<String, String> respHeaders = new HashMap<String, String>();
	
	//Connection for responses for specified sequences
	public HTTPConnection(String currentHost, int currentPort, String alias, int connectionType) throws IOException {
		
		this.connectionType  = connectionType ;
		
		this.alias = alias;
		
		url = new URL("http", currentHost, currentPort, this.alias);
		// The connection opened here is replaced at the next send, so it matters only if
		// receiveResponse or a close is called before any send.
		communicationObject = (T)url.openConnection();
	}
	
	public HTTPConnection(String currentHost, int currentPort, String alias) throws IOException {
		this(currentHost,currentPort,alias, CONNECTION_VIDEO);
		
	}
	
	/**
	 * HTTPConnection create with specified url
	 * @param url
	 */
	public HTTPConnection(URL url, int connectionType) throws IOException {
		this.url = url;
		this.connectionType = connectionType;
		communicationObject = (T)url.openConnection();
	}
	
	/**
	 * Prepares a HTTPRequest object
	 * @throws IOException 
	 */
	private synchronized DataOutputStream configureRequest() throws IOException {
		
		// Must run before any header is set, because a connected HttpURLConnection rejects new
		// request properties, so every request needs a new connection object.
		createCommunicationObject();
		
		// Shared Headers
		communicationObject.setRequestMethod("POST");
		communicationObject.setRequestProperty("Accept-Charset", "UTF-8");
		
		if(connectionType == CONNECTION_TEXT)
		{
			communicationObject.setRequestProperty("Content-type", contentTypeText);
		}
		else if(connectionType == CONNECTION_STREAM) 
		{
			communicationObject.setRequestProperty("Content-type", "application/octet-stream");
		}
		
		//Adding custom headers
		for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
			MLog.d(LOG_HTTPCONNECTION, "Adding custom header: " + entry.getKey() + ":" + entry.getValue());
			communicationObject.setRequestProperty(entry.getKey(), entry.getValue());
		}
		// Must come before getOutputStream, which refuses to open an output stream unless doOutput
		// is true and connects the object.
		communicationObject.setDoOutput(true);
		
		return new DataOutputStream(communicationObject.getOutputStream());
	}
	
	/**
	 * Creates communication object if necessary 
	 * @throws IOException 
	 */
	private void createCommunicationObject() throws IOException {
		 //Prepare Communication object
		if(isConnected(communicationObject)){
			// Only a connection that has already connected is released; an unopened one needs no
			// disconnect.
			communicationObject.disconnect();
		}
		communicationObject = (T)url.openConnection();
		communicationObject.setConnectTimeout(maxWaitingTimeBeforeTimeout);
		communicationObject.setReadTimeout(maxTimeForReadingInputStream);
	}
	
	/**
	 * Configures out stream and sends HTTPRequest
	 * @param byteRequest - request as byte array 
	 * @return Messaging codes
	 * @throws IOException 
	 */
	
	private synchronized int configureAndSendHTTPRequest(byte[] byteRequest) throws IOException
	{
		int messCode = CommunicationCommand.INERROR_UNKNOWN;
	
		DataOutputStream out = configureRequest();
		
		// An empty array still opens the connection through configureRequest, but it writes
		// nothing and returns INERROR_UNKNOWN. byteRequest must not be null.
		if(out != null && byteRequest.length > 0)
		{
			messCode = sendHTTPRequest(out, byteRequest);
		} 
		return messCode;

	}
	
	/**
	 * @hide
	 * Sends HTTPRequest
	 * @param out - Configured out stream
	 * @param byteRequest - request as byte array
	 * @return Messaging codes
	 * @throws IOException 
	 */
	private int sendHTTPRequest(DataOutputStream out,byte[] byteRequest) throws IOException
	{
		try {
			out.write(byteRequest);

			out.flush();
			out.close();

			// 0 means only that the body was written; the server's reply is read later by
			// receiveResponse.
			return 0;
		}
		catch(SocketTimeoutException e) {

			MLog.e(LOG_HTTPCONNECTION, "Socket Timeout Exception " + e.getMessage());		
		}
		catch(ConnectException e) 
		{
			MLog.e(LOG_HTTPCONNECTION, "Connection  Timeout!", e);
			// Test connections leave the shared state alone, so probing a server does not mark the
			// app disconnected.
			if(!testConnection){
				ConnectivityStateReceiver.onTimeout();
			}
			return CommunicationCommand.INERROR_CONNECTION_TIMEOUT;
		} 
		catch (OutOfMemoryError e) 
		{
			MLog.v(LOG_HTTPCONNECTION, "Out of memory while sending request!", e);
		}

		// Reached after a socket timeout or an out-of-memory error; other IOExceptions propagate
		// to sendRequest.
		return CommunicationCommand.INERROR_UNKNOWN;
	}
	
	/**
	 * Sends String request - Text CONNECTION
	 * @param strRequest
	 * @return
	 * @throws IOException 
	 */
	protected synchronized int sendRequest(String strRequest ) throws IOException{

		try {
				byte[] byteRequest = strRequest.getBytes("UTF-8");
				return configureAndSendHTTPRequest(byteRequest);
		} catch (IOException e) {
			MLog.e(LOG_HTTPCONNECTION, "Exception while sending request!: ", e);
			// Only TLS handshake and peer-verification failures escape, which lets HTTPSConnection
			// map them to its own codes. Every other IOException becomes INERROR_UNKNOWN.
			if(e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException){
				throw e;
			}
		}
		
		return CommunicationCommand.INERROR_UNKNOWN;
	}
	
	@Override
	public  int sendStringRequest(String strRequest ){
		
		try {
			// Appends MIPSDKMobile.DELIMETER to each request. Any exception, including a rethrown
			// TLS failure in this base class, becomes INERROR_UNKNOWN.
			return (sendRequest(strRequest +MIPSDKMobile.DELIMETER));
		} catch (Exception e) {
			return CommunicationCommand.INERROR_UNKNOWN; 
		} 
		
	}
	
	@Override
	public int sendByteArrayRequest(byte[] byteRequest)
	{
		try {
			return configureAndSendHTTPRequest(byteRequest);
		} catch (IOException e) { return CommunicationCommand.INERROR_UNKNOWN;}
		
	}

	/**
	* Receives response from server and returns it as InputStream 
	* @return	InputStream from server's response
	 * @throws IOException
	*/
	public InputStream receiveResponse() throws IOException {
		return getResponseInputStream(checkContentType);
	}

	/**
	* Receives response from server and returns it as InputStream 
	* @param checkType - boolean - do we want to check Content type or not 
	* @return	InputStream from server's response
	 * @throws IOException 
	*/
	private InputStream getResponseInputStream(final boolean checkType) throws IOException
	{
		if(communicationObject == null)
		{
			MLog.d(LOG_HTTPCONNECTION, "No response!!!");
			return null;
		}
		InputStream inputS  = null;
		
		// Blocks until the status line of the reply has been read.
		int httpResponse = communicationObject.getResponseCode();
		
		switch(httpResponse)
		{
			case HttpURLConnection.HTTP_OK:// response 200
			
				try
				{
					respHeaders.clear();
					// Walks header indexes until both key and value are null. A null key with a
					// value is stored under the empty-string key, and a repeated key keeps the
					// last value seen.
					for (int i = 0; ; i++) {
							String key = communicationObject.getHeaderFieldKey(i);
							String current = communicationObject.getHeaderField(i);
							if (key != null)
							{
								respHeaders.put(key, current);
							}
							else
							{
								if (current ==null)
								{
									break;
								}
								respHeaders.put("", current);
							}
					 }


					String contentType = communicationObject.getContentType();
					// With checking on, a 200 with a wrong or missing content type yields null,
					// not an exception, so callers must treat null as failure.
					if(checkType && !checkContentType(contentType) )
					{
						MLog.e(LOG_HTTPCONNECTION, "Content type is not correct '" +contentType +"'!");
						MLog.e(LOG_HTTPCONNECTION, "Content type is not correct!\nReceived error: " + communicationObject.getResponseMessage());
						return null;
					}
					
					if(communicationObject.getInputStream() != null)
					{
						inputS = communicationObject.getInputStream();

					}
				}
			    catch(IOException e)
			    {
			    	MLog.e(LOG_HTTPCONNECTION, "Exception while consuming response!", e);
			    }
				catch (IllegalStateException e) {
					MLog.e(LOG_HTTPCONNECTION, "IllegalException while consuming response!", e);
			    } 
				break;
			// Non-200 codes throw only when a reason phrase exists; for example, 404 with Not
			// Found gives IOException "Connection refused: 404, Not Found.". Without a phrase the
			// method returns null.
			default:
				String message = communicationObject.getResponseMessage();
				if (message!=null && !message.isEmpty()) {
					message= "Connection refused: "+ httpResponse +", " + message + ".";
					MLog.e(LOG_HTTPCONNECTION, message);
					throw new IOException(message);
				}
				
		}

		return inputS;
	}

	/**
	 * Returns if the connection is connected
	 * @param conn  Connection
	 * @return  the state of the connection: connected or no
	 */
	protected boolean isConnected(URLConnection conn) {
		if (conn != null) {
			try {
				// Setting doOutput to its own value is a probe: URLConnection throws
				// IllegalStateException once connected, so the exception means connected, and
				// otherwise nothing changes.
				conn.setDoOutput(conn.getDoOutput());
				return false;
			}
			catch (IllegalStateException e) {
				return true;
			}

		}
		return false;
	}
	
	/**
	 * Check content type using specified string
	 * @param contentType
	 * @return 
	 * 			- true if the content type matches the connection type
	 * 			- false otherwise 
	 */
	private boolean checkContentType(final String contentType){
		
		// A null or empty content type is always a mismatch.
		if(contentType == null || contentType.isEmpty())
		{
			return false;
		}
		else
		{
			// CONNECTION_STREAM has no case and falls through to false, so stream connections get
			// a stream only after setCheckContentType(false).
			switch(connectionType)
			{
				case CONNECTION_TEXT:
					// Prefix match, so "text/xml; charset=utf-8" passes.
					if(contentType.startsWith(contentTypeText) )
					{
						return true;
					}
						
					break;
				case CONNECTION_VIDEO:
					// The "application/octet" prefix also matches "application/octet-stream".
					if(contentType.startsWith(contentTypeJPG)
							|| contentType.startsWith(contentTypeAppOctet)
							|| contentType.startsWith(contentTypeJson)  )
					{
						return true;
					}
					break;
			}
		}
		return false;
	}
	/**
	 * Close connection
	 */
	public void closeConnection() throws IOException
	{
		// Disconnect errors are printed and swallowed, so callers never see the declared
		// IOException from here.
		if(communicationObject != null)
		{
			try
			{
				communicationObject.disconnect();
			}
			catch(Exception e) 
			{ 
				e.printStackTrace(); 
			};
		}		
	}
	
	public void closeInputStream(){
		if(communicationObject != null)
		{
			try
			{
				// Closes only the response stream; the connection object stays until the next send
				// replaces it.
				communicationObject.getInputStream().close();
			}
			catch(Exception e) 
			{ 
				e.printStackTrace(); 
			};
		}	
		
	}
	
	public void setTestConnection(boolean testConnection)
	{
		this.testConnection = testConnection;
	}
	
	@Override
	public void setCustomHeader(String key, String value) {
		customHeaders.put(key, value);
	}
	
	/**
	 * Returns the live map, which the next 200 response clears and refills.
	 */
	public Map<String, String> getRespHeaders() {
		return respHeaders;
	}
	
	
}
