/*
 * Stand-in for SceneView's view (io.github.sceneview, not served; a renderer library): an empty
 * Android view that holds the scene, its nodes and camera, and calls onFrame on every display
 * frame while it is attached. Nothing is drawn.
 */
package io.github.sceneview

import android.content.Context
import android.view.Choreographer
import com.google.android.filament.Engine
import com.google.android.filament.Scene
import com.google.android.filament.View
import io.github.sceneview.loaders.ModelLoader
import io.github.sceneview.node.CameraNode
import io.github.sceneview.node.Node

open class SceneView(
    context: Context,
    val engine: Engine,
    val modelLoader: ModelLoader,
    val view: View,
    var cameraNode: CameraNode,
) : android.view.View(context), Choreographer.FrameCallback {
    val scene = Scene()
    var childNodes: List<Node> = emptyList()
    var onFrame: ((frameTimeNanos: Long) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Choreographer.getInstance().postFrameCallback(this)
    }

    override fun onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(this)
        super.onDetachedFromWindow()
    }

    override fun doFrame(frameTimeNanos: Long) {
        onFrame?.invoke(frameTimeNanos)
        Choreographer.getInstance().postFrameCallback(this)
    }
}
