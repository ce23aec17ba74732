/*
 * Fixed positions for stacking scene nodes along z: layers rise above the origin by 0.01, 0.01 and
 * 0.04, and below-base positions sink by 0.01 to 0.03.
 */
package technology.cariad.cat.remoteparkassist.plugin

import dev.romainguy.kotlin.math.Float3

data object SceneNodePosition {
    val ORIGIN = Float3(0.0f, 0.0f, 0.0f)
    val BASE: Float3 = ORIGIN
    val FIRST_LAYER = BASE.copy(z = BASE.z + 0.01f)
    val SECOND_LAYER: Float3 = FIRST_LAYER.copy(z = FIRST_LAYER.z + 0.01f)
    /**
     * Its z is 0.01 + 0.01 + 0.04, about 0.06 after float rounding.
     */
    val THIRD_LAYER: Float3 = SECOND_LAYER.copy(z = SECOND_LAYER.z + 0.04f)
    val DEEP_BELOW: Float3 = BASE.copy(z = BASE.z - 0.03f)
    val MID_BELOW: Float3 = BASE.copy(z = BASE.z - 0.02f)
    val NEAR_BELOW: Float3 = BASE.copy(z = BASE.z - 0.01f)
}
