/*
 * Lists the message names used in the name field of C&C JSON, each with its lowercase wire string.
 * fromValue maps a received string back by scanning all constants for an exact, case-sensitive
 * match. It throws IllegalArgumentException when none fits, and CNCMessage.getName relies on that.
 * getValue gives the string that CNCMessageBuilder writes.
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCName {
    INFORM_INIT_DATA("inform_init_data"),
    GET_DEVICE_INFO("get_device_info"),
    PLAY_ALLOWED("play_allowed"),
    PAUSE("pause"),
    RESUME("resume"),
    SKIP("skip"),
    SEEK("seek"),
    STOP("stop"),
    SEEK_TO_POSITION("seek_to_position"),
    PLAY_MODE("play_mode"),
    PLAY_STATE("play_state"),
    PCM_TRANSFER("pcm_transfer"),
    BUFFER_STATUS("buffer_status"),
    TIME_UPDATE("time_update"),
    METADATA_CHANGED("metadata_changed"),
    SYNC_START("sync_start"),
    SYNC_START_FORCED("sync_start_forced"),
    SYNC_STOP("sync_stop"),
    FLUSH_BUFFER("flush_buffer"),
    TRACK_END("track_end"),
    TRACK_END_ACK("track_end_ack"),
    ACTIVE_CAPABILITIES("active_capabilities"),
    AUDIO_SETTINGS("audio_settings");

    public final String value;

    CNCName(String value) {
        this.value = value;
    }

    /**
     * Returns a new array on each call, in declaration order, so callers may modify it.
     */
    public static CNCName[] getAll() {
        return new CNCName[]{
                INFORM_INIT_DATA, GET_DEVICE_INFO, PLAY_ALLOWED, PAUSE, RESUME, SKIP, SEEK, STOP, SEEK_TO_POSITION,
                PLAY_MODE, PLAY_STATE, PCM_TRANSFER, BUFFER_STATUS, TIME_UPDATE, METADATA_CHANGED, SYNC_START, SYNC_START_FORCED, SYNC_STOP,
                FLUSH_BUFFER, TRACK_END, TRACK_END_ACK, ACTIVE_CAPABILITIES, AUDIO_SETTINGS
        };
    }

    public static CNCName fromValue(String value) {
        for (CNCName name : values()) {
            if (name.getValue().equals(value)) {
                return name;
            }
        }
        // null also ends up here, since equals with null is false.
        throw new IllegalArgumentException("No CNCName constant for value: " + value);
    }

    public String getValue() {
        return value;
    }

}
