/*
 * Runs the HTTPConnection request flow over HTTPS and turns TLS failures into specific
 * CommunicationCommand codes. The host-and-port constructors build an https URL. Every constructor
 * then opens an HttpsURLConnection, and each later send reopens it per request as in the base
 * class.
 */
package com.velvoza.mipsdkmobile.communication;

import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class HTTPSConnection extends HTTPConnection {
	
	
	public HTTPSConnection (URL url, int connectionType) throws IOException {
		super(url, connectionType); 
		LOG_HTTPCONNECTION = "HTTPSConnection";
		openHttpsConnection();
	}
	
	public HTTPSConnection(String currentHost, int currentPort,
			String alias, int connectionType) throws IOException {
		
		super(new URL("https", currentHost, currentPort, alias),connectionType); 
		LOG_HTTPCONNECTION = "HTTPSConnection";
		openHttpsConnection();
	}

	public HTTPSConnection(String currentHost, int currentPort, String alias) throws IOException {
		this(currentHost, currentPort, alias, CONNECTION_VIDEO);
	}
	
	
	/**
	 * Initializes a TLS context with the default trust managers and opens the HTTPS connection
	 */
	@SuppressWarnings(value = { "unchecked" })
	private void openHttpsConnection()
	{
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			
			communicationObject = (HttpsURLConnection)url.openConnection();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Overrides the base send path used by sendStringRequest and never throws. Exceptions that
	 * super lets through, the TLS ones and runtime errors, become codes.
	 */
	@Override
	protected int sendRequest(String strRequest) {

		try{
			return super.sendRequest(strRequest);
		} catch (Exception e){

			Throwable cause = e.getCause();

			//default
			int resultSSLerror = CommunicationCommand.INERROR_UNKNOWN_HTTPS;
			// Starts from INERROR_UNKNOWN_HTTPS, and a handshake failure raises it to
			// INERROR_SSLHANDSHAKE_ERROR. The cause checks below run afterwards and overwrite the
			// code when the cause is a certificate exception.
			if(e instanceof SSLHandshakeException) {
				resultSSLerror = CommunicationCommand.INERROR_SSLHANDSHAKE_ERROR;
			}

			if (cause instanceof CertificateNotYetValidException  || cause instanceof CertificateExpiredException){
				//expired or not yet valid
				resultSSLerror = CommunicationCommand.INERROR_CERTIFICATE_EXPIRED;
			}

			if (cause instanceof CertificateException){
				resultSSLerror = CommunicationCommand.INERROR_CERTIFICATE_INVALID;
			}

			return resultSSLerror;
		}
	}

	
}
