/*
 * Formats a session's remote address as host:port, or "Unknown session" if absent.
 */
@file:JvmName("RHMIWebSocketHandlerKt")

package technology.cariad.cat.rhmi.service.httpserver

import org.eclipse.jetty.websocket.api.Session

fun Session.formatRemoteAddress(): String {
    return remoteAddress?.run { "${hostName ?: address}:$port" } ?: "Unknown session"
}
