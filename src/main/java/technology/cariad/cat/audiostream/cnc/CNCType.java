/*
 * Kinds of C&C messages: a request from the peer, the response to it, or an unsolicited update.
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCType {
    REQUEST("request"),
    RESPONSE("response"),
    UPDATE("update");

    public final String value;

    CNCType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CNCType fromValue(String value) {
        for (CNCType item : values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException("No CNCType constant for value: " + value);
    }
}
