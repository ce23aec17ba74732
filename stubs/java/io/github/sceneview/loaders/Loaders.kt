/*
 * Stand-in for SceneView's loaders (io.github.sceneview, not served; a renderer library): the
 * material loader makes colour material instances, the model loader loads nothing.
 */
package io.github.sceneview.loaders

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.google.android.filament.Engine
import com.google.android.filament.MaterialInstance

class MaterialLoader(val engine: Engine, val context: Context) {
    fun createColorInstance(
        color: Color,
        metallic: Float = 0f,
        roughness: Float = 0.4f,
        reflectance: Float = 0.5f,
    ): MaterialInstance = MaterialInstance(color.value.toLong())
}

class ModelLoader(val engine: Engine, val context: Context)
