/*
 * Returns the value unchanged when it lies within 0..100, otherwise null.
 */
package technology.cariad.cat.mbb

fun Int.percentValue(): Int? {
    return if (this < 0 || this > 100) {
        null
    } else {
        this
    }
}
