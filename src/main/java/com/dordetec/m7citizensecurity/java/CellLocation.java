/*
 * Keeps four integer cell-tower identifiers, each set once from the constructor argument of the
 * same name.
 */
package com.dordetec.m7citizensecurity.java;

/**
 * Representation of a cell phone tower.
 */
public class CellLocation {

    private int mCid;
    private int mLac;
    private int mMcc;
    private int mMnc;

    public CellLocation(int cid, int lac, int mcc, int mnc) {
        this.mCid = cid;
        this.mLac = lac;
        this.mMcc = mcc;
        this.mMnc = mnc;
    }
}
