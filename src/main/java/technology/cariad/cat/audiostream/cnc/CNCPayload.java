/*
 * Wraps a JSONObject used as the payload of a C&C message. The put helpers go through putEncoded,
 * which logs a JSONException under the tag RHMIService instead of throwing, so a failed write does
 * not stop the caller. The get helpers do the opposite and turn a missing or wrongly typed key
 * into an AssertionError. append merges another payload's top-level keys into this one.
 */
package technology.cariad.cat.audiostream.cnc;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import technology.cariad.cat.lcclog.LogFunctionsKt;

/**
 * Wrapper class for the JSONObject with getter/setter helpers.
 */
public class CNCPayload {
    /**
     * Exposed directly, so changes made through it are seen by every holder of this payload.
     */
    public final JSONObject json;

    public CNCPayload(JSONObject json) {
        this.json = json;
    }

    public CNCPayload() {
        this.json = new JSONObject();
    }

    public void append(CNCPayload payload) {
        // Copies top-level entries only; nested objects are shared, and an existing key is
        // overwritten.
        for (Iterator keys = payload.json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();

            try {
                this.json.put(key, payload.json.get(key));
            } catch (JSONException exception) {
                LogFunctionsKt.logError("RHMIService", exception, () -> "append(): Failed to extract key: " + key);
            }
        }
    }

    public final void putEncoded(JSONObject json, Object object, String key) {
        try {
            json.put(key, object);
        } catch (JSONException exception) {
            LogFunctionsKt.logError("RHMIService", exception, () -> "encode(): Failed to encode: " + object + " with key: " + key + " into: " + json);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return this.json.getBoolean(key);
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public int getInt(String key) {
        try {
            return this.json.getInt(key);
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public String getString(String key) {
        try {
            return this.json.getString(key);
        } catch (JSONException e) {
            return CNCHelper.throwParseError(e);
        }
    }

    public boolean has(String key) {
        return this.json.has(key);
    }

    public void putInt(String key, int value) {
        putEncoded(this.json, value, key);
    }

    public void putString(String key, String value) {
        this.putEncoded(this.json, value, key);
    }

    public void putPayload(String key, CNCPayload value) {
        // Stores the nested JSONObject itself, so later puts on value still show up in this
        // payload.
        this.putEncoded(this.json, value.json, key);
    }

    public void putBoolean(String key, boolean value) {
        this.putEncoded(this.json, value, key);
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
