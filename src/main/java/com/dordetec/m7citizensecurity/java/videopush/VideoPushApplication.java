/*
 * Shares one OkHttpClient across all instances, fixes the stream rate, protocol and alias
 * constants, and keeps each instance's SDK handle and video quality.
 */
package com.dordetec.m7citizensecurity.java.videopush;

import com.velvoza.mipsdkmobile.MIPSDKMobile;

import okhttp3.OkHttpClient;

/**
 * Holds the shared HTTP client, the video quality setting and the XProtect mobile SDK instance.
 */
public class VideoPushApplication {
    /**
     * Static, so every instance uses this one client; retryOnConnectionFailure makes OkHttp retry
     * a request after a connection failure.
     */
    private static final OkHttpClient HTTP_CLIENT_INSTANCE = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();

    public static final String FPS = "8.0";
    public static final String COMMUNICATION_PROTOCOL = "https";
    public static final String COMMUNICATION_ALIAS_XPROTECT = "XProtectMobile";

    MIPSDKMobile mipSdkMobile;
    /**
     * Starts at 90; setVideoQuality stores any int unchecked.
     */
    int videoQuality = 90;

    public OkHttpClient getHttpClientInstance() {
        return HTTP_CLIENT_INSTANCE;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

}
