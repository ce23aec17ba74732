/*
 * Reads a C&C message from a stream: header lines ending in a line feed (a carriage return before
 * it is dropped), then body bytes.
 */
package technology.cariad.cat.audiostream.cnc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class CNCStreamReader {

    private final InputStream inputStream;

    CNCStreamReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Returns the next line without its line end; throws EOFException when the stream ends first.
     */
    byte[] readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != '\n') {
            if (b < 0) {
                throw new EOFException();
            }
            line.write(b);
        }
        byte[] bytes = line.toByteArray();
        if (bytes.length > 0 && bytes[bytes.length - 1] == '\r') {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 0, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    /**
     * Reads up to count bytes; fewer only when the stream ends.
     */
    byte[] readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = inputStream.read(bytes, read, count - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read == count) {
            return bytes;
        }
        byte[] partial = new byte[read];
        System.arraycopy(bytes, 0, partial, 0, read);
        return partial;
    }
}
