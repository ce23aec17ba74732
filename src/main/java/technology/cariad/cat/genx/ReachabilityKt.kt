/*
 * Maps a byte code to Reachability; a byte that matches no entry throws NoSuchElementException.
 */
@file:JvmName("ReachabilityKt")

package technology.cariad.cat.genx

internal val Byte.reachability: Reachability
    get() = Reachability.entries.first { it.cgxValue == this }
