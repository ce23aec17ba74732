/*
 * PPE available scenario; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class AvailableScenarioPPE {
    NO_SCENARIO
}
