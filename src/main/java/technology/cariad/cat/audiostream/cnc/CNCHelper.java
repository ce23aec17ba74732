/*
 * Always throws AssertionError; the generic return type lets callers write return
 * throwParseError(e).
 */
package technology.cariad.cat.audiostream.cnc;

abstract class CNCHelper {

    public static <T> T throwParseError(Exception e) {
        throw new AssertionError("Unexpected JSON parse error: Fix expectation!", e);
    }
}
