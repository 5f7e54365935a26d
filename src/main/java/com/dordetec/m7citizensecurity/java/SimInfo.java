/*
 * Wraps a Context to hand out the TelephonyManager. getTowerCells fetches that manager and then
 * returns getTowerCell's result, and the other getters return a fixed empty string.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

public class SimInfo {
    public Context mContext;
    /**
     * The context is kept for the object's lifetime and is used on each getTelephonyManager call.
     */
    public SimInfo(Context context){
        mContext = context;
    }
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
    public String getImsi() {
        return "";
    }
    public String getImei() {
        return "";
    }

    public String getSimNo() {
        return "";
    }

    public String getWifis() {
        Gson gson = new Gson();
        return "";
    }

    public String getTowerCells() {
        Gson gson = new Gson();

        TelephonyManager telephonyManager = getTelephonyManager();
        return getTowerCell();
    }

    public String getTowerCell() {
        return "";
    }
}
