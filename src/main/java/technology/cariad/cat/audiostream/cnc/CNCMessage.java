/*
 * Holds one C&C message as a header map plus raw body bytes, and reads the body as JSON only when
 * asked. The JSON is parsed on first access and cached, and the accessors read top-level fields
 * such as jobId, name, payload and type from it. A missing or malformed field surfaces as an
 * AssertionError, not a checked exception.
 */
package technology.cariad.cat.audiostream.cnc;

import java.util.Map;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a generic C&C message.
 */
public class CNCMessage {

    /**
     * Shared with the caller, not copied; create writes Content-Length into this same map.
     */
    public final Map headers;
    public final byte[] body;
    /**
     * Null until getJson first parses the body; afterwards reused on every call.
     */
    public JSONObject json;

    public CNCMessage(Map headers, byte[] body) {
        this.headers = headers;
        this.body = body;
    }

    public static CNCMessage create(Map headers, byte[] body) {
        CNCMessage instance = new CNCMessage(headers, body);
        // Content-Length always matches the actual body size, e.g. a 17-byte body gives "17", and
        // it overwrites any value already in the map.
        instance.headers.put("Content-Length", String.valueOf(body.length));
        return instance;
    }

    /**
     * @return The message body.
     */
    public byte[] getBody() {
        return body;
    }

    public final String getBodyText() {
        try {
            // Decodes the body as UTF-8 whatever the headers say.
            return new String(this.body, Charsets.UTF_8);
        } catch (Exception exception) {
            throw new AssertionError("Should never happen: UTF-8 unsupported", exception);
        }
    }

    public Map getHeaders() {
        return headers;
    }

    public final JSONObject getJson() {
        if (json == null) {
            String bodyText = getBodyText();
            try {
                this.json = new JSONObject(bodyText);
            } catch (JSONException e) {
                // throwParseError always throws, so this method never returns a null json after a
                // failed parse.
                CNCHelper.throwParseError(e);
            }
        }

        return this.json;
    }

    public int getJobId() {
        try {
            return getJson().getInt("jobId");
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public CNCName getName() {
        try {
            // An unknown name string makes fromValue throw IllegalArgumentException, which is not
            // caught here.
            return CNCName.fromValue(getJson().getString("name"));
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public CNCPayload getPayload() {
        try {
            JSONObject json = getJson();
            return new CNCPayload(json.getJSONObject("payload"));
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public CNCType getType() {
        try {
            return CNCType.fromValue(getJson().getString("type"));
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public boolean isCnc() {
        // True only for an exact, case-sensitive "CnC" value, so PCM messages built by
        // CNCMessageBuilder report false.
        return getHeaders().containsKey("Content-Type") && "CnC".equals(getHeaders().get("Content-Type"));
    }

}
