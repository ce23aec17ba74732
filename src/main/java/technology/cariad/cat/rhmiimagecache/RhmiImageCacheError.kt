/*
 * Errors returned in Result by the image cache: an unregistered identifier, or a wrapped
 * image-client failure.
 */
package technology.cariad.cat.rhmiimagecache

public sealed class RhmiImageCacheError : Throwable() {
    public data class IdentifierNotFound(public val identifier: String) : RhmiImageCacheError()
    public class ImageClientFailed(public val error: Throwable) : RhmiImageCacheError()
}
