/*
 * Holds one integer ID in a static, mutable field that any code in the process can read or set.
 */
package com.dordetec.m7citizensecurity.java;

public class Frontal {
	public static int ID;

}
