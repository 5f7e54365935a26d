/*
 * Callback that receives the running byte count and the rate in KB per second.
 */
package com.dordetec.m7citizensecurity.java;

public interface ProgressListener {
    void transfered(long num, float speed);
}
