/*
 * Runs a Jetty websocket endpoint that logs connects, closes and errors, and keeps one
 * RHMIWebSocketEventObserver per open session in a shared static map. Every instance shares one
 * HandlerThread and Handler held in the companion object. The first connect starts them, and they
 * stop when the last session closes or when reset() clears the map. Observers send JSON events by
 * posting the write onto that thread, so sends are serialized on one background looper and never
 * block the caller.
 */
package technology.cariad.cat.rhmi.service.httpserver

import android.os.Handler
import android.os.HandlerThread
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.eclipse.jetty.websocket.api.Session
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketFrame
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage
import org.eclipse.jetty.websocket.api.annotations.WebSocket
import org.eclipse.jetty.websocket.api.extensions.Frame
import org.json.JSONObject
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * All state lives in the companion object, so any number of instances of this class share the same
 * sessions and thread.
 */
@WebSocket
internal class RHMIWebSocketHandler {

    @OnWebSocketFrame
    fun onFrame(session: Session?, frame: Frame) {
    }

    @OnWebSocketMessage
    fun onMessage(session: Session?, message: String) {
    }

    @OnWebSocketError
    fun onError(session: Session?, t: Throwable) {
        // The session may be null here, and describeError then prints "null" in place of an
        // address.
        logWarn("RHMIService", t) { describeError(session) }
    }

    @OnWebSocketConnect
    fun onConnect(session: Session) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Info,
                { describeConnect(session) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // Started before the observer is registered, so a send from the new session finds a
        // handler; repeated connects reuse the running thread.
        synchronized(sessionObservers) {
            ensureStarted()
            sessionObservers[session] = RHMIWebSocketEventObserver(session)
        }
    }

    @OnWebSocketClose
    fun onClose(session: Session, statusCode: Int, reason: String) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Info,
                { describeClose(session, statusCode, reason) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // Removing first and then checking emptiness ties the thread's lifetime to the open
        // sessions: with two clients, closing one keeps the thread and closing the second quits
        // it.
        synchronized(sessionObservers) {
            sessionObservers.remove(session)
            if (sessionObservers.isEmpty()) {
                stopThread()
            }
        }
    }

    /**
     * An observer for RHMI events that can send events to websocket clients.
     */
    @Suppress("FunctionName")
    class RHMIWebSocketEventObserver(private val session: Session) {

        /**
         * Sends a JSONObject to the RHMI websocket.
         */
        fun sendEvent(eventName: String, eventJSON: JSONObject) {
            // A closed session is logged and skipped without posting work; it can still close
            // before the posted send runs, which the inner catch covers.
            if(!session.isOpen) {
                logWarn("RHMIService", null) { describeNotOpen(eventName) }
                return
            }
            try {
                // Read once into a local because stopThread() may null the shared field between
                // the check and the post.
                val handlerSnapshot = handler
                if(handlerSnapshot != null) {
                    // post queues the send and returns at once; events from all sessions are
                    // written in posting order on the single handler thread.
                    handlerSnapshot.post {
                        LCCLog.log(
                            LogMessage(
                                "RHMIService",
                                LogLevel.Info,
                                { describeSending(eventName) },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        // Sending happens on the handler thread, so failures have to be caught here.
                        try {
                            session.remote.sendString(eventJSON.toString())
                        } catch (sendFailure: IOException) {
                            logWarn("RHMIService", sendFailure) { describeFailure(eventName) }
                        }
                    }
                } else {
                    // Reached when the thread has been stopped by reset() or by the last close, or
                    // was never started.
                    logWarn("RHMIService", null) { describeNoHandler(eventName) }
                }
            } catch (noSession: IOException) {
                logWarn("RHMIService", noSession) { describeFailure(eventName) }
            }
        }

        companion object {
            private fun describeNotOpen(eventName: String) =
                "sendEvent(): Session not open. -> Unable to send event $eventName."

            private fun describeSending(eventName: String) =
                "sendEvent(): Sending event = $eventName."

            private fun describeNoHandler(eventName: String) =
                "sendEvent(): Failed to sent event $eventName. Handler is null!"

            private fun describeFailure(eventName: String) =
                "sendEvent(): Failed to sent event $eventName"
        }
    }

    companion object {
        /**
         * handlerThread and handler are set and cleared together by ensureStarted() and
         * stopThread(); both null means no thread is running.
         */
        private var handlerThread: HandlerThread? = null
        private var handler: Handler? = null
        /**
         * A concurrent map, so sessions can be added and removed from several threads; its
         * emptiness after a close decides when the thread stops.
         */
        private val sessionObservers = ConcurrentHashMap<Session, RHMIWebSocketEventObserver>()

        /**
         * Sends an event to every open web socket session.
         */
        fun sendEvent(eventName: String, eventJSON: JSONObject) {
            sessionObservers.values.forEach { it.sendEvent(eventName, eventJSON) }
        }

        fun reset() {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Verbose,
                    { describeCloseAll() },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // Drops all observers without closing their sessions, then quits the thread even if
            // sessions are still open.
            sessionObservers.clear()
            stopThread()
        }

        private fun ensureStarted() {
            // If either field is null, both are recreated rather than reusing half of a pair.
            if (handlerThread != null && handler != null) {
                return
            }

            val handlerTread = HandlerThread("RHMIWebSocketHandler").apply {
                start()
            }

            handler = Handler(handlerTread.looper)

            handlerThread = handlerTread
        }

        private fun stopThread() {
            // quit() discards messages still queued, so events posted but not yet sent are
            // dropped.
            handlerThread?.quit()
            handlerThread = null
            handler = null
        }

        private fun describeCloseAll() = "close()"

        private fun describeConnect(session: Session) =
            "onConnect(): session = ${session.formatRemoteAddress()}"

        private fun describeClose(session: Session, statusCode: Int, reason: String) =
            "onClose(): session = ${session.formatRemoteAddress()}" +
            ", statusCode = $statusCode" +
            ", reason = $reason"

        private fun describeError(session: Session?) =
            "onError(): session = ${session?.formatRemoteAddress()}"

    }

}
