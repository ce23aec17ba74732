/*
 * Public antenna choice, mapped to native CGXAntenna codes in AntennaKt.
 */
package technology.cariad.cat.genx

enum class Antenna {
    INNER,
    OUTER,
}
