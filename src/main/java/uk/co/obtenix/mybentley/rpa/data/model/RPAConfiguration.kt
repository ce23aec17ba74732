/*
 * Maps a connected vehicle to the scene settings the park-assist plugin draws behind its screens.
 * A fixed table pairs each supported model with a picture and a set of dimensions.
 * createBackgroundSceneConfig looks up the vehicle's model in that table and passes the match, or
 * the defaults, to the plugin along with the application context.
 */
package uk.co.obtenix.mybentley.rpa.data.model

import de.ixmevex.bentleyconnector.vehicles.Vehicle
import technology.cariad.cat.remoteparkassist.bentleyplugin.BentleyRPAPlugin
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.config.BentleyModel
import uk.co.obtenix.mybentley.config.ModelManager

object RPAConfiguration {

    /**
     * Lookup is by model equality and takes the first match, so each model should appear only
     * once. A model missing from this list gets the default image and dimensions.
     */
    val vehicleModels = listOf(
        RPAVehicleModel(
            model =  BentleyModel.ContinentalGTFacelift,
            imageResource = R.drawable.rpa_continental_gt,
            vehicleDimensions = VehicleDimensions(
                0.916,
                1.127,
                2.851,
                1.965,
                0.199,
            ),
        ),
        RPAVehicleModel(
            model =  BentleyModel.GTConvertibleFacelift,
            imageResource = R.drawable.rpa_gt_convertible,
            vehicleDimensions = VehicleDimensions(
                0.897,
                1.102,
                2.849,
                1.965,
                0.202,
            ),
        ),
        RPAVehicleModel(
            model =  BentleyModel.FlyingSpurFacelift,
            imageResource = R.drawable.rpa_flying_spur,
            vehicleDimensions = VehicleDimensions(
                0.885,
                1.235,
                3.194,
                1.986,
                0.209,
            ),
        ),
    )

    fun createBackgroundSceneConfig(vehicle: Vehicle): BackgroundSceneConfig {
        // This is null when ModelManager has no entry for the vehicle. Comparing null against the
        // table never matches, so vehicleModel is then null too.
        val bentleyModel = ModelManager.findModelForVehicle(vehicle)?.model
        val vehicleModel = vehicleModels.find { it.model == bentleyModel }

        // Unknown models fall back to default dimensions and a generic image
        val vehicleDimensions = vehicleModel?.vehicleDimensions ?: defaultVehicleDimensions()

        val vehicleImage = vehicleModel?.imageResource ?: R.drawable.rpa_default_vehicle
        return BentleyRPAPlugin.createBackgroundSceneConfig(
            ApplicationContextProvider.applicationContext,
            vehicleDimensions = vehicleDimensions,
            vehicleImageId = vehicleImage,
        )
    }
}
