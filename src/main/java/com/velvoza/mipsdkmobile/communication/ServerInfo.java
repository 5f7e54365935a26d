/*
 * Holds what is known about one server: name, alias, UDN and a secure-connection flag are fixed at
 * construction, while the description and base URL can be set later. setBaseURL parses the URL
 * once. The host and port getters then fall back to an empty string and -1 when no URL was ever
 * parsed. The class is Serializable, and URL is too, so every field can be serialized.
 */
package com.velvoza.mipsdkmobile.communication;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerInfo implements Serializable {

    private String mName;
    private String mDescription;
    private String mUDN;

    private String mServerAlias;
    
    private URL baseURL;

    private boolean hasSecureConnection;

    public ServerInfo( String name, String description, boolean secure, String UDN, String serverAlias){
        mName = name;
        mDescription = description;
        hasSecureConnection = secure;
        mUDN = UDN;
        mServerAlias = serverAlias;
    }

    
    /**
     * @return the server alias
     */
    public String getAlias() {
        return mServerAlias;
    }

    public String getName(){
        return mName;
    }
    
    public void setDescription(String description){
        mDescription = description;
    }
    
    public String getDescription(){
        return mDescription;
    }
    
    public void setBaseURL(String baseURLStr){
        try {
			// On a malformed string the stack trace is printed and the earlier baseURL, if any, is
			// kept.
			baseURL = new URL(baseURLStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * @return base URL host address, or empty string if not found
     */
    public String getBaseURLHost(){
        if (baseURL != null)
        	return baseURL.getHost();
		else 
			return "";
    }
    
    /**
     * @return base URL port, or -1 if not found
     */
    public int getBaseURLPort(){
        if (baseURL != null)
        	return baseURL.getPort();
		else 
			return -1;
    }
    
    /**
     * @return true if the server supports secure connection
     */
    public boolean hasSecureConnection(){
        return hasSecureConnection;
    }

    /**
     * @return UDN
     */
    public String getUDN(){
        return mUDN;
    }

}
