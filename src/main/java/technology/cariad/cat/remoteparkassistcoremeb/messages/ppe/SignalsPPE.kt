/*
 * Derives the inverted integer code of a PPE user command, sent beside the plain one.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

// Flips the two lowest bits of the ordinal.
fun UserCommandStatusPPE.invert(): Int =
    ordinal xor 3
