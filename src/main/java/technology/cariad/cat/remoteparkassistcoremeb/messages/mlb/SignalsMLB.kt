/*
 * Ordinal-based helpers for MLB signal enums; toExtended requires the extended entries to follow
 * the base enum's order.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

// Flips the two lowest bits of the ordinal.
fun UserCommandStatusMLB.invert(): Int =
    ordinal xor 3

fun StoppingReasonStatusMLB.toExtended(): StoppingReasonStatusExtendedMLB =
    StoppingReasonStatusExtendedMLB.entries[ordinal]
