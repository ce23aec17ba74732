package technology.cariad.cat.genx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "technology.cariad.cat.genx";

  public static final String BUILD_TYPE = "release";

  public static final String BUILD_VERSION = "2025.18.0";
}
