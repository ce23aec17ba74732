/*
 * Jetty handler for every request that the WebSocket handler leaves unhandled. It drops one
 * trailing slash from the target, turns the request parameters into a Bundle, and asks
 * RhmiManager.INSTANCE.routeRequest for an RHMIResponse, passing the If-None-Match header along.
 * It then writes that response's status, content type, ETag and body, or replies 404 when there is
 * no response or no data. Each request ends marked as handled.
 */
package technology.cariad.cat.rhmi.service.httpserver;

import android.os.Bundle;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpHeaderValue;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import technology.cariad.cat.lcclog.LogFunctionsKt;
import technology.cariad.cat.rhmi.client.response.RHMIResponse;
import technology.cariad.cat.rhmi.manager.RhmiManager;

/**
 * Handles incoming requests to the web server.
 */
class RhmiWebServerRequestHandler extends AbstractHandler {

    public RhmiWebServerRequestHandler() {
    }

    @Override
    public void handle(String target,
                       Request baseRequest,
                       HttpServletRequest request,
                       HttpServletResponse response) {

        // Handle request accordingly
        String queryString = baseRequest.getQueryString();
        LogFunctionsKt.logDebug("RHMIService", null, () -> "handle(): Received request target = " + target + ", query = " + queryString);

        // Only one trailing slash is removed: "/page/" becomes "/page", "/" becomes "", and "//"
        // becomes "/".
        if (target.endsWith("/")) {
            int lastIndex = target.lastIndexOf("/");
            String newTarget = target.substring(0, lastIndex);
            routeRequest(newTarget, baseRequest, response);
        } else {
            routeRequest(target, baseRequest, response);
        }

        // Mark the request as done with
        baseRequest.setHandled(true);
    }

    /**
     * Single-valued parameters are stored as Strings, and multi-valued or null arrays are stored
     * as CharSequence arrays, which a String[] satisfies. Example: a=1&b=2&b=3 gives a → "1" and b
     * → ["2","3"].
     */
    public final Bundle extractParameters(HttpServletRequest request) {
        Map parameterMap = request.getParameterMap();
        Bundle result = new Bundle();

        if (parameterMap != null) {

            for (String key : (Set<String>) parameterMap.keySet()) {
                String[] parameters = (String[]) parameterMap.get(key);
                if (parameters != null && parameters.length == 1) {
                    result.putString(key, parameters[0]);
                } else {
                    result.putCharSequenceArray(key, parameters);
                }
            }
        }

        return result;
    }

    public final void routeRequest(String url, Request request, HttpServletResponse response) {

        LogFunctionsKt.logInfo("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] > " + url);

        // The servlet parameter map holds both query-string and form parameters.
        Bundle parameters = extractParameters(request);
        Enumeration<String> headerNames = request.getHeaderNames();
        // Headers are read only to log them at verbose level.
        while (headerNames.hasMoreElements()) {
            String header = headerNames.nextElement();
            LogFunctionsKt.logVerbose("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] routeRequest(): Header = " + header + ", value = " + request.getHeader(header));
        }

        // A null result means the manager found no route, and the reply is then a 404 with no
        // body.
        RHMIResponse result = RhmiManager.INSTANCE.routeRequest(url, parameters, request.getHeader("If-None-Match"));
        if (result == null) {
            LogFunctionsKt.logWarn("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] No response given. -> Reply with 404.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        int statusCode = result.getStatusCode();
        String mimeType = result.getContentType();
        // Rendered content is preferred, and the raw content is used only when there is no
        // rendered content.
        byte[] data = result.getRenderedContent2();
        if (data == null) {
            data = result.getContent();
        }
        if (data == null) {
            LogFunctionsKt.logWarn("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] No data found to write. -> Reply with 404.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } else {
            int size = data.length;

            LogFunctionsKt.logInfo("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] < HTTP " + statusCode + " [" + mimeType + "] " + size + " b.");

            if (result.getContentLocation() != null) {
                LogFunctionsKt.logVerbose("RHMIService", null, () -> "routeRequest(): [" + request.hashCode() + "] Request has ETag = " + result.getContentLocation());
                // The response's content location is sent as the ETag header, the same header that
                // clients echo back in If-None-Match.
                response.addHeader("ETag", result.getContentLocation());
            }

            // Status and headers must be set before the body is written, because writing can
            // commit the response; Content-Length is the exact byte count.
            response.setContentType(mimeType);
            response.setStatus(statusCode);
            response.setContentLength(size);
            // Connection: close asks the client to close the connection after each response.
            response.setHeader(HttpHeader.CONNECTION.asString(), HttpHeaderValue.CLOSE.asString());

            // Try-with-resources closes the stream, which completes the response. A write failure
            // is only logged, because the status and headers may already have been sent.
            try (OutputStream output = response.getOutputStream()) {
                output.write(data, 0, size);
            } catch (Exception e) {
                LogFunctionsKt.logError("RHMIService", e, () -> "routeRequest(): could not write to output");
            }
        }
    }
}
