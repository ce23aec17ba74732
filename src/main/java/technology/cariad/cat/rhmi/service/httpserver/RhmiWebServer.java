/*
 * Manages one embedded Jetty HTTP server. setupResources builds a fresh server and connector for a
 * given port, with a handler list that sends "/ws" to a WebSocket endpoint and all other requests
 * through gzip to RhmiWebServerRequestHandler. startIfNotRunning starts it, trying first the port
 * saved in SharedPreferences and then an OS-chosen port, and it saves whichever port worked.
 * shutdown closes the WebSockets and stops the server. setupResources, shutdown and
 * startIfNotRunning change server, connector and ready only while holding lock.
 */
package technology.cariad.cat.rhmi.service.httpserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.util.thread.ExecutorThreadPool;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import technology.cariad.cat.lcclog.LogFunctionsKt;

/**
 * Runs the in-process web server.
 */
public class RhmiWebServer {

    /**
     * SharedPreferences file and key that hold the last port that worked; port 0 means none is
     * saved.
     */
    private static final String PREFS_COLLECTION_NAME = "rhmi_webserver";
    private static final String PREFS_KEY_PORT = "port";
    /**
     * Used as both the core and the maximum pool size. With the unbounded LinkedBlockingQueue, the
     * pool stays at 32 threads and any further tasks wait in the queue.
     */
    private static final int MAX_POOL_TARGET = 32;

    /**
     * Java monitors are reentrant, so startIfNotRunning can call setupResources while it already
     * holds this lock.
     */
    public final Object lock = new Object();
    public final Context context;
    public Server server;
    public ServerConnector connector;
    /**
     * Set true only after setupResources has wired all handlers. It is false after a failed setup
     * and while startIfNotRunning rebuilds the server.
     */
    public boolean ready = false;

    public RhmiWebServer(Context context) {
        this.context = context;
        // The constructor only builds the server on port 0; it does not start it.
        setupResources(0);
    }

    public final int getSavedPort() {
        SharedPreferences p = context.getSharedPreferences(PREFS_COLLECTION_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing is saved, and a connector on port 0 lets the OS pick a free port.
        return p.getInt(PREFS_KEY_PORT, 0);
    }

    public int getLocalPort() {
        return connector != null ? connector.getLocalPort() : 0;
    }

    public boolean isRunning() {
        // The connector must also report a port above 0, so a server that reports started but has
        // no bound port counts as not running.
        return server != null && (server.isStarting() || server.isStarted() || server.isRunning()) && getLocalPort() > 0;
    }

    public final String getRunningMessage() {
        return "startIfNotRunning(): Web server is running on port " + getLocalPort();
    }

    public final String getRunningMessageAlt() {
        return "startIfNotRunning(): Web server is running on port " + getLocalPort();
    }

    /**
     * Saving the bound port means that, after a fallback to a random port, the next start first
     * tries that same port; apply writes in the background.
     */
    public final void persistPort() {
        int port = getLocalPort();
        SharedPreferences p =  context.getSharedPreferences(PREFS_COLLECTION_NAME, Context.MODE_PRIVATE);
        p.edit().putInt(PREFS_KEY_PORT, port).apply();
        LogFunctionsKt.logVerbose("RHMIService", null, () -> "persistPort(): Persisting port: " + port);
    }

    /**
     * Overwrites server and connector without starting them; a port of 0 leaves the choice of port
     * to the OS when the server starts.
     */
    public final void setupResources(int port) {
        synchronized (lock) {
            // Unbind the process from any specific network.
            ConnectivityManager m = context.getSystemService(ConnectivityManager.class);
            if (m != null) {
                // Passing null clears any process-wide network binding, so the server sockets use
                // the default network.
                m.bindProcessToNetwork(null);
            }

            // Create Java HTTP server with jetty framework.
            server = new Server(new ExecutorThreadPool(
                    new ThreadPoolExecutor(MAX_POOL_TARGET, MAX_POOL_TARGET, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())
            ));

            connector = new ServerConnector(server);
            connector.setPort(port);

            try {
                // setConnectors throws if the connector is attached to a different server.
                server.setConnectors(new Connector[] { connector });
            } catch (Exception e) {
                LogFunctionsKt.logWarn("RHMIService", e, () -> "setupResources(): Failed to add the connector which seems to be bound to an other server: " + server + " != " + connector.getServer());

                try {
                    server.stop();
                    // With server null and ready false, the null checks in startIfNotRunning skip
                    // starting it.
                    server = null;
                } catch (Exception ex) {
                    LogFunctionsKt.logError("RHMIService", ex, () -> "setupResources(): Failed to stop the web server.");
                }

                ready = false;
                return;
            }

            // Create handler collection and add all handlers
            HandlerCollection handlers = new HandlerList();

            // web socket handler must be added before other handlers.
            WebSocketHandler webSocketHandler = new WebSocketHandler() {
                @Override
                public void configure(WebSocketServletFactory factory) {
                    factory.register(RHMIWebSocketHandler.class);
                }

                @Override
                public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                    // Only the target "/ws" (case-insensitive) goes to the WebSocket factory.
                    // Other requests are left unhandled, so the HandlerList passes them on to the
                    // next handler.
                    if (target.equalsIgnoreCase("/ws")) {
                        super.handle(target, baseRequest, request, response);
                        if (!baseRequest.isHandled()) {
                            LogFunctionsKt.logInfo("RHMIService", null, () -> "Websocket upgrade request was not handled");
                        }
                    }
                }
            };

            // HandlerList tries its handlers in order until one marks the request handled, so the
            // WebSocket handler must come before the catch-all request handler.
            handlers.addHandler(webSocketHandler);


            // Create a gzip helper handler and add this to our default handler as a nested handler
            HandlerWrapper gzipHandler = new GzipHandler();
            RhmiWebServerRequestHandler defaultHandler = new RhmiWebServerRequestHandler();
            // GzipHandler compresses the responses that the wrapped request handler writes.
            gzipHandler.setHandler(defaultHandler);

            handlers.addHandler(gzipHandler);

            // Add the handlers to the server
            server.setHandler(handlers);

            ready = true;
        }
    }

    /**
     * WebSockets are reset first, then the connector is shut down, then the server is stopped.
     * ready keeps its value, but server is null afterwards, so startIfNotRunning will rebuild the
     * server before starting it.
     */
    public void shutdown() {
        synchronized (lock) {
            // Close web socket connections
            RHMIWebSocketHandler.Companion.reset();

            // Stop the server
            if (connector != null) {
                connector.shutdown();
            }
            connector = null;

            if (server != null) {
                LogFunctionsKt.logDebug("RHMIService", null, () -> "shutdown(): Stopping server");

                try {
                    server.stop();
                } catch (Exception e) {
                    LogFunctionsKt.logError("RHMIService", e, () -> "shutdown(): Failed to stopping the web server.");
                }
            }
            server = null;
        }
    }

    /**
     * Returns true if the server is already running or if either start attempt succeeds. Example:
     * the saved port 8080 is taken, so start throws and is logged; the server is rebuilt on port
     * 0, the OS assigns a free port, that port is persisted, and the method returns true.
     */
    public boolean startIfNotRunning() {
        synchronized (lock) {
            if (!ready) {
                setupResources(0);
            }

            if (isRunning()) {
                return true;
            }

            // Get the last stored port value
            try {
                ready = false;
                // If no port was saved, this first attempt already uses an OS-chosen port.
                int lastPort = getSavedPort();

                LogFunctionsKt.logInfo("RHMIService", null, () -> "startIfNotRunning(): Starting web server on last port " + lastPort);

                // The server built earlier on port 0 was never started, so replacing it here needs
                // no stop.
                setupResources(lastPort);

                if (server != null) {
                    // Starting binds the port, and a bind failure throws into the catch below.
                    server.start();
                }
            } catch (Exception e) {
                LogFunctionsKt.logWarn("RHMIService", e, () -> "startIfNotRunning(): Failed to start web server on last port");
            }

            if (isRunning()) {
                LogFunctionsKt.logInfo("RHMIService", null, this::getRunningMessage);
                persistPort();
                return true;
            }

            LogFunctionsKt.logDebug("RHMIService", null, () -> "startIfNotRunning(): Web server not running. -> Trying to start on random free port");

            // Use port from os
            ready = false;
            // Stops the server from the failed attempt before setupResources replaces it.
            if (server != null) {
                try {
                    server.stop();
                } catch (Exception e) {
                    LogFunctionsKt.logError("RHMIService", e, () -> "startIfNotRunning(): Failed to stop the web server.");
                }
            }
            setupResources(0);

            if (server != null) {
                try {
                    server.start();
                } catch (Exception e) {
                    LogFunctionsKt.logError("RHMIService", e, () -> "startIfNotRunning(): Failed to start web server on random free port");
                }
            }

            if (isRunning()) {
                LogFunctionsKt.logInfo("RHMIService", null, this::getRunningMessageAlt);
                persistPort();
                return true;
            }

            // Both attempts failed; the server reference is kept as it is for the next call.
            return false;
        }
    }
}
