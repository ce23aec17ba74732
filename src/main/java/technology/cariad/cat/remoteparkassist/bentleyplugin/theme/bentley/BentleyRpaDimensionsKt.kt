/*
 * Builds the Bentley RpaDimensions from positional dp values, so argument order sets each role.
 */
@file:JvmName("BentleyRpaDimensionsKt")

package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.unit.dp
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaDimensions

private val touchTargetSize = 48.dp
/**
 * Slot nine is 48.dp / 0.57 ≈ 84.2.dp. It is derived from touchTargetSize, which also fills slot
 * seven.
 */
internal val dimensions = RpaDimensions(
    48.dp,
    64.dp,
    4.dp,
    24.dp,
    2.dp,
    16.dp,
    touchTargetSize,
    88.dp,
    touchTargetSize / 0.57f,
    48.dp,
    1.5.dp,
    14.dp,
    64.dp,
    215.dp,
    20.dp,
    14.dp,
    34.dp,
    8.dp,
)
