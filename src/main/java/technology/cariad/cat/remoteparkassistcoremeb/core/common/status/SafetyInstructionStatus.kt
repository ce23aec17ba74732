/*
 * Whether the user accepted the safety instruction.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

enum class SafetyInstructionStatus {
    UNACCEPTED,
    ACCEPTED
}
