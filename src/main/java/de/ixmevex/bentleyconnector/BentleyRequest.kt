/*
 * Base for requests that read collection+json responses. Subclasses supply the endpoint and may
 * override the method, content types, query parameters and body, and request() feeds all of these
 * into the package's builder. Error payloads are wrapped as JsonServerError and transport failures
 * as the error class's Http case. parseItems and parseItemData turn a collection response into a
 * list of items built by a block the caller supplies.
 */
package de.ixmevex.bentleyconnector

import de.ixmevex.bentleyconnector.errors.BentleyError
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.defaults.JsonServerError

/**
 * Base class for a Bentley request.
 * Implements the request's body in JSONObject collection version 1.0
 *
 * @param ResultType Result type of the request.
 */
abstract class BentleyRequest<ResultType : Any> :
    Request<ResultType, JsonServerError, BentleyError> {
    /** Request method */
    open val method: Method = Method.get

    /**
     * Accepted content type(s) for the request.
     * Default is JSONObject collection version 1.0
     */
    open val contentTypes: Set<ContentType> =
        setOf(ContentType("application/vnd.collection+json"))

    /** Endpoint to be used for the request */
    abstract val endpoint: Endpoint

    /** Optional query parameters for the request */
    open val queryParams: Map<String, String>? = null

    /** Request body in JSONObject */
    open val body: JsonObject? = null

    /**
     * The error class reported to the generic Request interface, matching its third type
     * parameter.
     */
    override val errorClass: Class<*> = BentleyError::class.java

    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(httpResponse)
    }

    override fun toConnectorError(httpError: HttpError): BentleyError {
        return BentleyError.Http(httpError)
    }

    /**
     * Parse a JSONObject collection response and generate items from its data.
     *
     * @param httpResponse JSONObject collection response from the server.
     * @param createItem Block to generate an item from a payload [JsonObject].
     *
     * @return A list of items from the JSONObject collection response.
     */
    fun <Item> parseItems(
        httpResponse: HttpResponse,
        createItem: (item: JsonObject) -> Item?
    ): List<Item> {
        // The response data is cast to ByteArray and decoded with the default charset. A failing
        // cast or invalid JSON throws out of parseItems itself instead of being skipped like a bad
        // item.
        val jsonString = String(httpResponse.data as ByteArray)
        val jsonObject = json.parseToJsonElement(jsonString)

        val collection = jsonObject.jsonObject["collection"]
        // A missing collection or items key gives an empty list. A collection that is not an
        // object makes .jsonObject throw instead.
        val items = collection?.jsonObject?.get("items") ?: return emptyList()
        if (items !is JsonArray) return emptyList()

        val parsedItems: MutableList<Item> = mutableListOf()
        // Each item is handled on its own. An item whose data fails to parse, or whose block
        // throws, is dropped. One for which createItem returns null is skipped, and the valid
        // items keep their order.
        items.forEach { itemData ->
            val item: Item?
            try {
                val parsedItemData = parseItemData(itemData.jsonObject)
                item = createItem(parsedItemData)
            } catch (e: Exception) {
                return@forEach
            }
            if (item != null) {
                parsedItems.add(item)
            }
        }
        return parsedItems
    }

    /**
     * Parse a JSONObject collection response item and extract the payload data.
     * The `items` array in a collection includes its payloads in an array of [JsonObject]s in a `data` array.
     * Each of these objects has a `name` key and a `value` key for scalar types or an `array` key for lists.
     * This method takes a collection response item and converts its payloads to a more useful format.
     *
     * @param item JSONObject data payload from the server.
     */
    fun parseItemData(item: JsonObject): JsonObject {
        // An item without data yields an empty object, but a data value that is not an array
        // throws.
        val data = item["data"]?.jsonArray ?: JsonArray(emptyList())
        // Example:
        // [{"name":"vin","value":"X"},{"name":"tags","array":["a"]},{"name":"n","value":null}]
        // becomes {"vin":"X","tags":["a"]}. A value key wins over array and object, entries
        // without a name or usable value are dropped, and toMap keeps the last of duplicate names.
        val properties = data.mapNotNull { element ->
            element.jsonObject.let { property ->
                property["name"]?.jsonPrimitive?.content?.let { name ->
                    val value = if (property.containsKey("value"))
                        (if (property["value"] !is JsonNull) property["value"] else null)
                    else if (property.containsKey("array"))
                        property["array"]
                    else if (property.containsKey("object"))
                        property["object"]
                    else
                        null
                    value?.let { it -> name to it }
                }
            }
        }.toMap()
        return JsonObject(properties)
    }

    /**
     * Method and endpoint go into the builder's constructor; a null queryParams or body is passed
     * straight to the setters.
     */
    override fun request(): HttpRequest {
        return BentleyHttpRequestBuilder(method, endpoint)
            .setParameters(queryParams)
            .setJsonBody(body)
            .setAcceptedContentTypes(contentTypes)
            .build()
    }

}
