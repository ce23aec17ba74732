/*
 * Stand-in for FullStory's static API (the session-recording SDK is not served). Recording calls
 * (consent, identify, user vars, restart, shutdown, status listeners) record nothing; the hooks that
 * FullStory's build plugin puts in place of platform calls do the platform call they replace.
 */
package com.fullstory;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URLConnection;
import java.util.Map;

/**
 * Only static members, with a private constructor; the log, web-view client, image-resource,
 * window-callback and uncaught-exception-handler hooks each hand their arguments to the matching
 * Log, WebView, ImageView, Window or Thread call and return what that call returns.
 */
public final class FS {
    private FS() {
    }

    public static void init(Context application, Context base) {
    }

    public static void registerStatusListener(DefaultFSStatusListener listener) {
    }

    public static void unregisterStatusListener(DefaultFSStatusListener listener) {
    }

    public static void consent(boolean consent) {
    }

    public static void setUserVars(Map<String, ?> userVars) {
    }

    public static void identify(String uid) {
    }

    public static void anonymize() {
    }

    public static void restart() {
    }

    public static void shutdown() {
    }

    public static void addClass(View view, String className) {
    }

    public static void trackWebView(WebView webView) {
    }

    public static void log_e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log_e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void log_d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void Resources_setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static Window.Callback getWindowCallback(Window window) {
        return window.getCallback();
    }

    public static void setWindowCallback(Window window, Window.Callback callback) {
        window.setCallback(callback);
    }

    public static Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static URLConnection urlconnection_wrapInstance(URLConnection connection) {
        return connection;
    }

    public static void okhttp_addInterceptors(okhttp3.OkHttpClient.Builder builder) {
    }
}
