/*
 * MLB touch diagnosis response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class TouchDiagnosisResponseStatusMLB {
    INIT,
    ACTION_STARTED,
    ACTION_NOT_STARTED
}
