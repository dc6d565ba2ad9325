/*
 * Compile-time constants for this build: application id, build type, store flavor, version code
 * and name, switches for logging, debug and strict mode, and the expected installer package.
 */
package com.ai.photoart.fx;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.generator.art.ai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "1.7.4";
  public static final boolean LOGGING_ENABLED = true;
  public static final boolean DEBUG = false;
  public static final boolean STRICT_MODE_ENABLED = false;
  public static final String INSTALLER_PACKAGE = "com.android.vending";
}
