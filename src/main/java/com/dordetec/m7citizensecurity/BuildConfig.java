package com.dordetec.m7citizensecurity;

/**
 * Automatic generated class to provide several configuration information about
 * the deployable build:
 * 
 * (*) Application ID.
 * (*) Build type.
 * (*) Debug indicator flag.
 * (*) Versioning data.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordetec.m7citizensecurity";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6818;
  public static final String VERSION_NAME = "6.8.18";
}
