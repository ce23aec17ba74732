/*
 * Playback controls a session offers the peer; the capabilities response lists each with whether it is active.
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCSessionCapability {
    SKIP_BACKWARD("skip_backward"),
    SKIP_FORWARD("skip_forward");

    public final String value;

    CNCSessionCapability(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CNCSessionCapability fromValue(String value) {
        for (CNCSessionCapability item : values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException("No CNCSessionCapability constant for value: " + value);
    }
}
