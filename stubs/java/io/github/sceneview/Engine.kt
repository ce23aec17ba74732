/*
 * Stand-in for SceneView's engine helpers (io.github.sceneview, not served; a renderer library):
 * destroy calls that report a failure as a Result instead of throwing.
 */
package io.github.sceneview

import com.google.android.filament.Engine
import com.google.android.filament.IndexBuffer
import com.google.android.filament.MaterialInstance
import com.google.android.filament.VertexBuffer

fun Engine.safeDestroyVertexBuffer(vertexBuffer: VertexBuffer): Result<Unit> =
    runCatching { destroyVertexBuffer(vertexBuffer) }

fun Engine.safeDestroyIndexBuffer(indexBuffer: IndexBuffer): Result<Unit> =
    runCatching { destroyIndexBuffer(indexBuffer) }

fun Engine.safeDestroyMaterialInstance(materialInstance: MaterialInstance): Result<Unit> =
    runCatching { destroyMaterialInstance(materialInstance) }
