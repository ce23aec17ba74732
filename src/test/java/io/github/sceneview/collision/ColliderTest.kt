/*
 * A collider places its node's shape in the world through the node's world transform, rays hit or
 * miss that world shape, and the world shape is rebuilt only once the collider is marked dirty.
 */
package io.github.sceneview.collision

import dev.romainguy.kotlin.math.Float3
import dev.romainguy.kotlin.math.translation
import io.github.sceneview.node.Node
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ColliderTest {

    /** A sphere for the test; its world centre is the local centre moved by the transform. */
    private class Sphere(val center: Vector3, val radius: Float) : CollisionShape() {
        /**
         * Returns a new sphere with the same radius whose centre e fills in, so the world shape is
         * a separate object from this local one.
         */
        override fun d(transformProvider: TransformProvider): CollisionShape =
            Sphere(Vector3(), radius).also { e(transformProvider, it) }

        override fun e(transformProvider: TransformProvider, worldShape: CollisionShape) {
            // Read column-major: entries 12, 13 and 14 are the translation. A translation by (0,
            // 0, -5) therefore moves a local centre at the origin to (0, 0, -5).
            val m = transformProvider.e().data
            (worldShape as Sphere).center.set(
                Vector3(
                    m[0] * center.x + m[4] * center.y + m[8] * center.z + m[12],
                    m[1] * center.x + m[5] * center.y + m[9] * center.z + m[13],
                    m[2] * center.x + m[6] * center.y + m[10] * center.z + m[14]
                )
            )
        }

        /**
         * A ray-sphere test that takes the direction to be unit length. From the origin along (0,
         * 0, -1) towards a centre at (0, 0, -5) with radius 1: b = -5, disc = 25 - 24 = 1 and t =
         * 5 - 1 = 4, so the hit is at (0, 0, -4).
         */
        override fun c(rayInWorldSpace: Ray, rayOutWorldSpace: RayHit): Boolean {
            val o = rayInWorldSpace.origin
            val d = rayInWorldSpace.direction
            val ox = o.x - center.x; val oy = o.y - center.y; val oz = o.z - center.z
            val b = ox * d.x + oy * d.y + oz * d.z
            val disc = b * b - (ox * ox + oy * oy + oz * oz - radius * radius)
            if (disc < 0) return false
            val t = -b - sqrt(disc)
            // A negative nearer root means the first crossing lies behind the ray's origin, and
            // that counts as a miss.
            if (t < 0) return false
            rayOutWorldSpace.d(t)
            rayOutWorldSpace.e(Vector3(o.x + d.x * t, o.y + d.y * t, o.z + d.z * t))
            return true
        }
    }

    /**
     * Casts from the world origin and returns the hit only when the world shape reports an
     * intersection.
     */
    private fun cast(collider: Collider, direction: Vector3): RayHit? {
        val hit = object : RayHit() {}
        return hit.takeIf { collider.b().c(Ray(Vector3(), direction), it) }
    }

    @Test
    fun raysHitAndMissTheWorldShape() {
        val node = Node().apply { worldTransform = translation(Float3(0f, 0f, -5f)) }
        val collider = Collider(node)
        collider.e(Sphere(Vector3(), 1f))

        val hit = cast(collider, Vector3(0f, 0f, -1f))!!
        assertEquals(4f, hit.a(), 1e-5f)
        assertEquals(Float3(0f, 0f, -4f), hit.c())
        // Pointing away gives t = 5 - 1... more precisely b = 5 and t = -6, so it misses. Sideways
        // gives b = 0 and disc = -24, so it also misses.
        assertEquals(null, cast(collider, Vector3(0f, 0f, 1f)))
        assertEquals(null, cast(collider, Vector3(1f, 0f, 0f)))
    }

    @Test
    fun worldShapeFollowsTheNodeOnlyOnceMarkedDirty() {
        val node = Node().apply { worldTransform = translation(Float3(0f, 0f, -5f)) }
        val collider = Collider(node)
        collider.e(Sphere(Vector3(), 1f))
        val first = collider.b()

        node.worldTransform = translation(Float3(0f, 0f, -10f))
        // After the node moves, a() is false and b() still returns the old world shape, which is
        // still hit at 4.
        assertFalse(collider.a())
        assertSame(first, collider.b())
        assertEquals(4f, cast(collider, Vector3(0f, 0f, -1f))!!.a(), 1e-5f)

        // Once c() has run, a() is true and the shape at -10 is hit at 10 - 1 = 9.
        collider.c()
        assertTrue(collider.a())
        assertEquals(9f, cast(collider, Vector3(0f, 0f, -1f))!!.a(), 1e-5f)
    }

    @Test
    fun colliderMovesBetweenCollisionSystems() {
        val collider = Collider(Node())
        val first = CollisionSystem()
        val second = CollisionSystem()
        collider.d(first)
        // Adding the collider to a second system takes it out of the first.
        collider.d(second)
        assertTrue(first.colliders.isEmpty())
        assertEquals(listOf(collider), second.colliders)
    }
}
