/*
 * MEB touch diagnosis response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class TouchDiagnosisResponseStatusMEB {
    INIT,
    ACTION_STARTED,
    ACTION_NOT_STARTED,
    CAR_WAKEUP
}
