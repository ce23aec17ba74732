/*
 * Adapts a java.net CookieHandler into an OkHttp CookieJar using OkHttp's JavaNetCookieJar bridge.
 */
@file:JvmName("ExtensionsKt")

package technology.cariad.cat.httpclient.okhttp

import java.net.CookieHandler

import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar

internal fun CookieHandler.asCookieJar(): CookieJar = JavaNetCookieJar(this)
