/*
 * PPE park-assist function status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class FunctionStatusPPE {
    INIT,
    NOT_ACTIVE,
    CLAMP_OFF,
    STARTING_UP,
    ENGINE_START_REQUESTED,
    ENGINE_READY_TO_START,
    READY_TO_START,
    IN_PROGRESS,
    PAUSED,
    ABORTED_RESUMING_POSSIBLE,
    ABORTED_RESUMING_NOT_POSSIBLE,
    FINISHED,
    CUSTOM_DRIVE
}
