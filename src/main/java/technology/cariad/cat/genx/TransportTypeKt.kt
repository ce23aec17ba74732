/*
 * Maps a byte code to TransportType; a byte that matches no entry throws NoSuchElementException.
 */
@file:JvmName("TransportTypeKt")

package technology.cariad.cat.genx

internal val Byte.transportType: TransportType
    get() = TransportType.entries.first { it.cgxValue == this }
