/*
 * Holds PNG bytes and their eTag; equality and hashing compare the byte array by content, since
 * arrays compare by identity by default.
 */
package technology.cariad.cat.rhmiimagecache

public class RhmiImageResult(public val imageData: ByteArray, public val eTag: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RhmiImageResult

        if (!imageData.contentEquals(other.imageData)) return false
        if (eTag != other.eTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageData.contentHashCode()
        // Combines both content-based hashes with the usual multiplier of 31.
        result = 31 * result + eTag.hashCode()
        return result
    }
}
