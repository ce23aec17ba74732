/*
 * The Cache-Control directives that decide whether and how long an image response may be cached.
 */
package technology.cariad.cat.imagecache

internal enum class CacheControlValue(val value: String) {
    MAX_AGE("max-age"),
    S_MAX_AGE("s-maxage"),
    NO_STORE("no-store"),
    NO_CACHE("no-cache"),
    PUBLIC("public"),
}
