/*
 * Joins the non-null vectors of a list with ", " into one string, skipping null entries.
 */
@file:JvmName("ListExtentionsKt")

package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

fun List<Vector2D?>.vectorsToString(): String =
    buildString {
        forEachIndexed { index, vector ->
            if (vector != null) {
                if (index > 0) append(", ")
                append(vector.toString())
            }
        }
    }
