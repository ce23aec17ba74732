/*
 * Contract for Kotlin objects that own a native CoreGenX counterpart: reference is the native
 * handle (0 once released), and close releases it.
 */
package technology.cariad.cat.genx

import java.io.Closeable

interface Referencing : Closeable {
    val reference: Long
}
