/*
 * Creates outgoing C&C messages. Each helper fills a CNCPayload and hands it to build, which wraps
 * type, name, jobId and payload into one JSON object, encodes it as UTF-8 and attaches the fixed
 * Audi-Control and Content-Type headers. CNCMessage.create then adds Content-Length. Unrequested
 * updates use jobId 0, while responses copy the jobId, and usually the name, from the request. PCM
 * audio skips build and carries raw bytes instead of JSON.
 */
package technology.cariad.cat.audiostream.cnc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

import org.json.JSONObject;

import technology.cariad.cat.audiostream.audio.AudioMetadata;
import technology.cariad.cat.audiostream.audio.AudioSettings;

public abstract class CNCMessageBuilder {
    /**
     * Sent as an UPDATE with jobId 0; the 3D sound value goes under the key "3DSound".
     */
    public static CNCMessage buildAudioSettings(AudioSettings audioSettings) {
        CNCPayload payload = new CNCPayload();

        payload.putInt("volumeOffset", audioSettings.getVolumeOffset());
        payload.putBoolean("surroundSound", audioSettings.isSurroundSound());
        payload.putInt("3DSound", audioSettings.getThreeDimensionalSound());

        return build(CNCType.UPDATE, CNCName.AUDIO_SETTINGS, 0, payload);
    }

    /**
     * filledPercent is sent as given against a fixed total of 100, e.g. 40 becomes filled 40,
     * total 100; the value is not clamped.
     */
    public static CNCMessage buildBufferStatus(int filledPercent) {
        CNCPayload payload = new CNCPayload();

        payload.putInt("filled", filledPercent);
        payload.putInt("total", 100);

        return build(CNCType.UPDATE, CNCName.BUFFER_STATUS, 0, payload);
    }

    public static CNCMessage buildCapabilitiesResponse(CNCMessage requestMessage, List<CNCServerCapability> activeServerCapabilities, List<CNCSessionCapability> activeSessionCapabilities) {
        CNCPayload responsePayload = new CNCPayload();

        CNCPayload streamPayload = new CNCPayload();
        CNCPayload capabilitiesPayload = new CNCPayload();

        // Every known capability is written as true or false, so the receiver always gets the full
        // set, not just the active ones.
        for (CNCServerCapability serverCapability : CNCServerCapability.values()) {
            capabilitiesPayload.putBoolean(serverCapability.getValue(),
                    activeServerCapabilities.contains(serverCapability));
        }

        // Session values go into the same object as server values, so a session value string equal
        // to a server one would overwrite that entry.
        for (CNCSessionCapability sessionCapability : CNCSessionCapability.values()) {
            capabilitiesPayload.putBoolean(sessionCapability.getValue(),
                    activeSessionCapabilities.contains(sessionCapability));
        }


        streamPayload.putPayload("capabilities", capabilitiesPayload);
        streamPayload.putString("type", "audio");

        // The advertised format is fixed at 16-bit stereo LPCM at 44100 Hz, whatever the
        // arguments.
        CNCPayload formatPayload = new CNCPayload();
        formatPayload.putString("codec", "lpcm");
        formatPayload.putInt("samplerate", 44100);
        formatPayload.putInt("channels", 2);
        formatPayload.putInt("resolution", 16);

        streamPayload.putPayload("format", formatPayload);
        responsePayload.putPayload("stream", streamPayload);

        // Echoes the request's name and jobId so the peer can match the response; build adds
        // result success.
        return build(CNCType.RESPONSE, requestMessage.getName(), requestMessage.getJobId(), responsePayload);
    }

    public static CNCMessage buildEmptyResponse(CNCMessage requestMessage) {
        CNCPayload payload = new CNCPayload();

        // The payload ends up as just {"result":"success"}.
        return build(CNCType.RESPONSE, requestMessage.getName(), requestMessage.getJobId(), payload);
    }

    public static CNCMessage buildFlushBuffer() {
        CNCPayload payload = new CNCPayload();

        return build(CNCType.UPDATE, CNCName.FLUSH_BUFFER, 0, payload);
    }

    public static CNCMessage buildSyncStartForced() {
        CNCPayload payload = new CNCPayload();

        return build(CNCType.UPDATE, CNCName.SYNC_START_FORCED, 0, payload);
    }

    /**
     * Build generic C&C message with given parameters.
     */
    public static CNCMessage build(CNCType type, CNCName name, int jobId, CNCPayload payload) {
        Map headers = new HashMap();

        headers.put("Audi-Control", "1.0");
        headers.put("Content-Type", "CnC");

        // Changes the caller's payload: a RESPONSE without a result gets "success", an explicit
        // result is kept, and UPDATE payloads are left alone.
        if (type == CNCType.RESPONSE && !payload.has("result")) {
            payload.putString("result", "success");
        }

        // Any failure while building or encoding the JSON becomes an AssertionError through
        // throwParseError, not a checked error.
        try {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("type", type.getValue());
            jsonMsg.put("name", name.getValue());
            jsonMsg.put("jobId", jobId);
            jsonMsg.put("payload", payload.getJson());
            String jsonString = jsonMsg.toString();
            return CNCMessage.create(headers, jsonString.getBytes(Charsets.UTF_8));
        } catch (Exception e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public static CNCMessage buildMetadataChanged(int imageHash, AudioMetadata audioMetadata) {
        CNCPayload payload = new CNCPayload();
        // id is set first, so a metadata payload that also has an id key overwrites it during
        // append.
        payload.putInt("id", imageHash);

        // With null metadata only the id is sent.
        if (audioMetadata != null) {
            CNCPayload metadataPayload = audioMetadata.toPayload();
            payload.append(metadataPayload);
        }

        return build(CNCType.UPDATE, CNCName.METADATA_CHANGED, 0, payload);
    }

    public static CNCMessage buildPcmMessage(byte[] pcm) {
        Map headers = new HashMap();

        headers.put("Audi-Control", "1.0");
        // Content-Type PCM marks the body as raw audio rather than JSON, so isCnc returns false
        // for this message.
        headers.put("Content-Type", "PCM");

        return CNCMessage.create(headers, pcm);
    }

    public static CNCMessage buildPcmTransfer(boolean interrupted) {
        CNCPayload payload = new CNCPayload();
        payload.putBoolean("interrupted", interrupted);
        return build(CNCType.UPDATE, CNCName.PCM_TRANSFER, 0, payload);
    }

    public static CNCMessage buildPlayModeResponse(CNCMessage request, CNCRepeatScope repeatScope, boolean randomMode) {
        CNCPayload payload = new CNCPayload();
        payload.putString("repeatScope", repeatScope.getValue());
        payload.putBoolean("randomMode", randomMode);

        // Unlike the player-state response, the name is fixed to PLAY_MODE instead of copied from
        // the request.
        return build(CNCType.RESPONSE, CNCName.PLAY_MODE, request.getJobId(), payload);
    }

    public static CNCMessage buildPlayerStateResponse(CNCMessage request, CNCPlayerState playerState, CNCRate rate) {
        CNCPayload payload = new CNCPayload();
        payload.putString("state", playerState.getValue());
        // The rate is sent as its label, e.g. R2X becomes "2X".
        payload.putString("rate", rate.getLabel());

        return build(CNCType.RESPONSE, request.getName(), request.getJobId(), payload);
    }

    public static CNCMessage buildPlayState() {
        CNCPayload payload = new CNCPayload();
        // Always reports playing at 1X; no player state is read.
        payload.putString("state", CNCPlayerState.PLAYING.getValue());
        payload.putString("rate", CNCRate.R1X.getLabel());
        return build(CNCType.UPDATE, CNCName.PLAY_STATE, 0, payload);
    }

    /**
     * Both times are int milliseconds.
     */
    public static CNCMessage buildTimeUpdate(int currentTimeMs, int totalTimeMs) {
        CNCPayload payload = new CNCPayload();
        payload.putInt("currentTime", currentTimeMs);
        payload.putInt("totalTime", totalTimeMs);
        return build(CNCType.UPDATE, CNCName.TIME_UPDATE, 0, payload);
    }

    public static CNCMessage buildTrackEnd() {
        CNCPayload payload = new CNCPayload();

        return build(CNCType.UPDATE, CNCName.TRACK_END, 0, payload);
    }
}
