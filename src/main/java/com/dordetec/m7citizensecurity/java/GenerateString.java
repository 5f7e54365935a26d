/*
 * Builds random strings of the requested length, drawing each character with a shared SecureRandom
 * from 62: digits, uppercase and lowercase letters.
 */
package com.dordetec.m7citizensecurity.java;

import java.security.SecureRandom;

public class GenerateString {

    public static SecureRandom RANDOM = new SecureRandom();
    public final static String DATA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";


    public static String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( DATA.charAt( RANDOM.nextInt(DATA.length()) ) );
        return sb.toString();
    }
}
