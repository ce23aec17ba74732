/*
 * Fixed positions for stacking scene nodes along z: layers rise above the origin by 0.01, 0.01 and
 * 0.04, and below-base positions sink by 0.01 to 0.03.
 */
package technology.cariad.cat.remoteparkassist.plugin

import dev.romainguy.kotlin.math.Float3

data object SceneNodePosition {
    val origin = Float3(0.0f, 0.0f, 0.0f)
    val base: Float3 = origin
    val firstLayer = base.copy(z = base.z + 0.01f)
    val secondLayer: Float3 = firstLayer.copy(z = firstLayer.z + 0.01f)
    /**
     * Its z is 0.01 + 0.01 + 0.04, about 0.06 after float rounding.
     */
    val thirdLayer: Float3 = secondLayer.copy(z = secondLayer.z + 0.04f)
    val deepBelow: Float3 = base.copy(z = base.z - 0.03f)
    val midBelow: Float3 = base.copy(z = base.z - 0.02f)
    val nearBelow: Float3 = base.copy(z = base.z - 0.01f)
}
