/*
 * Turns a size bound into request parameters; Both(400, 300) yields maxwidth=400 and
 * maxheight=300.
 */
package technology.cariad.cat.google.places

sealed class SizeLimit {

    abstract fun getParameters(): Map<String, String>

    data class Both(val width: Int, val height: Int) : SizeLimit() {
        override fun getParameters() = mapOf(
            "maxwidth" to width.toString(),
            "maxheight" to height.toString()
        )
    }
}
