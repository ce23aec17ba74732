/*
 * Stand-in for SceneView's material helpers (io.github.sceneview, not served; a renderer library).
 */
package io.github.sceneview.material

import androidx.compose.ui.graphics.Color
import com.google.android.filament.MaterialInstance

fun MaterialInstance.setColor(color: Color) {
    this.color = color.value.toLong()
}
