/*
 * Derives user-facing text, drawable IDs and feature flags from connector vehicles and app
 * vehicles. Titles and images look up the vehicle's model through ModelManager and use a default
 * string or fallback drawable when no model matches. Image lookups format a string resource with
 * the model's localized name, plus an optional service name, and then turn that name into a
 * drawable ID. The remaining properties read model year, market, nomination, capability and role
 * data to gate features.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bentleyconnector.vehicles.Vehicle as BentleyConnectorVehicle
import technology.cariad.cat.capabilities.definitions.Car2Phone
import technology.cariad.cat.capabilities.Parameters
import technology.cariad.cat.capabilities.definitions.isOnlinePairingExteriorAntennaAvailable
import technology.cariad.cat.mbb.rolesandrights.OperationList
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.findCapability
import uk.co.obtenix.mybentley.config.BentleyModel
import uk.co.obtenix.mybentley.config.ModelManager
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.getDrawableIdFromResourceName
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank

/**
 * A nickname that is null or blank falls back to the model title, and a null receiver goes
 * straight to the model title.
 */
fun BentleyConnectorVehicle?.userFacingVehicleTitle(): String =
    this?.nickname?.nullIfBlank() ?: userFacingVehicleModel()

/**
 * A null receiver, an unmatched model or an empty title resource all yield the default model name
 * string.
 */
fun BentleyConnectorVehicle?.userFacingVehicleModel(): String =
    this?.let { ModelManager.findModelForVehicle(it) }?.userFacingTitle.takeUnless { it.isNullOrEmpty() }
        ?: getStringWithArgs(R.string.default_vehicle_model_name)

/**
 * A null receiver skips the lookup and returns the fallback drawable directly.
 */
val BentleyConnectorVehicle?.imageResourceForModel: Int
    get() = this?.imageResourceByName(
        stringResource = R.string.car_image_name_format,
        fallbackModelImage = R.drawable.img_car_fallback
    ) ?: R.drawable.img_car_fallback

val Vehicle.imageResource: Int
    get() = bentleyVehicle.imageResourceForModel

// The drawable name is built from the formatted string resource and the model name.
fun BentleyConnectorVehicle.imageResourceByName(stringResource: Int, fallbackModelImage: Int, service: String? = null): Int =
    ModelManager.findModelForVehicle(this)?.model?.let { bentleyModel ->
        ApplicationContextProvider.applicationContext.getDrawableIdFromResourceName(
            if (service != null) getStringWithArgs(
                stringResource,
                service,
                bentleyModel.name.lowercase()
            ) else getStringWithArgs(stringResource, bentleyModel.name.lowercase())
        )
    } ?: imageResourceForService(fallbackModelImage, service)

fun BentleyConnectorVehicle.modelImageResourceOrNull(stringResource: Int): Int? =
    ModelManager.findModelForVehicle(this)?.model?.let { bentleyModel ->
        ApplicationContextProvider.applicationContext.getDrawableIdFromResourceName(
            getStringWithArgs(stringResource, bentleyModel.name.lowercase())
        )
    }

/**
 * Only the "rpa" service gets its own fallbacks, with a separate drawable for the Bentayga; any
 * other service, or no matching model, returns fallbackModelImage.
 */
fun BentleyConnectorVehicle.imageResourceForService(fallbackModelImage: Int, service: String?): Int =
    ModelManager.findModelForVehicle(this)?.model?.let { bentleyModel ->
        when (service) {
            "rpa" -> if (bentleyModel == BentleyModel.Bentayga)
                ApplicationContextProvider.applicationContext.getDrawableIdFromResourceName("img_car_remote_rpa_fallback_bentayga")
            else ApplicationContextProvider.applicationContext.getDrawableIdFromResourceName("img_car_remote_rpa_fallback")

            else -> fallbackModelImage
        }
    } ?: fallbackModelImage

/**
 * The value is trimmed before parsing, so " 2026 " gives true and "2025" gives false, while a
 * non-numeric value such as "MY26" parses to null and gives false.
 */
val Vehicle.isModelYear26OrNewer: Boolean
    get() = modelYear?.trim()?.toIntOrNull()?.let { it >= 2026 } ?: false

/**
 * True only for demo cars or the South Korea market, and then only while the user is not
 * nominated.
 */
val Vehicle.shouldHideDashboardModules: Boolean
    get() = (BentleyApplication.isDemoMode || MarketRegionManager.isSouthKorea()) &&
            !isPrimaryUserNominated

/**
 * The when has no else branch, so adding a LockState value requires a matching label here.
 */
fun RLUViewModel.LockState.lockStateLabel(): String = when (this) {
    RLUViewModel.LockState.LOCKED -> getStringWithArgs(R.string.lock_state_locked)
    RLUViewModel.LockState.NOT_COMPLETELY_LOCKED -> getStringWithArgs(R.string.lock_state_not_completely_locked)
    RLUViewModel.LockState.UNLOCKED -> getStringWithArgs(R.string.lock_state_unlocked)
}

/**
 * Comparing with true makes a null parse result count as unsupported, as does a missing Car2Phone
 * capability.
 */
val Vehicle.supportsOnlinePairing: Boolean
    get() = findCapability(Car2Phone.Id)?.let { (it.parameters as Parameters<Car2Phone.Id>).isOnlinePairingExteriorAntennaAvailable == true } ?: false

/**
 * Both the primary-user role and an enabled role status are required.
 */
val Vehicle.isPrimaryUserNominated: Boolean
    get() = userRole == OperationList.UserRole.PRIMARY_USER && roleStatus == OperationList.RoleStatus.ENABLED

/**
 * Services the operation list names but that are switched off are shown greyed out; a vehicle
 * without an operation list has none.
 */
fun Vehicle.hasGreyServices(): Boolean = getOperationList()?.services?.any { !it.isEnabled } ?: false
