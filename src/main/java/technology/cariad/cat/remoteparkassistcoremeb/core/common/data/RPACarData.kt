/*
 * Car data record whose only field is the PiloPa version.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

data class RPACarData(
    val piloPaVersion: PiloPaVersion
)
