/*
 * Lists player states sent in the state field of responses and updates, each mapped to its wire
 * string, e.g. FAST_FORWARD as "fastFW". getAll returns a new array in declaration order.
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCPlayerState {
    PLAYING("playing"),
    PAUSED("paused"),
    STOPPED("stopped"),
    FAST_BACKWARD("fastBW"),
    FAST_FORWARD("fastFW"),
    UNCHANGED_OK("unchanged_ok"),
    UNCHANGED_NOK("unchanged_nok"),
    STOPPED_WITH_ERROR("stopped_with_error");

    public final String value;

    CNCPlayerState(String value) {
        this.value = value;
    }

    public static CNCPlayerState[] getAll() {
        return new CNCPlayerState[]{PLAYING, PAUSED, STOPPED, FAST_BACKWARD, FAST_FORWARD,
                UNCHANGED_OK, UNCHANGED_NOK, STOPPED_WITH_ERROR};
    }

    public String getValue() {
        return value;
    }

}
