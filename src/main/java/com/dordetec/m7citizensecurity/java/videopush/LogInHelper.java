/*
 * Wraps the mipSdkMobile field of VideoPushApplication. initSdk creates the MIPSDKMobile instance,
 * and connectToServer, login and disconnect act on it. initSdk must run first, since only
 * disconnect checks for null.
 */
package com.dordetec.m7citizensecurity.java.videopush;

import android.content.Context;
import android.util.Log;

import com.velvoza.mipsdkmobile.MIPSDKMobile;
import com.velvoza.mipsdkmobile.callbacks.ErrorCallback;
import com.velvoza.mipsdkmobile.callbacks.SuccessCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class LogInHelper {

    private final VideoPushApplication app;
    private final Context ctx;

    LogInHelper(Context ctx, VideoPushApplication app) {
        this.ctx = ctx;
        this.app = app;
    }

    void initSdk(String protocol, String ip, int port, String uid)
            throws MalformedURLException {
        // With an empty file part the URL is just protocol, host and port. An unknown protocol
        // throws MalformedURLException to the caller.
        URL url = new URL(protocol, ip, port, "");
        app.mipSdkMobile = new MIPSDKMobile(ctx, url, uid, null, null, null, null, false);
    }

    void connectToServer(SuccessCallback onSuccess, ErrorCallback onError) {
        try {
            // Any exception thrown here is only logged; this method calls neither callback for it.
            app.mipSdkMobile.connect(onSuccess, onError);
        } catch (Exception error) {
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(error));
        }
    }

    void disconnect(){
        if (app.mipSdkMobile != null) {
            app.mipSdkMobile.closeCommunication();
        }
    }

    void login(String username, String pssw, SuccessCallback onSuccess, ErrorCallback onError) {
        app.mipSdkMobile.logIn(username,pssw, onSuccess, onError);
    }
}
