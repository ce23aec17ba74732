/*
 * Stand-in for SceneView's Node (io.github.sceneview, not served; a renderer library): a scene
 * node with its transform, visibility and child nodes. Nothing is drawn.
 */
package io.github.sceneview.node

import com.google.android.filament.Engine
import dev.romainguy.kotlin.math.Float3
import dev.romainguy.kotlin.math.Mat4

open class Node(val engine: Engine = Engine.create()) {
    open var worldTransform: Mat4 = Mat4.identity()
    open var position: Float3 = Float3()
    open var rotation: Float3 = Float3()
    open var isVisible: Boolean = true

    var parent: Node? = null
        private set

    private val children = mutableListOf<Node>()
    val childNodes: List<Node> get() = children.toList()

    fun addChildNode(node: Node) {
        node.parent?.children?.remove(node)
        node.parent = this
        children += node
    }

    fun addChildNodes(nodes: Collection<Node>) = nodes.forEach(::addChildNode)

    fun removeChildNode(node: Node) {
        if (children.remove(node)) node.parent = null
    }

    fun removeChildNodes(nodes: Collection<Node>) = nodes.forEach(::removeChildNode)

    open fun destroy() {
        childNodes.forEach { it.destroy() }
    }
}
