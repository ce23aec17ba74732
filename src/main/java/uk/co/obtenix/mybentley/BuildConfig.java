/*
 * The build's constants, which the Android build would generate; this build is the store release
 * of version 5.19.0 (gem.VersionInformation's app version).
 */
package uk.co.obtenix.mybentley;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uk.co.obtenix.mybentley";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "5.19.0";
}
