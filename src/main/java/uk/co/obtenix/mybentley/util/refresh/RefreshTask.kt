/*
 * Lists every kind of refresh work together with the vehicles it affects, and gives each kind a
 * display name from app string resources. Account, legal, content and messaging tasks are
 * singletons that always cover all vehicles. Vehicle feature tasks are classes that take an
 * AffectedVehicle, so one kind can target every vehicle or only some of them. CarFinder takes a
 * VIN and wraps it itself.
 */
package uk.co.obtenix.mybentley.util.refresh

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle

/**
 * Declared open, but no subclass here overrides it, so the value always comes from the constructor
 * argument.
 */
sealed class RefreshTask(open val affectedVehicle: AffectedVehicle) {
    /**
     * Singleton tasks have no state, so all uses of one are the same instance and compare equal by
     * identity.
     */
    object VehicleList : RefreshTask(AffectedVehicle.All)
    object LegalDocuments : RefreshTask(AffectedVehicle.All)
    object VTSTermsAndConditions : RefreshTask(AffectedVehicle.All)
    object CMSTask : RefreshTask(AffectedVehicle.All)
    object AccountSpin : RefreshTask(AffectedVehicle.All)
    object AccountUserInfo : RefreshTask(AffectedVehicle.All)
    object IDKLegalConsent : RefreshTask(AffectedVehicle.All)
    object IDKLoginScopeConsent : RefreshTask(AffectedVehicle.All)
    object AccountUserAccount : RefreshTask(AffectedVehicle.All)
    /**
     * Plain classes without data semantics: two instances built with the same AffectedVehicle are
     * still not equal.
     */
    class VehicleStatusReport(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class VehicleStatusCurrentReport(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemoteVehicleTracking(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class VehicleCapabilities(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemoteHeatingStatus(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    /**
     * The only data class here. Equality and hashCode depend on the VIN, and the VIN is wrapped as
     * AffectedVehicle.Vin, so a car finder task always targets exactly one vehicle.
     */
    data class CarFinder(private val vin: String) : RefreshTask(AffectedVehicle.Vin(vin))
    class RemoteTripStatistics(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemoteBatteryCharge(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemotePretripClimatisation(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemoteHonkAndFlash(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class TheftAlarm(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class Geofencing(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class SpeedAlert(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class ValetAlert(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class RemoteDepartureTimer(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class ServiceEventReport(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    object MessagesRefreshTask : RefreshTask(AffectedVehicle.All)
    object BLEIdentification : RefreshTask(AffectedVehicle.All)
    class LicenseBundles(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)
    class PUNomination(affectedVehicle: AffectedVehicle) : RefreshTask(affectedVehicle)

    /**
     * Looked up again on every read through getAppString, never stored. The when lists every
     * subclass and has no else branch, so a new subclass will not compile until it gets a branch
     * here. VehicleStatusCurrentReport reuses the VehicleStatusReport string. ServiceEventReport,
     * MessagesRefreshTask and BLEIdentification return an empty string.
     */
    val displayName: String
        get() = when (this) {
            is VehicleList -> getAppString(R.string.refresh_task_vehicle_list)
            is LegalDocuments -> getAppString(R.string.refresh_task_legal_documents)
            is VTSTermsAndConditions -> getAppString(R.string.refresh_task_vts_terms_and_conditions)
            is CMSTask -> getAppString(R.string.refresh_task_cms)
            is AccountSpin -> getAppString(R.string.refresh_task_account_spin)
            is AccountUserInfo -> getAppString(R.string.refresh_task_account_user_info)
            is IDKLegalConsent -> getAppString(R.string.refresh_task_idk_legal_consent)
            is IDKLoginScopeConsent -> getAppString(R.string.refresh_task_idk_login_scope_consent)
            is AccountUserAccount -> getAppString(R.string.refresh_task_account_user_account)
            is VehicleStatusReport -> getAppString(R.string.refresh_task_vehicle_status_report)
            is VehicleStatusCurrentReport -> getAppString(R.string.refresh_task_vehicle_status_report)
            is RemoteVehicleTracking -> getAppString(R.string.refresh_task_remote_vehicle_tracking)
            is RemoteHeatingStatus -> getAppString(R.string.refresh_task_remote_heating_status)
            is CarFinder -> getAppString(R.string.refresh_task_car_finder)
            is RemoteTripStatistics -> getAppString(R.string.refresh_task_remote_trip_statistics)
            is RemoteBatteryCharge -> getAppString(R.string.refresh_task_remote_battery_charge)
            is RemotePretripClimatisation -> getAppString(R.string.refresh_task_remote_pretrip_climatisation)
            is RemoteHonkAndFlash -> getAppString(R.string.refresh_task_remote_honk_and_flash)
            is TheftAlarm -> getAppString(R.string.refresh_task_theft_alarm)
            is Geofencing -> getAppString(R.string.refresh_task_geofencing)
            is SpeedAlert -> getAppString(R.string.refresh_task_speed_alert)
            is ValetAlert -> getAppString(R.string.refresh_task_valet_alert)
            is RemoteDepartureTimer -> getAppString(R.string.refresh_task_remote_departure_timer)
            is VehicleCapabilities -> getAppString(R.string.refresh_task_vehicle_capabilities)
            is ServiceEventReport -> ""
            is MessagesRefreshTask -> ""
            is BLEIdentification -> ""
            is LicenseBundles -> getAppString(R.string.refresh_task_license_bundles)
            is PUNomination -> getAppString(R.string.refresh_task_pu_nomination)
        }

    /**
     * Gives the bare class name, for example "VehicleList" or "TheftAlarm", with no affected
     * vehicle shown. CarFinder is a data class and this function is not final, so CarFinder
     * generates its own toString with the VIN instead of using this one.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }
}
