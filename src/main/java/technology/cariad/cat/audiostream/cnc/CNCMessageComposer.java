/*
 * Writes a CNCMessage to an OutputStream in a header and body wire format. Each header goes out as
 * key:value followed by CR LF, then a blank CR LF line, then the raw body, then a flush. The three
 * mandatory headers always come first in fixed order, e.g. Audi-Control:1.0, Content-Length:17,
 * Content-Type:CnC, and any other headers follow in map order. Every IOException becomes a
 * CNCMessageComposerException, so callers handle one checked type.
 */
package technology.cariad.cat.audiostream.cnc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

abstract class CNCMessageComposer {
    /**
     * This list order is the order on the wire, and every message must carry all three.
     */
    public static final List<String> mandatoryHeaders = Collections.unmodifiableList(Arrays.asList("Audi-Control",
            "Content-Length", "Content-Type"));

    public static void compose(OutputStream outputStream, CNCMessage cncMessage) throws CNCMessageComposerException {
        // The headers and the blank line that ends them must come before the body, because the
        // parser only starts reading the body after that empty line.
        writeHeaders(outputStream, cncMessage);
        writeBody(outputStream, cncMessage);

        try {
            outputStream.flush();
        } catch (UnsupportedEncodingException exception) {
            CNCHelper.throwParseError(exception);
        } catch (IOException exception) {
            throw new CNCMessageComposerException("Composing message failed due to IOException during flushing stream",
                    exception);
        }
    }

    public static void writeBody(OutputStream outputStream, CNCMessage cncMessage) throws CNCMessageComposerException {
        try {
            outputStream.write(cncMessage.getBody());
        } catch (IOException exception) {
            throw new CNCMessageComposerException("Composing body failed due to IOException", exception);
        }
    }

    public static void writeCrLf(OutputStream outputStream) throws CNCMessageComposerException {
        try {
            outputStream.write('\r');
            outputStream.write('\n');
        } catch (IOException exception) {
            throw new CNCMessageComposerException("Composing <CR><LF> failed due to IOException", exception);
        }
    }

    public static void writeHeader(OutputStream outputStream, String key, String value) throws CNCMessageComposerException {
        try {
            outputStream.write(key.getBytes(Charsets.UTF_8));
            // No space around the colon; the parser trims both sides anyway.
            outputStream.write(':');
            outputStream.write(value.getBytes(Charsets.UTF_8));
            writeCrLf(outputStream);
        } catch (IOException exception) {
            throw new CNCMessageComposerException("Composing header failed due to IOException", exception);
        }
    }

    public static void writeHeaders(OutputStream outputStream, CNCMessage cncMessage) throws CNCMessageComposerException {
        Map<String, String> headers = cncMessage.getHeaders();

        // Write mandatory headers first in a defined order
        for (String mandatoryHeader : mandatoryHeaders) {
            String value = headers.get(mandatoryHeader);
            if (value == null) {
                // Earlier mandatory headers may already be on the stream when this throws, and the
                // body is never written.
                throw new CNCMessageComposerException("CNCMessage is missing mandatory header: " + mandatoryHeader);
            }
            writeHeader(outputStream, mandatoryHeader, value);
        }

        // Write custom headers unordered
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Skips the mandatory headers so none is written twice.
            if (mandatoryHeaders.contains(entry.getKey())) {
                continue;
            }
            writeHeader(outputStream, entry.getKey(), entry.getValue());
        }
        // The empty line marks the end of the headers.
        writeCrLf(outputStream);
    }

    public static class CNCMessageComposerException extends Exception {
        public CNCMessageComposerException(String message) {
            super(message);
        }

        public CNCMessageComposerException(String message, IOException exception) {
            super(message, exception);
        }
    }
}
