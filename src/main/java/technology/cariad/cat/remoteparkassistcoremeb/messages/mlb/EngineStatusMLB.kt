/*
 * MLB engine status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class EngineStatusMLB {
    NOT_RUNNING,
    RUNNING
}
