/*
 * Maps a Charset to java.nio's by upper-casing its name with Locale.US, so the result does not
 * depend on the device locale, then calling forName, which throws for names Java does not know.
 */
@file:JvmName("CharsetKt")

package technology.cariad.cat.httpclient

import java.util.Locale

fun Charset.toJavaCharset(): java.nio.charset.Charset = java.nio.charset.Charset.forName(this.rawValue.uppercase(Locale.US))
