/*
 * Pairs each reachability state with the byte code held in cgxValue.
 */
package technology.cariad.cat.genx

enum class Reachability(internal val cgxValue: Byte) {
    UNREACHABLE(0),
    REACHABLE(1),
}
