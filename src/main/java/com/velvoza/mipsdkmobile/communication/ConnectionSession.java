package com.velvoza.mipsdkmobile.communication;

import java.util.HashMap;

/**
 * Class that stands for the connection session. 
 *
 */
public class ConnectionSession {
	/**
	 * May be null; every getter below then returns a fixed fallback.
	 */
	private ServerInfo sInfo;					
	/**
	 * Stays null until setParameters; then checkParam gives false and checkParamNo gives true.
	 */
	private HashMap<String, String> params = null;	
	/** 
	 * @hide
	 * Connection Session constructor
	 * @param aRecorder - The server info 
	 */
	public ConnectionSession(ServerInfo aRecorder)
	{
		sInfo = aRecorder;
	}
	/** @hide
	 * Session parameters setter
	 * @param aParams - hash map : With parameters as <"ParameterName","ParameterValue">
	 */
	public void setParameters(HashMap<String, String> aParams){
		params = aParams;
	}
	/**
	 * Its a secure connection 
	 * @return true if is a secure connection
	 */
	public boolean isSecureConnection(){
		if(sInfo != null){
			return sInfo.hasSecureConnection();
		}
		else {
			return false;
		}
	}
	
	/** Server's alias 
	 * @return  Servers alias if available
	 */
	public String getServerAlias(){
		
		if(sInfo != null){
			return sInfo.getAlias();
		}
		return null;
	}
	
	/** The server's host
	 * @return  The server's host
	 */
	public String getServerHost(){
		// Falls back to "" for the host and -1 for the port when there is no server info.
		if (sInfo != null){
			return sInfo.getBaseURLHost();
		} else {
			return "";
		}
	}
	/** The server's port
	 * @return  The server's port
	 */
	public int getServerPort(){
		if (sInfo != null){
			return sInfo.getBaseURLPort();
		} else {
			return -1;
		}
	}
	/** The server 
	 * @return  The server info
	 */
	public ServerInfo getServer(){
		return sInfo;
	}
	
	/** Checks if native streaming is required
	 * @return true if native streaming is required, false otherwise.
	 */
	public boolean isNativeStreamingRequired() {
		// True only when NativeStreamingAvailable is "Yes" and the other two keys are present and
		// not "Yes". A missing key counts as "Yes" in checkParamNo, so it makes this false.
		return ( 	checkParam("NativeStreamingAvailable") &&
				!checkParamNo("TranscodedStreamingAvailable") &&
				!checkParamNo("NativeStreamingSuggested"));
	}
	/** one of the SDKbuild properties
	 * @return true if supports extended resampling
	 */
	public boolean hasSupportsExtendedResampling() {
		return checkParam("SupportsExtendedResamplingFactor");	
	}
	
	/**
	 * @hide
	 * Check negative param
	 * @param aParam   - Param to be checked
	 * @return Negative param
	 */
	private boolean checkParamNo(String aParam) {
		if(params != null) {
			String paramValue = params.get(aParam);
			if(paramValue != null) {
				return paramValue.equals("Yes") ;	
			}
		}
		return true;
	}
	
	private boolean checkParam(String aParam) {
		if(params != null) {
			String paramValue = params.get(aParam);
			if(paramValue != null) {
				return paramValue.equals("Yes") ;	
			}
		}
		return false;
	}
}
