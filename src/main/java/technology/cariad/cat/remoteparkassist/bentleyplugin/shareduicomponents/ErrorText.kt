/*
 * Holds the title identifier and optional description identifier of an error, with value equality
 * over both.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

class ErrorText(val titleId: String, val descriptionId: String?) {

    /**
     * Equal only when titleId and descriptionId both match, and a null descriptionId matches only
     * another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ErrorText) {
            return false
        }
        if (titleId != other.titleId) {
            return false
        }
        if (descriptionId != other.descriptionId) {
            return false
        }
        return true
    }

    /**
     * A null descriptionId contributes 0, so objects that are equal always get the same hash.
     */
    override fun hashCode(): Int {
        var result = titleId.hashCode()
        result = 31 * result + (descriptionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ErrorText(titleId=$titleId, descriptionId=$descriptionId)"
    }
}
