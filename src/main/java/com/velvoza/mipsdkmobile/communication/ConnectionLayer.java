/*
 * Defines the transport used for server calls: send a string or bytes and get a status code, read
 * the reply as a stream, then close the stream or connection.
 */
package com.velvoza.mipsdkmobile.communication;

import java.io.IOException;
import java.io.InputStream;

public interface ConnectionLayer {
	public int sendStringRequest(String strSource);
	public int sendByteArrayRequest(byte[] byteArray);
	public InputStream receiveResponse() throws IOException ;
	public void setTestConnection(boolean testConnection);
	public void setCustomHeader(String key, String value);
	public boolean isAlive();
	public void closeConnection() throws IOException;
	public void setCheckContentType(boolean shouldCheckContentType);
	public void closeInputStream();
}
