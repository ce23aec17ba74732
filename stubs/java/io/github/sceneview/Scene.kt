/*
 * Stand-in for SceneView's Compose entry points (io.github.sceneview, not served; a renderer
 * library): remembers the engine, view, loaders and camera, and shows a SceneView.
 */
package io.github.sceneview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.filament.Engine
import com.google.android.filament.View
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.loaders.ModelLoader
import io.github.sceneview.node.CameraNode
import io.github.sceneview.node.Node

/**
 * Remembers the engine, view, loaders and camera per engine for a SceneView that draws nothing;
 * isOpaque is ignored here, whereas SceneView applies it to its surface.
 */
@Composable
fun rememberEngine(): Engine = remember { Engine.create() }

@Composable
fun rememberView(engine: Engine): View = remember(engine) { View() }

@Composable
fun rememberModelLoader(engine: Engine): ModelLoader {
    val context = LocalContext.current
    return remember(engine, context) { ModelLoader(engine, context) }
}

@Composable
fun rememberMaterialLoader(engine: Engine): MaterialLoader {
    val context = LocalContext.current
    return remember(engine, context) { MaterialLoader(engine, context) }
}

@Composable
fun rememberCameraNode(engine: Engine): CameraNode = remember(engine) { CameraNode(engine) }

@Composable
fun Scene(
    modifier: Modifier = Modifier,
    engine: Engine = rememberEngine(),
    modelLoader: ModelLoader = rememberModelLoader(engine),
    view: View = rememberView(engine),
    isOpaque: Boolean = true,
    cameraNode: CameraNode = rememberCameraNode(engine),
    childNodes: List<Node> = emptyList(),
    onFrame: ((frameTimeNanos: Long) -> Unit)? = null,
    onViewCreated: (SceneView.() -> Unit)? = null,
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            SceneView(context, engine, modelLoader, view, cameraNode).apply { onViewCreated?.invoke(this) }
        },
        update = { sceneView ->
            sceneView.cameraNode = cameraNode
            sceneView.childNodes = childNodes
            sceneView.onFrame = onFrame
        },
    )
}
