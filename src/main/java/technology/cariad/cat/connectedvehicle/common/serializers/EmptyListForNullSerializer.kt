/*
 * Wraps ListSerializer in a JSON-only transforming serializer that replaces a null element with an
 * empty array before the list serializer reads it.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Creates empty list whenever list is null.
 */
open class EmptyListForNullSerializer<T>(
    serializer: KSerializer<T>
) : JsonTransformingSerializer<List<T>>(ListSerializer(serializer)) {
    /**
     * Only an explicit JsonNull is replaced; arrays pass through untouched. Encoding is not
     * transformed, so an empty list is written as [].
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        return if (element is JsonNull) {
            JsonArray(emptyList())
        } else {
            element
        }
    }
}
