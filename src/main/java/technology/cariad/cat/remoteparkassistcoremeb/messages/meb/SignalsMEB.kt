/*
 * Derives an integer code from a command status.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

// Flips the two lowest bits of the ordinal
fun UserCommandStatusMEB.invert(): Int {
    // Ordinal 0 gives 3; ordinal 2 gives 1.
    return this.ordinal xor 3
}
