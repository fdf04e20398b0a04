package io.lorlavex.suresign;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.0.2";
  public static final String LIBRARY_PACKAGE_NAME = "io.lorlavex.suresign";
}
