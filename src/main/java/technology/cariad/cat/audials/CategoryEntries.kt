/*
 * Turns a typed-list response body into Country or Genre categories. The body's TYPES object maps
 * data class names to numeric indexes, and the index for the requested category's name selects
 * which entries of the data array are decoded, while all other entries are dropped.
 */
package technology.cariad.cat.audials

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import technology.cariad.cat.audials.models.Category
import technology.cariad.cat.audials.models.CategoryType
import technology.cariad.cat.audials.util.json

/**
 * Extracts the matching data from the [response] body and converts them into type-to-be-converted
 * categories via the determined [CategoryType].
 */
internal suspend fun categoryEntries(
    response: HttpResponse,
    type: CategoryType
): List<Category> {

    // The exhaustive when reads the data class name from whichever CategoryType subtype is given.
    val categoryType = when (type) {
        is CategoryType.Country -> type.dataClassName
        is CategoryType.Genre -> type.dataClassName
    }

    val root = json.parseToJsonElement(response.bodyAsText()).jsonObject

    // Find the index for the TYPES matching the category type
    val index = root["TYPES"]!!
        .jsonObject[categoryType]!!
        .jsonPrimitive
        .int

    // Map only the matching data with TYPES from the response
    return root["data"]!!.jsonArray.mapNotNull { data ->
        val i = data.jsonObject["TYPE"]?.jsonPrimitive
        // If TYPES maps the name to 3, an entry with TYPE 3 is decoded, while TYPE 5 or a missing
        // TYPE gives null and mapNotNull drops it.
        if (i?.int == index) {
            when (type) {
                is CategoryType.Country -> json.decodeFromJsonElement<Category.Country?>(data)
                is CategoryType.Genre -> json.decodeFromJsonElement<Category.Genre?>(data)
            }
        } else {
            null
        }
    }
}
