/*
 * Tracks one process-wide connection state and broadcasts its changes to registered Android
 * handlers. Connectivity broadcasts arrive in onReceive and move the state through onNetworkFound
 * and onNetworkLost. Networking code reports reconnect progress, timeouts and server errors
 * through the other static callbacks. All state lives in static fields, so every receiver instance
 * and every caller share it. The transition methods are static synchronized and so serialize on
 * the class lock, and each change sends one empty message with the matching MSG_ code to each live
 * handler.
 */
package com.velvoza.mipsdkmobile.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.WeakHashMap;

public class ConnectivityStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();

        // Other actions are ignored. A broadcast that carries EXTRA_OTHER_NETWORK_INFO counts as a
        // loss; otherwise the carried NetworkInfo decides between found and lost.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean otherNetwork =
               intent.hasExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (otherNetwork) {
                onNetworkLost();
            } else {
                NetworkInfo networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo.isConnected()) {
                    onNetworkFound();
                } else {
                    onNetworkLost();
                }
            }
        }
       
	}
	
    private static final String LOG_TAG = ConnectivityStateReceiver.class.getName();

    public enum ConnectionState {
        DISCONNECTED,
        HAS_NETWORK,
		RECONNECTING,
        CONNECTED, 
    }
    
    /**
     * Starts as CONNECTED, so the first timeout or lost-network broadcast is what moves it to
     * DISCONNECTED.
     */
    private static ConnectionState state = ConnectionState.CONNECTED; 
    
    /**
     * Handlers are weak keys, so a handler no longer referenced elsewhere drops out even without
     * unregisterHandler. Registering the same handler twice keeps one entry, and only the keys are
     * ever read.
     */
    public static void registerHandler( Handler aHandler) {
    	synchronized (handlers) {
    		handlers.put(aHandler, 0);
		}
    }

    public static void unregisterHandler( Handler aHandler) {
    	synchronized (handlers) {
    		handlers.remove(aHandler);
		}
    }

    public static final int MSG_NETWORK_DISCONNECTED = 1000;
    public static final int MSG_NETWORK_CONNECTED = 1001;
    public static final int MSG_RECONNECTING = 1002;
    public static final int MSG_RECONNECTED = 1003;
    public static final int MSG_RECONNECT_FAILED = 1004;
    public static final int MSG_UNABLE_TO_RECONNECT = 1005;

    static private WeakHashMap<Handler,Integer> handlers = new WeakHashMap<Handler,Integer>(); 
    private static void notifyHandlers(int msg) {
    	
    	synchronized (handlers) {
    		// Holds the map lock while sending, and the transition callers also hold the class
    		// lock, so a concurrent register or unregister waits until every handler has been sent
    		// the message.
    		for (Handler h : handlers.keySet()){
    			h.sendEmptyMessage(msg);
			}
		}
    }

    
    public static synchronized ConnectionState getState() {
        return state;
    }

    public static synchronized void onReconnectStarted() {
        // Acts only from HAS_NETWORK. Example: CONNECTED, then onTimeout gives DISCONNECTED
        // (1000), a connected broadcast gives HAS_NETWORK (1001), onReconnectStarted gives
        // RECONNECTING (1002), and onReconnectCompleted gives CONNECTED (1003).
        if(state == ConnectionState.HAS_NETWORK) {
            state = ConnectionState.RECONNECTING;
            notifyHandlers(MSG_RECONNECTING);            
        }
    }
    
    public static synchronized void onReconnectCompleted() {
        if(state != ConnectionState.CONNECTED) {
            state = ConnectionState.CONNECTED;
            notifyHandlers(MSG_RECONNECTED);            
        }
    }
    
    /**
     * Unlike onNetworkLost, this has no guard: it notifies even when the state is already
     * DISCONNECTED.
     */
    public static synchronized void onReconnectFailed() {
        state = ConnectionState.DISCONNECTED;
        notifyHandlers(MSG_RECONNECT_FAILED);            
    }
    
    
    public static synchronized void onServerConnectError() {
        onReconnectFailed();
    }
    
    public static synchronized void onTimeout() {
        // A timeout counts as network loss only while CONNECTED; during HAS_NETWORK or
        // RECONNECTING it changes nothing.
        if (state == ConnectionState.CONNECTED)
        {
        	onNetworkLost();
        }
    }
    
    private static NetworkInfo getNetworkInfo(Context aContext) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
    
    public static boolean hasNetwork(Context aContext) {
    	
        NetworkInfo networkInfo = getNetworkInfo(aContext);
        return networkInfo != null && networkInfo.isConnected();
    }
    public static int getSubNetworkType(Context aContext) {
    	NetworkInfo networkInfo = getNetworkInfo(aContext);
    	// Without an active network, TelephonyManager.NETWORK_TYPE_UNKNOWN is returned in place of
    	// a subtype.
    	return networkInfo != null ? networkInfo.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }
    
    /**
     * -1 (the platform's TYPE_NONE) when there is no active network.
     */
    public static int getNetworkType(Context aContext) {
    	NetworkInfo networkInfo = getNetworkInfo(aContext);
    	return networkInfo != null ? networkInfo.getType() : -1;
    }
    
    public static synchronized void onNetworkFound() {
        // Only DISCONNECTED advances. Repeated connected broadcasts while HAS_NETWORK,
        // RECONNECTING or CONNECTED send nothing.
        if (state == ConnectionState.DISCONNECTED) {
            state = ConnectionState.HAS_NETWORK;
            notifyHandlers(MSG_NETWORK_CONNECTED);
        }
    }

    /**
     * Network stopped to be available 
     */
    public static synchronized void onNetworkLost() {
        // The guard keeps duplicate loss reports from sending MSG_NETWORK_DISCONNECTED more than
        // once in a row.
        if (state != ConnectionState.DISCONNECTED) {
            state = ConnectionState.DISCONNECTED;
            notifyHandlers(MSG_NETWORK_DISCONNECTED);
        }
    }

    /**
     * Network is available and server is not reachable 
     */
    public static synchronized void onUnableToReconnect() {
            // Always sets DISCONNECTED and notifies, like onReconnectFailed, but with
            // MSG_UNABLE_TO_RECONNECT as the message code.
            state = ConnectionState.DISCONNECTED;
            notifyHandlers(MSG_UNABLE_TO_RECONNECT);
    }
}
