/*
 * Carries a status code plus either raw content bytes with a content type and location, or a
 * ContainerNode tree that is rendered to bytes on demand. getRenderedContent2 prefers the tree
 * when present and otherwise returns the stored bytes. Parcelling writes status, type, location
 * and content but never the tree, so a tree-only response crosses a Parcel with null content and
 * no tree.
 */
package technology.cariad.cat.rhmi.client.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import technology.cariad.cat.lcclog.LogFunctionsKt;
import technology.cariad.cat.rhmi.client.response.node.ContainerNode;
import technology.cariad.cat.rhmi.client.response.node.DictionaryNode;
import technology.cariad.cat.rhmi.client.response.node.ResponseRenderer;

public class RHMIResponse implements Parcelable {

    public final int statusCode;
    public String contentType;
    public final byte[] content;
    public String contentLocation;

    /**
     * When non-null this takes precedence over content in getRenderedContent2.
     */
    public final ContainerNode containerNode;

    public RHMIResponse(int statusCode, String contentType, byte[] content, String contentLocation, ContainerNode containerNode) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.content = content;
        this.contentLocation = contentLocation;
        this.containerNode = containerNode;
    }

    public RHMIResponse(int statusCode, String contentType, byte[] content) {
        this(statusCode, contentType, content, null);
    }

    public RHMIResponse(int statusCode, String contentType, byte[] content, String contentLocation) {
        this(statusCode, contentType, content, contentLocation, null);
    }

    public RHMIResponse(int statusCode, ContainerNode containerNode) {
        this(statusCode, null, null, null, containerNode);
    }

    /**
     * Reads in the same order writeToParcel writes; a negative length marks null content, matching
     * the writer. Otherwise the length read first sizes the buffer that readByteArray fills.
     */
    public RHMIResponse(Parcel in) {

        this.statusCode = in.readInt();
        this.contentType = in.readString();
        this.contentLocation = in.readString();
        int length = in.readInt();
        if (length >= 0) {
            this.content = new byte[length];
            in.readByteArray(this.content);
        } else {
            this.content = null;
        }

        // The tree is never parcelled, so it is always null here.
        this.containerNode = null;

    }

    public static final Creator<RHMIResponse> CREATOR = new Creator<RHMIResponse>() {
        @Override
        public RHMIResponse createFromParcel(Parcel in) {
            return new RHMIResponse(in);
        }

        @Override
        public RHMIResponse[] newArray(int size) {
            return new RHMIResponse[size];
        }
    };

    public static RHMIResponse createTextResponse(int statusCode) {
        // The body is an empty array, not null.
        return new RHMIResponse(statusCode, "text/plain", new byte[0]);
    }

    public static RHMIResponse createDictionaryResponse() {
        // No content type is set, so the tree renders as non-JSON unless
        // setContentType("text/json") is called first.
        return new RHMIResponse(200, DictionaryNode.createRoot());
    }

    public static RHMIResponse createErrorImageResponse() {
        return new RHMIResponse(500, "image/png", new byte[0]);
    }

    public static RHMIResponse createErrorResponse() {
        return createTextResponse(500);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public byte[] getContent() {
        return this.content;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getContentLocation() {
        return this.contentLocation;
    }

    @Nullable
    public byte[] getRenderedContent2() {
        String type = this.contentType;


        if (this.containerNode != null) {
            // Only the exact type "text/json" selects JSON rendering; "application/json" or
            // "text/json; charset=utf-8" do not.
            boolean isJson = "text/json".equals(type);

            String rendered;
            try {
                rendered = ResponseRenderer.render(this.containerNode, isJson);
            } catch (IOException | JSONException e) {

                LogFunctionsKt.logError("RHMIService", e, () -> {
                    return "getRenderedContent(): Failed to render content";
                });
                // A render failure yields an empty array rather than null.
                return new byte[0];
            }

            byte[] array = rendered.getBytes(StandardCharsets.UTF_8);

            // Both branches return the same bytes; the size limit only switches the log to a
            // warning and applies to non-JSON output, measured in UTF-8 bytes.
            if (!isJson && array.length >= 77594624) {
                LogFunctionsKt.logWarn("RHMIService", null, () -> {
                    return "getRenderedContent(): WARNING! - Maximum data update size 77594624 exceeded - WARNING!.\n " + rendered;
                });
                return array;
            }

            LogFunctionsKt.logVerbose("RHMIService", null, () -> {
                return "getRenderedContent(): " + rendered;
            });
            return array;
        }
        String safeType;
        // A null type is treated as empty so contains below cannot throw; it then takes the
        // byte-count branch.
        if (type == null) {
            safeType = "";
        } else {
            safeType = type;
        }

        byte[] data = this.content;

        // Any type containing "text", such as "text/plain", logs the body as a string; other types
        // log only its length.
        if (safeType.contains("text")) {
            LogFunctionsKt.logVerbose("RHMIService", null, () -> {
                StringBuilder builder = new StringBuilder().append("getRenderedContent(): ");

                String text;
                if (data != null) {
                    text = new String(data, Charsets.UTF_8);
                } else {
                    text = "null";
                }

                return builder.append(text).toString();
            });
            // The stored array itself is returned, so callers that modify it change this response.
            return data;
        }
        LogFunctionsKt.logVerbose("RHMIService", null, () -> {
            StringBuilder builder = new StringBuilder().append("getRenderedContent(): ");
            int length;
            if (data != null) {
                length = data.length;
            } else {
                // -1 marks absent content in the log, distinct from an empty body's 0.
                length = -1;
            }
            return builder.append(length).append(" bytes.").toString();
        });
        return data;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setContentType(@NotNull String contentType) {
        this.contentType = contentType;
    }

    public void setContentLocation(@Nullable String contentLocation) {
        this.contentLocation = contentLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusCode);
        dest.writeString(this.contentType);
        dest.writeString(this.contentLocation);
        // Content is written last; a length of -1 marks null content for the reader.
        if (content != null) {
            dest.writeInt(content.length);
            dest.writeByteArray(this.content);
        } else {
            dest.writeInt(-1);
        }
    }
}
