/*
 * Stand-in for kotlin-math (dev.romainguy:kotlin-math, not served): the vector and matrix types the
 * park-assist scene uses, with real arithmetic. Matrices are column-major, as in the library.
 */
package dev.romainguy.kotlin.math

import kotlin.math.sqrt

data class Float2(var x: Float = 0f, var y: Float = 0f) {
    constructor(v: Float) : this(v, v)

    operator fun plus(v: Float2) = Float2(x + v.x, y + v.y)
    operator fun minus(v: Float2) = Float2(x - v.x, y - v.y)
    operator fun times(v: Float) = Float2(x * v, y * v)
}

data class Float3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f) {
    constructor(v: Float) : this(v, v, v)

    operator fun plus(v: Float3) = Float3(x + v.x, y + v.y, z + v.z)
    operator fun minus(v: Float3) = Float3(x - v.x, y - v.y, z - v.z)
    operator fun times(v: Float) = Float3(x * v, y * v, z * v)
    operator fun unaryMinus() = Float3(-x, -y, -z)
}

data class Float4(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f, var w: Float = 0f)

fun dot(a: Float3, b: Float3): Float = a.x * b.x + a.y * b.y + a.z * b.z

fun length(v: Float3): Float = sqrt(dot(v, v))

fun normalize(v: Float3): Float3 = v * (1f / length(v))

/** A 4x4 matrix given by its four columns. */
data class Mat4(
    var x: Float4 = Float4(x = 1f),
    var y: Float4 = Float4(y = 1f),
    var z: Float4 = Float4(z = 1f),
    var w: Float4 = Float4(w = 1f)
) {
    operator fun times(v: Float4) = Float4(
        x.x * v.x + y.x * v.y + z.x * v.z + w.x * v.w,
        x.y * v.x + y.y * v.y + z.y * v.z + w.y * v.w,
        x.z * v.x + y.z * v.y + z.z * v.z + w.z * v.w,
        x.w * v.x + y.w * v.y + z.w * v.z + w.w * v.w
    )

    operator fun times(m: Mat4) = Mat4(this * m.x, this * m.y, this * m.z, this * m.w)

    /** Column-major: the four values of the first column come first. */
    fun toFloatArray(): FloatArray = floatArrayOf(
        x.x, x.y, x.z, x.w, y.x, y.y, y.z, y.w, z.x, z.y, z.z, z.w, w.x, w.y, w.z, w.w
    )

    companion object {
        fun identity() = Mat4()
    }
}

fun translation(t: Float3) = Mat4(w = Float4(t.x, t.y, t.z, 1f))
