/*
 * Reads one C&C message from an InputStream. It takes header lines up to the first empty line,
 * then as many body bytes as Content-Length states, read in chunks of at most 64 KiB. The header
 * map and body then go to CNCMessage.create. Every failure, whether a stream error or a bad
 * header, surfaces as CNCMessageParserException.
 */
package technology.cariad.cat.audiostream.cnc;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kotlin.text.Charsets;

abstract class CNCMessageParser {

    /**
     * Caps each read request and also the starting buffer size, so a huge declared length does not
     * allocate memory up front.
     */
    private static final int BODY_CHUNK_SIZE = 64 * 1024;

    public static CNCMessage parse(InputStream inputStream) throws CNCMessageParserException {
        CNCStreamReader reader = new CNCStreamReader(inputStream);
        Map headers = readHeaders(reader);

        byte[] body = readBody(reader, headers);

        return CNCMessage.create(headers, body);
    }

    public static byte[] readBody(CNCStreamReader reader, Map headers) throws CNCMessageParserException {
        if (!headers.containsKey("Content-Length")) {
            throw new CNCMessageParserException("Can't parse body without content length header");
        }

        String contentLengthValue = (String) headers.get("Content-Length");

        int contentLength;
        try {
            contentLength = Integer.parseInt(contentLengthValue);
        } catch (NumberFormatException e) {
            throw new CNCMessageParserException("Can't parse content length header as decimal int value: " + contentLengthValue);
        }

        // Zero is allowed and gives an empty body.
        if (contentLength < 0) {
            throw new CNCMessageParserException("Can't parse message with negative content length value: " + contentLength);
        }

        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(contentLength, BODY_CHUNK_SIZE));
            int remaining = contentLength;
            while (remaining > 0) {
                // E.g. a length of 150000 is requested as 65536, 65536 and 18928 bytes.
                int requested = Math.min(remaining, BODY_CHUNK_SIZE);
                byte[] chunk = reader.readBytes(requested);
                body.write(chunk, 0, chunk.length);
                remaining -= chunk.length;
                // A short chunk ends the loop, so the body may be shorter than declared; create
                // then resets Content-Length to the real size.
                if (chunk.length < requested) {
                    break;
                }
            }
            return body.toByteArray();
        } catch (IOException e) {
            throw new CNCMessageParserException("Can't parse body due to IOException", e);
        }
    }

    public static Map readHeaders(CNCStreamReader reader) throws CNCMessageParserException {
        Map<String, String> headers = new HashMap<>();

        try {
            while (true) {
                byte[] line = reader.readLine();
                String lineString = new String(line, Charsets.UTF_8);
                if (TextUtils.isEmpty(lineString)) {
                    break;
                } else {
                    // Needs exactly one colon. "Content-Length: 17" gives two tokens and is
                    // trimmed, while "a:b:c" and "key:" are rejected, because split drops the
                    // trailing empty token.
                    String[] headerTokens = lineString.split(":");
                    if (headerTokens.length == 2) {
                        // A repeated key keeps its last value.
                        headers.put(headerTokens[0].trim(), headerTokens[1].trim());
                    } else {
                        throw new CNCMessageParserException("Can't parse header line: " + lineString);
                    }
                }
            }
        } catch (Exception e) {
            // Also wraps the parser exception thrown above, which becomes the cause.
            throw new CNCMessageParserException("Can't parse header due to exception", e);
        }

        return headers;
    }

    public static class CNCMessageParserException extends Exception {

        public CNCMessageParserException(String message) {
            super(message);
        }

        public CNCMessageParserException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
