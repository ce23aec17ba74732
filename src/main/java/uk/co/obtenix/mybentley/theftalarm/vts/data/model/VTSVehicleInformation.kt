/*
 * Loads the vehicle models and colours a user can choose from, using one bundled JSON asset that
 * is read lazily. Both public lists come from the same cached JSON object, so the asset is read at
 * most once, on first access to either list. Each raw string is mapped to a fixed enum value, and
 * any unrecognised string falls back to a default rather than failing.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.data.model

import de.ixmevex.bentleyconnector.vehicletracking.VehicleBodyType
import de.ixmevex.bentleyconnector.vehicletracking.VehicleCategoryType
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.stringWithArgs
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromAsset
import unnamed.VehicleColor

object VTSVehicleInformation {
    /**
     * Shared by models and colors and read on first use. It is null when loadJsonObjectFromAsset
     * returns null, and both lists then come out empty.
     */
    private val vehicleJson: JSONObject? by lazy {
        loadVehicleJson()
    }

    val models: List<VTSModel> by lazy {
        loadModels()
    }

    /**
     * The user-facing strings are resolved once, while this list is first built, and stay cached
     * after that.
     */
    val colors: List<VTSVehicleColors> by lazy {
        loadColors()
    }

    data class VTSVehicleColors(val fwColor: VehicleColor, val userFacingString: String)

    data class VTSModel(
        val modelName: String,
        val bodyType: VehicleBodyType,
        val categoryType: VehicleCategoryType) {

        /**
         * Reads three string fields from one JSON entry. Body and category strings that aren't
         * recognised map to COUPE and CAR.
         */
        constructor(jsonObject: JSONObject) : this (
                modelName = jsonObject.getStringPath("modelName"),
                bodyType = toBodyType(jsonObject.getStringPath("bodyType")),
                categoryType = toCategoryType(jsonObject.getStringPath("categoryType"))
        )
    }

    private fun loadVehicleJson(): JSONObject? {
        return loadJsonObjectFromAsset("assets/vtsvehicleinformation.json")
    }

    private fun loadColors(): List<VTSVehicleColors> {
        // A missing asset gives an empty array and so no colours. If the asset loaded but has no
        // "vtsColors" key, org.json's getJSONArray throws instead.
        val colorsArray = vehicleJson?.getJSONArray("vtsColors") ?: JSONArray()
        // Entries are built in array order. For example, ["RED", "TEAL"] yields RED and then the
        // SILVER fallback, so repeated SILVER entries are possible.
        return List(colorsArray.length()) { toColor(colorsArray.getString(it)) }.toList()
    }

    private fun loadModels(): List<VTSModel> {
        // A null JSON object or a null decode result both give an empty list. Otherwise each entry
        // goes through the JSON constructor of VTSModel.
        return vehicleJson?.decodeListInstantiated("vtsModels") { jsonObj ->
            VTSModel(jsonObj)
        }?.toList() ?: listOf()
    }

    private fun toBodyType(bodyType: String): VehicleBodyType {
        // Matching is exact and case-sensitive, so "suv" or "SEDAN" become COUPE.
        return when(bodyType) {
            "PICKUP" -> VehicleBodyType.PICKUP
            "SUV" -> VehicleBodyType.SUV
            "COUPE" -> VehicleBodyType.COUPE
            "WAGON" -> VehicleBodyType.WAGON
            "CABRIO" -> VehicleBodyType.CABRIO
            else -> VehicleBodyType.COUPE
        }
    }

    private fun toCategoryType(categoryType: String): VehicleCategoryType {
        // Anything other than the three exact strings becomes CAR.
        return when(categoryType) {
            "CAR" -> VehicleCategoryType.CAR
            "TRUCK" -> VehicleCategoryType.TRUCK
            "MOTORCYCLE" -> VehicleCategoryType.MOTORCYCLE
            else -> VehicleCategoryType.CAR
        }
    }

    @Suppress("CyclomaticComplexMethod")
    private fun toColor(color: String): VTSVehicleColors {
        // Each known name pairs the matching VehicleColor with its localised label. Unknown names
        // become SILVER with the silver label, which makes them look the same as a real SILVER
        // entry.
        return when(color) {
            "MAROON" -> VTSVehicleColors(VehicleColor.MAROON, R.string.vts_color_maroon.stringWithArgs())
            "ORANGE" -> VTSVehicleColors(VehicleColor.ORANGE, R.string.vts_color_orange.stringWithArgs())
            "PURPLE" -> VTSVehicleColors(VehicleColor.PURPLE, R.string.vts_color_purple.stringWithArgs())
            "SILVER" -> VTSVehicleColors(VehicleColor.SILVER, R.string.vts_color_silver.stringWithArgs())
            "YELLOW" -> VTSVehicleColors(VehicleColor.YELLOW, R.string.vts_color_yellow.stringWithArgs())
            "BURGUNDY" -> VTSVehicleColors(VehicleColor.BURGUNDY, R.string.vts_color_burgundy.stringWithArgs())
            "RED" -> VTSVehicleColors(VehicleColor.RED, R.string.vts_color_red.stringWithArgs())
            "BLUE" -> VTSVehicleColors(VehicleColor.BLUE, R.string.vts_color_blue.stringWithArgs())
            "GOLD" -> VTSVehicleColors(VehicleColor.GOLD, R.string.vts_color_gold.stringWithArgs())
            "GRAY" -> VTSVehicleColors(VehicleColor.GRAY, R.string.vts_color_gray.stringWithArgs())
            "PINK" -> VTSVehicleColors(VehicleColor.PINK, R.string.vts_color_pink.stringWithArgs())
            "SAND" -> VTSVehicleColors(VehicleColor.SAND, R.string.vts_color_sand.stringWithArgs())
            "BEIGE" -> VTSVehicleColors(VehicleColor.BEIGE, R.string.vts_color_beige.stringWithArgs())
            "BLACK" -> VTSVehicleColors(VehicleColor.BLACK, R.string.vts_color_black.stringWithArgs())
            "GREEN" -> VTSVehicleColors(VehicleColor.GREEN, R.string.vts_color_green.stringWithArgs())
            "OLIVE" -> VTSVehicleColors(VehicleColor.OLIVE, R.string.vts_color_olive.stringWithArgs())
            "WHITE" -> VTSVehicleColors(VehicleColor.WHITE, R.string.vts_color_white.stringWithArgs())
            "MAGENTA" -> VTSVehicleColors(VehicleColor.MAGENTA, R.string.vts_color_magenta.stringWithArgs())
            "BRONZE" -> VTSVehicleColors(VehicleColor.BRONZE, R.string.vts_color_bronze.stringWithArgs())
            else -> VTSVehicleColors(VehicleColor.SILVER, R.string.vts_color_silver.stringWithArgs())
        }
    }
}
