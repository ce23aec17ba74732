/*
 * Closes a Closeable and ignores any Exception; an Error still propagates.
 */
@file:JvmName("ClosableExtensionsKt")

package technology.cariad.cat.utility.extensions

import java.io.Closeable

/**
 * Closes [Closeable] `this` and ignores any [Exception] that is thrown.
 */
fun Closeable.closeQuietly() {
	try {
		close()
	} catch (ignored: Exception) {}
}
