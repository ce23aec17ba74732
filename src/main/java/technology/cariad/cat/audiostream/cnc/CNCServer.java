/*
 * Command-and-control server of an audio stream: the car connects to its TCP port, sends C&C
 * requests (play allowed, pause, resume, stop, seek, skip, play mode, buffer space, sync) and
 * receives responses, updates and PCM frames. One client is served at a time; each request is
 * handed to the CNCServerHandler, and a lost connection ends in onDisconnect.
 */
package technology.cariad.cat.audiostream.cnc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import technology.cariad.cat.audiostream.audio.AudioSettings;
import technology.cariad.cat.lcclog.LogFunctionsKt;

/**
 * start opens the socket and an accept thread. That thread serves one client at a time, reading
 * messages and dispatching each to handle, which calls the handler and answers through
 * sendMessage. shutdown closes the client and the socket.
 */
public class CNCServer {

    /**
     * Receives the commands of the connected client.
     */
    public interface CNCServerHandler {
        /**
         * Called on the accept thread after client and output are set, so sendMessage works from
         * inside it.
         */
        void onConnect();

        /**
         * Gets the SEEK request itself along with its rate, direction and position; the server
         * sends no response for SEEK.
         */
        void onSeek(CNCMessage cncMessage, CNCRate cncRate, String direction, int fromPositionInSeconds);

        void onTrackEnd();

        /**
         * The returned state is sent back in the SEEK_TO_POSITION response.
         */
        CNCPlayerState onSeekToPosition(int toPositionInSeconds);

        /**
         * Called before the PLAYING response is sent; onPause and onStop likewise precede PAUSED
         * and STOPPED.
         */
        void onResume();

        void onPause();

        void onStop();

        void stopInterruption();

        /**
         * Called on the accept thread after a connection ends, once the client is closed and
         * cleared.
         */
        void onDisconnect();

        /**
         * repeatScope comes from the payload's "repeatScope" string and the flag from
         * "randomMode".
         */
        void onPlayModeUpdate(CNCRepeatScope repeatScope, boolean isShuffled);

        /**
         * An empty response follows the call.
         */
        void onPlayAllowed();

        /**
         * Gets the payload's "bufferSpace"; no response is sent.
         */
        void onRemoteBufferSpaceUpdated(int bufferSpaceInSeconds);

        /**
         * Called for both SYNC_START and SYNC_START_FORCED; no response is sent, and none for
         * SYNC_STOP either.
         */
        void onSyncStart();

        void onSyncStop();

        /**
         * Receives the payload's "steps" value; the result picks UNCHANGED_OK or UNCHANGED_NOK for
         * the response.
         */
        boolean isSkipPossible(int positionSeconds);

        /**
         * Called after the response is sent, and only when isSkipPossible returned true.
         */
        void performSkip(int positionSeconds);

        boolean isInterrupted();
    }

    private static final String TAG = "AudioStream";

    public final String appId;
    public final AudioSettings settings;
    /**
     * Called on the accept thread.
     */
    private final CNCServerHandler handler;
    /**
     * Copied at construction and used by hasCapability and the capabilities response.
     */
    private final List<CNCServerCapability> serverCapabilities;
    private final List<CNCSessionCapability> sessionCapabilities;

    /**
     * Set and cleared only inside synchronized start and shutdown; getPort reads it without the
     * lock.
     */
    private ServerSocket serverSocket;
    /**
     * Written by the accept thread and read by any caller of isConnected or sendMessage, so both
     * are volatile; null means no client.
     */
    private volatile Socket client;
    private volatile OutputStream output;

    /**
     * Null capability lists become empty lists; given lists are copied, so later changes to them
     * have no effect here.
     */
    @SuppressWarnings("unchecked")
    public CNCServer(String appId, AudioSettings settings, CNCServerHandler handler, List serverCapabilities, List sessionCapabilities) {
        this.appId = appId;
        this.settings = settings;
        this.handler = handler;
        this.serverCapabilities = serverCapabilities != null ? new ArrayList<>(serverCapabilities) : new ArrayList<>();
        this.sessionCapabilities = sessionCapabilities != null ? new ArrayList<>(sessionCapabilities) : new ArrayList<>();
    }

    /**
     * Opens the server socket on a free port and accepts clients on a background thread.
     */
    public synchronized void start() throws IOException {
        // A second start while running does nothing; after shutdown the field is null, so start
        // opens a new socket.
        if (serverSocket != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which getPort reports.
        ServerSocket socket = new ServerSocket(0);
        serverSocket = socket;
        // The thread gets its own socket reference, so it keeps serving that socket even if the
        // field is cleared. As a daemon thread it does not keep the JVM alive.
        Thread acceptThread = new Thread(() -> acceptLoop(socket), "CNCServer-" + appId);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Returns -1 before start and after shutdown.
     */
    public int getPort() {
        ServerSocket socket = serverSocket;
        return socket != null ? socket.getLocalPort() : -1;
    }

    public boolean isConnected() {
        Socket socket = client;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public boolean hasCapability(CNCServerCapability capability) {
        return serverCapabilities.contains(capability);
    }

    /**
     * The client is cleared before the sockets close, so when readLoop fails the accept loop finds
     * no client and does not call onDisconnect. Closing the server socket makes accept throw and
     * the loop end.
     */
    public synchronized void shutdown() {
        ServerSocket socket = serverSocket;
        serverSocket = null;
        closeClient();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the message's headers, an empty line and its body; false when no client is connected
     * or writing fails.
     */
    @SuppressWarnings("unchecked")
    public boolean sendMessage(CNCMessage message) {
        // The local copy keeps the stream stable even if closeClient clears the field during the
        // send.
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        // Headers are written in map order, one per line, e.g. A: 1 and B: 2 give "A: 1\nB: 2\n\n"
        // followed by the body bytes.
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> entry : ((Map<String, String>) message.getHeaders()).entrySet()) {
            header.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        header.append('\n');
        try {
            // Locking on the stream keeps messages sent from different threads from interleaving.
            synchronized (out) {
                out.write(header.toString().getBytes(StandardCharsets.UTF_8));
                out.write(message.getBody());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            // A failed write is only logged; the connection stays open until the read side fails.
            LogFunctionsKt.logWarn(TAG, e, () -> "sendMessage(): Failed to send message.");
            return false;
        }
    }

    /**
     * readLoop returns only by throwing, so each client is served until its connection fails
     * before accept is called again.
     */
    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket accepted = socket.accept();
                // Closes any earlier client before the new one replaces it.
                closeClient();
                client = accepted;
                output = accepted.getOutputStream();
                handler.onConnect();
                readLoop(accepted.getInputStream());
            } catch (IOException e) {
                LogFunctionsKt.logDebug(TAG, e, () -> "acceptLoop(): Connection ended.");
            }
            // onDisconnect runs only while a client is still set.
            if (client != null) {
                closeClient();
                handler.onDisconnect();
            }
        }
    }

    /**
     * Parser errors are wrapped in IOException, so a malformed message ends the connection like a
     * read failure. Messages that are not C&C are read and dropped.
     */
    private void readLoop(InputStream input) throws IOException {
        while (true) {
            CNCMessage message;
            try {
                message = CNCMessageParser.parse(input);
            } catch (CNCMessageParser.CNCMessageParserException e) {
                throw new IOException(e);
            }
            if (message.isCnc()) {
                handle(message);
            }
        }
    }

    /**
     * Responses are built from the request message, and only the handler calls marked here are
     * made.
     */
    private void handle(CNCMessage message) {
        CNCPayload payload = message.getPayload();
        switch (message.getName()) {
            case INFORM_INIT_DATA:
            case ACTIVE_CAPABILITIES:
                // Both requests get the same capabilities response from the stored lists.
                sendMessage(CNCMessageBuilder.buildCapabilitiesResponse(message, serverCapabilities, sessionCapabilities));
                break;
            case PLAY_ALLOWED:
                handler.onPlayAllowed();
                sendMessage(CNCMessageBuilder.buildEmptyResponse(message));
                break;
            case PAUSE:
                handler.onPause();
                sendMessage(CNCMessageBuilder.buildPlayerStateResponse(message, CNCPlayerState.PAUSED, CNCRate.R1X));
                break;
            case RESUME:
                handler.onResume();
                sendMessage(CNCMessageBuilder.buildPlayerStateResponse(message, CNCPlayerState.PLAYING, CNCRate.R1X));
                break;
            case STOP:
                handler.onStop();
                sendMessage(CNCMessageBuilder.buildPlayerStateResponse(message, CNCPlayerState.STOPPED, CNCRate.R1X));
                break;
            case SEEK:
                // No response is sent here; the handler gets the message itself.
                handler.onSeek(message, CNCRate.fromLabel(payload.getString("rate")),
                        payload.getString("direction"), payload.getInt("position"));
                break;
            case SEEK_TO_POSITION:
                // Whatever state the handler returns is reported at rate 1x.
                CNCPlayerState state = handler.onSeekToPosition(payload.getInt("position"));
                sendMessage(CNCMessageBuilder.buildPlayerStateResponse(message, state, CNCRate.R1X));
                break;
            case SKIP:
                // The response goes out before performSkip, so the peer hears the outcome before
                // the skip runs.
                int steps = payload.getInt("steps");
                boolean possible = handler.isSkipPossible(steps);
                sendMessage(CNCMessageBuilder.buildPlayerStateResponse(message,
                        possible ? CNCPlayerState.UNCHANGED_OK : CNCPlayerState.UNCHANGED_NOK, CNCRate.R1X));
                if (possible) {
                    handler.performSkip(steps);
                }
                break;
            case PLAY_MODE:
                // The response echoes the parsed scope and flag.
                CNCRepeatScope repeatScope = CNCRepeatScope.fromValue(payload.getString("repeatScope"));
                boolean randomMode = payload.getBoolean("randomMode");
                handler.onPlayModeUpdate(repeatScope, randomMode);
                sendMessage(CNCMessageBuilder.buildPlayModeResponse(message, repeatScope, randomMode));
                break;
            // Buffer status, sync and track-end messages get no response.
            case BUFFER_STATUS:
                handler.onRemoteBufferSpaceUpdated(payload.getInt("bufferSpace"));
                break;
            case SYNC_START:
            case SYNC_START_FORCED:
                handler.onSyncStart();
                break;
            case SYNC_STOP:
                handler.onSyncStop();
                break;
            case TRACK_END_ACK:
                handler.onTrackEnd();
                break;
            default:
                // Any other request gets an empty response; other message types get none.
                if (message.getType() == CNCType.REQUEST) {
                    sendMessage(CNCMessageBuilder.buildEmptyResponse(message));
                }
                break;
        }
    }

    /**
     * Fields are cleared before closing, so isConnected and sendMessage see no client at once;
     * close failures are ignored.
     */
    private void closeClient() {
        Socket socket = client;
        client = null;
        output = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
