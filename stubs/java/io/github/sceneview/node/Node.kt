/*
 * Stand-in for SceneView's Node (io.github.sceneview, not served; a renderer library): a scene node
 * with its world transform.
 */
package io.github.sceneview.node

import dev.romainguy.kotlin.math.Mat4

open class Node {
    open var worldTransform: Mat4 = Mat4.identity()
}
