package com.velvoza.mipsdkmobile.communication;

/**
 * Host plus a plain and a secure port, used to build the web server base URL.
 */
public class ConnectionItem {
	private int port;		
	private int securePort;		
	/**
	 * RecorderHost property
	 */
	private String host;
	/**
	 * @return The server's host
	 */
	public String getHost()
	{
		return host;
	}
	/**
	 * @param _port - RecorderPort property
	 */
	public void setPort(int _port)
	{
		port = _port;
	}
	/**
	 * @return RecorderPort property
	 */
	public int getPort()
	{
		return port;
	}
	/**
	 * @return SecurePort property
	 */
	public int getSecurePort() {
		return securePort;
	}
	/**@hide
	 * @param securePort  - SecurePort property
	 */
	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}
	/**
	 * Recorders connection
	 * @param currentHost Server's current host
	 * @param currentPort Server's current port
	 * @param securePort Server's secure port
	 */
	public ConnectionItem(String currentHost, int currentPort, int securePort)
	{
		host = currentHost;
		port = currentPort;
		this.securePort = securePort;
	}
	/**Get webserver 
	 * 
	 * @param forceSecure - true if secured connection and false otherwise
	 * @return web server URL
	 */
	public String getConnection(Boolean forceSecure) {
		
		if(forceSecure) {
			if(securePort > 0 && securePort <= 65535) {
				return "https://"+host+":"+securePort + "/";
			}
		}
		else if(port > 0 && port <= 65535) {
			return "http://"+host+":"+port + "/";
		}
		return null;
	}
	
	/**
	 * Host name
	 */
	@Override
	public String toString(){
		// Prints "(null)" rather than failing when no host was set.
		if (host != null){
			return host;
		} else {
			return "(null)";
		}
	}
}
