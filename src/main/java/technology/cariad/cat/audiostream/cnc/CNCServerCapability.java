/*
 * Optional updates this server can send; the capabilities response lists each with whether it is active.
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCServerCapability {
    BUFFER_PROGRESS("buffer_progress"),
    TIME_UPDATES("time_updates"),
    PAUSE("pause");

    public final String value;

    CNCServerCapability(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CNCServerCapability fromValue(String value) {
        for (CNCServerCapability item : values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException("No CNCServerCapability constant for value: " + value);
    }
}
