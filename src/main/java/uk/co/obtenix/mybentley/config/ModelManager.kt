/*
 * Loads the model catalogue from assets/models.json once, when the object is first initialised,
 * and matches vehicles against it by model code. parseModels turns the JSON array into Model
 * entries, and models holds the result. findModelForVehicle filters that list by the vehicle's
 * modelType, then prefers an entry that VehicleCategory accepts for the vehicle's modelYear.
 */
package uk.co.obtenix.mybentley.config

import de.ixmevex.bentleyconnector.vehicles.Vehicle
import org.json.JSONArray
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getStringPath
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.loadables.loadJsonArrayFromAsset
import uk.co.obtenix.mybentley.vehicle.VehicleCategory

object ModelManager {

    data class Model(
        val model: BentleyModel?,
        val userFacingTitle: String,
        val modelCodes: List<String>,
    )

    /**
     * Parsing is all-or-nothing: an exception while decoding any element discards every model
     * parsed so far, and the function returns null.
     */
    private val parseModels = fun(array: JSONArray): List<Model>? {
        return try {
            val result = mutableListOf<Model>()

            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)

                // Hyphens become underscores before the lookup, so a type of a-b reaches
                // fromTypeName as a_b.
                val modelName = jsonObject.getStringPath("type").replace("-", "_")

                result.add(
                    Model(
                        model = BentleyModel.fromTypeName(modelName),
                        userFacingTitle = jsonObject.getStringPath(getAppString(R.string.model_title_json_key)),
                        modelCodes = jsonObject.decodeJsonArrayList("modelCodes").filterNotNull()
                    )
                )
            }

            result.toList()
        } catch (e: Exception) {
            L.logError(e) { "init(): Failed to decode assets/models.json." }

            null
        }
    }

    /**
     * If the asset is missing or parseModels returns null, models is empty, and
     * findModelForVehicle then always returns null.
     */
    val models: List<Model> = loadJsonArrayFromAsset("assets/models.json")
        ?.let(parseModels)
        ?: listOf()

    fun findModelForVehicle(vehicle: Vehicle): Model? {
        val vehiclesModelsWithDesiredCode = models.filter {
            it.modelCodes.contains(vehicle.modelType)
        }

        // Prefer a model whose category matches the vehicle, otherwise take the first code match.
        return vehiclesModelsWithDesiredCode.firstOrNull {
            VehicleCategory.matches(vehicle.modelYear, it.model)
        } ?: vehiclesModelsWithDesiredCode.firstOrNull()
    }
}
