/*
 * Implements ConnectionLayer over a plain TCP socket opened in the constructor. String requests
 * are written with MIPSDKMobile.DELIMETER appended, and callers read responses straight from the
 * socket's input stream. closeConnection closes and nulls the streams and the socket, after which
 * isAlive returns false. Byte-array sends always return 0 without sending anything, and the
 * header, content-type, test-mode and closeInputStream hooks have empty bodies.
 */
package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.MIPSDKMobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPConnection implements ConnectionLayer {

    private Socket sock = null;
    private InputStream iStream = null;
    private OutputStream oStream = null;

    public TCPConnection(String server, int port) throws UnknownHostException, IOException {
        sock = new Socket(server, port);
        iStream = sock.getInputStream();
        oStream = sock.getOutputStream();
    }

    @Override
    public int sendStringRequest(String request) {
        // A new writer wraps the shared stream on each call and is never closed, since closing it
        // would close the socket's output stream; autoflush applies only to println, printf and
        // format, so the flush below is what sends the data.
        PrintWriter oStreamWriter = new PrintWriter(oStream,true);
        oStreamWriter.write(request);
        oStreamWriter.write(MIPSDKMobile.DELIMETER);
        oStreamWriter.flush();
        // PrintWriter does not throw on I/O errors, so 0 is returned whether or not the write went
        // through.
        return 0;
    }

    @Override
    public InputStream receiveResponse() {
        return iStream;
    }

    @Override
    public boolean isAlive() {
        // Socket.isConnected stays true once connected, even after the peer disconnects, so this
        // reflects local state: true after construction, false after closeConnection.
        return ((iStream != null) && (oStream != null) && (sock != null))
                ? sock.isConnected() : false;
    }

    @Override
    public void closeConnection() throws IOException{
        // Each reference is set to null after closing, so calling closeConnection again does
        // nothing.
        if (iStream != null){
            iStream.close();
            iStream = null;
        }
        if (oStream != null) {
            oStream.close();
            oStream = null;
        }
        if (sock != null) {
            sock.close();
            sock = null;
        }
    }

	@Override
	public int sendByteArrayRequest(byte[] request) {
		return 0;
	}
	
	@Override
	public void setCustomHeader(String headerKey, String headerValue){
		//not in use
	}
	
	@Override
	public void setCheckContentType(boolean shouldCheckContentType) {
		//not in use
	}
	
	@Override
	public void setTestConnection(boolean val){
		//not in use
	}

	@Override
	public void closeInputStream() {
		
	}
}
