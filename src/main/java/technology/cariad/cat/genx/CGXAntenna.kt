/*
 * Native antenna codes whose raw integers cross the native boundary.
 */
package technology.cariad.cat.genx

enum class CGXAntenna(val rawValue: Int) {
    CGXAntennaInner(0),
    CGXAntennaOuter(1),
}
