/*
 * MLB park-assist function status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class FunctionStatusMLB {
    INIT,
    STARTING_UP,
    ENGINE_READY_TO_START,
    READY_TO_START,
    IN_PROGRESS,
    PAUSED,
    ABORTED_RESUMING_POSSIBLE,
    ABORTED_RESUMING_NOT_POSSIBLE,
    FINISHED,
    CUSTOM_DRIVE
}
