/*
 * Maps the two repeat scopes to the wire strings list and track, which CNCMessageBuilder writes
 * under repeatScope.
 */
package technology.cariad.cat.audiostream.cnc;

/**
 * Data structure representing possible repeat scopes.
 */
public enum CNCRepeatScope {
    LIST("list"),
    TRACK("track");

    public final String value;

    CNCRepeatScope(String value) {
        this.value = value;
    }

    public static CNCRepeatScope[] getAll() {
        return new CNCRepeatScope[]{LIST, TRACK};
    }

    /**
     * Builds a `CNCRepeatScope` instance representing the passed value.
     *
     * @param value The value of the requested repeat scope.
     * @return The `CNCRepeatScope` instance.
     */
    public static CNCRepeatScope fromValue(String value) {
        for (CNCRepeatScope repeatScope : values()) {
            if (repeatScope.getValue().equals(value)) {
                return repeatScope;
            }
        }
        // Matching is exact and case-sensitive, so "List" or null also throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unknown repeat scope: " + value);
    }

    public String getValue() {
        return value;
    }

}
