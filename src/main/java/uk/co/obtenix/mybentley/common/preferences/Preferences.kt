/*
 * Holds the app's persisted settings as typed Preference wrappers, each pairing a storage key with
 * a default value, grouped into a top-level set plus Navigation, Debug and Gem sub-objects. Almost
 * every wrapper sits behind a lazy delegate, so it is built on first access. Any default that
 * depends on runtime state, such as the market country, the build type or the chosen unit system,
 * is worked out at that moment and then stays fixed for the life of the process. Callers read and
 * write through the wrapper's value or set. A few helpers choose or build a wrapper: the
 * market-based unit system, the pressure preference matching the current unit system, and a
 * per-widget VIN preference.
 */
package uk.co.obtenix.mybentley.common.preferences

import java.util.UUID

import technology.cariad.cat.utility.measurement.PressureUnit
import technology.cariad.cat.utility.measurement.TemperatureUnit

import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState
import uk.co.obtenix.mybentley.carremote.domain.CarRemoteOrder
import uk.co.obtenix.mybentley.common.data.BackendEnvironment
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.CMSBackend
import uk.co.obtenix.mybentley.common.data.CMSEnvironment
import uk.co.obtenix.mybentley.common.formatter.ConsumptionCalculationMethod
import uk.co.obtenix.mybentley.common.formatter.GallonUnit
import uk.co.obtenix.mybentley.common.formatter.UnitSystem
import uk.co.obtenix.mybentley.gem.testing.remoteparkassist.RPADeviceCompatibility
import uk.co.obtenix.mybentley.logging.LogLevel
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapLayer
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapPosition
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.downloader.legal.URLDownloadList

object Preferences {

    /**
     * Unlike the other members this wrapper is not lazy, so it is created as soon as the
     * Preferences object itself is initialised, with a freshly generated random UUID string as its
     * default; that default differs on every process start, so the default alone does not give a
     * stable id across launches.
     */
    val deviceId = Preference.String("deviceId", UUID.randomUUID().toString())

    val installationId by lazy { Preference.OptionalString("installationId", null) }

    val selectedMarketCountry by lazy { Preference.OptionalString("selectedMarketCountry", null) }

    val countrySelectorWasPresented by lazy { Preference.Boolean("countrySelectorWasPresented", false) }

    /**
     * Set once the public key of the Bluetooth identification key pair has reached the backend.
     */
    val keyPairUploaded by lazy { Preference.Boolean("keyPairUploaded", false) }

    val analyticsEnabled by lazy { Preference.Boolean("KEY_ANALYTICS_ENABLED_SETTING", false) }

    /**
     * Until a state is written, reads fall back to LIMITED; the enum's Class object is passed
     * alongside the default, as with every Enum wrapper in this object.
     */
    val analyticsConsentState by lazy {
        Preference.Enum(
            "KEY_ANALYTICS_CONSENT_STATE",
            AnalyticsConsentState.LIMITED,
            AnalyticsConsentState::class.java,
        )
    }

    val wasAnalyticsPermissionRequestedForCurrentVersion by lazy {
        Preference.Boolean("was_analytics_permission_requested_for_current_version", false)
    }

    val lastRequestedAppVersion by lazy { Preference.OptionalString("last_requested_app_version", "") }

    val hasUserFinishedOnboarding by lazy { Preference.Boolean("has_user_finished_onboarding", false) }

    val whatsNewAppVersion by lazy { Preference.OptionalString("whats_new_app_version", "") }

    val hasUserFinishedWhatsNew by lazy { Preference.Boolean("has_user_finished_whats_new", false) }

    val lastSeenActionMessagesDate by lazy { Preference.Long("lastSeenActionMessagesDate", 0L) }

    val lastSeenAlertMessagesDate by lazy { Preference.Long("lastSeenAlertMessagesDate", 0L) }

    val rhmiServicesEnabled by lazy { Preference.Boolean("KEY_RHMI_SERVICES_ENABLED_SETTING", true) }

    val rhmiPersonalizationEnabled by lazy { Preference.Boolean("isRHMIPersonalizationEnabled", false) }

    val availableRhmiServicesExist by lazy { Preference.Boolean("availableRhmiServicesExist", false) }

    val rhmiTemporarilyStoppedByUser by lazy { Preference.Boolean("rhmiTemporarilyStoppedByUser", false) }

    val rhmiBackgroundConnectionHintShown by lazy { Preference.Boolean("rhmiBackgroundConnectionHintShown", false) }

    val rpaIsFirstStarted by lazy { Preference.Boolean("rpaIsFirstStarted", true) }

    val alertsIsFirstStarted by lazy { Preference.Boolean("alertsIsFirstStarted", true) }

    val isKeyPairUploaded by lazy { Preference.Boolean("isKeyPairUploaded", false) }

    val isSPinBiometricsEnabled by lazy { Preference.Boolean("isSPinBiometricsEnabled", false) }

    val isBioMetricAuthenticationRefusedByUser by lazy {
        Preference.Boolean("isBioMetricAuthenticationRefusedByUser", false)
    }

    val carRemoteCellOrder by lazy { Preference.JsonOptional<CarRemoteOrder>("carRemoteCellOrder", CarRemoteOrder) }

    val userFeedbackPositiveImpressionCount by lazy {
        Preference.Integer("userFeedbackPositiveImpressionCount", 0)
    }

    val userFeedbackLastTimeAsked by lazy { Preference.Integer("userFeedbackLastTimeAsked", 0) }

    val isGoogleMapsConsentAccepted by lazy { Preference.Boolean("isGoogleMapsConsentAccepted", false) }

    /**
     * These three consent defaults depend on the build type: in a release build they read as true
     * until written, and in a debug build as false.
     */
    val isAMapPolicyAccepted by lazy { Preference.Boolean("isAMapPolicyAccepted", !BentleyApplication.isDebugBuild()) }

    val arePrivacyPoliciesAccepted by lazy { Preference.Boolean("arePrivacyPoliciesAccepted", !BentleyApplication.isDebugBuild()) }

    val privacyPoliciesConsentScreenWasPresented by lazy {
        Preference.Boolean("privacyPoliciesConsentScreenWasPresented", !BentleyApplication.isDebugBuild())
    }

    val cmsLastModified by lazy { Preference.OptionalString("cmsLastModified", null) }

    val preMigrationInformationDatesAcknowledged by lazy {
        Preference.OptionalString("preMigrationInformationDatesAcknowledged", null)
    }

    val urlDownloads by lazy { Preference.JsonOptional<URLDownloadList>("urlDownloads", URLDownloadList) }

    /**
     * Four country codes, US, GB, PH and CA, map to IMPERIAL; every other value returned by
     * getCountryCode falls into the else branch, so for example "DE" gives METRIC.
     */
    fun getUnitSystemForMarket(): UnitSystem {
        return when (MarketRegionManager.getCountryCode()) {
            "US", "GB", "PH", "CA" -> UnitSystem.IMPERIAL
            else -> UnitSystem.METRIC
        }
    }

    /**
     * The market-based default is computed only once, on first access, so a later change of market
     * country within the same process does not change this default.
     */
    val measurementUnitSystem by lazy {
        Preference.Enum<UnitSystem>("measurement_unit_system", getUnitSystemForMarket(), UnitSystem::class.java)
    }

    /**
     * Unlike the electric method below, this default does not follow the unit system: it is always
     * CONSUMPTION_PER_DISTANCE until written.
     */
    val measurementFuelConsumptionCalculationMethod by lazy {
        Preference.Enum<ConsumptionCalculationMethod>(
            "measurement_fuel_consumption_calculation_method",
            ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE,
            ConsumptionCalculationMethod::class.java,
        )
    }

    val measurementElectricConsumptionCalculationMethod by lazy {
        // Reading measurementUnitSystem.value here forces that preference to initialise first; for
        // example, a stored or default IMPERIAL gives DISTANCE_PER_CONSUMPTION, and METRIC gives
        // CONSUMPTION_PER_DISTANCE. The when is exhaustive over UnitSystem, so adding a unit
        // system requires a new branch here.
        val default = when (measurementUnitSystem.value) {
            UnitSystem.METRIC -> ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE
            UnitSystem.IMPERIAL -> ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION
        }
        Preference.Enum<ConsumptionCalculationMethod>(
            "measurement_electric_consumption_calculation_method",
            default,
            ConsumptionCalculationMethod::class.java,
        )
    }

    val measurementTemperatureUnit by lazy {
        Preference.Enum<TemperatureUnit>("measurement_temperature_unit", TemperatureUnit.CELSIUS, TemperatureUnit::class.java)
    }

    /**
     * Metric and imperial pressure choices live under separate keys, so each unit system keeps its
     * own pick; switching from METRIC to IMPERIAL and back returns whatever was last stored for
     * METRIC.
     */
    val measurementPressureUnitMetric by lazy {
        Preference.Enum<PressureUnit>("measurement_pressure_unit_metric", PressureUnit.BAR, PressureUnit::class.java)
    }

    val measurementPressureUnitImperial by lazy {
        Preference.Enum<PressureUnit>("measurement_pressure_unit_imperial", PressureUnit.PSI, PressureUnit::class.java)
    }

    val measurementGallonUnit by lazy {
        Preference.Enum<GallonUnit>("measurement_gallon_unit", GallonUnit.UK_GALLON, GallonUnit::class.java)
    }

    /**
     * Returns the wrapper, not the unit, and picks it from the unit system's value at the time of
     * the call, so a caller that keeps the returned wrapper across a unit system change goes on
     * writing to the old system's key.
     */
    fun getPressureUnitPreference(): Preference.Enum<PressureUnit> =
        when (measurementUnitSystem.value) {
            UnitSystem.METRIC -> measurementPressureUnitMetric
            UnitSystem.IMPERIAL -> measurementPressureUnitImperial
        }

    // Resets the installation id, the map consents and the key pair upload flag.
    fun clearUserData() {
        // The installation id is cleared through value with null, while the three flags below are
        // written with set(false).
        installationId.value = null
        // set(false) stores an explicit false rather than restoring the default, so in a release
        // build, where this flag's default is true, it reads as false after clearing.
        isAMapPolicyAccepted.store(false)
        isGoogleMapsConsentAccepted.store(false)
        keyPairUploaded.store(false)
    }

    /**
     * Builds a new wrapper on every call instead of caching one; the key embeds the widget id, so
     * widget 7 uses "vsr_selected_vin_7" and each widget keeps its own selection.
     */
    fun getSelectedVinPreference(widgetId: Int) = Preference.String(
        key = "vsr_selected_vin_$widgetId",
        defaultValue = ""
    )

    /**
     * Map display and last-mile notification settings; the nesting only groups the properties in
     * code and adds nothing to the storage keys.
     */
    object Navigation {

        val mapLayer by lazy { Preference.Enum<MapLayer>("mapLayer", MapLayer.DEFAULT, MapLayer::class.java) }

        val mapTrafficLayerEnabled by lazy { Preference.Boolean("mapTrafficLayerEnabled", false) }

        val lastMapPosition by lazy { Preference.JsonOptional<MapPosition>("lastMapPosition", MapPosition) }

        val lastMileNotificationEnabled by lazy {
            Preference.Boolean("KEY_LAST_MILE_NOTIFICATION_ENABLED_SETTING", true)
        }
    }

    /**
     * Backend selection, logging and feature toggles, mixing plain Preference wrappers with
     * Preference.Gem wrappers.
     */
    object Debug {
        val backendMode by lazy { Preference.Enum<BackendMode>("backendMode", BackendMode.BACKEND, BackendMode::class.java) }

        val msgBackend by lazy {
            // The same LIVE value is passed both as defaultValue and as the separate storeBuildValue
            // parameter of Preference.Gem.Enum; the two parameters are independent, so changing
            // one does not change the other.
            Preference.Gem.Enum(
                key = "msgBackend",
                defaultValue = BackendEnvironment.LIVE,
                BackendEnvironment::class.java,
                storeBuildValue = BackendEnvironment.LIVE,
            )
        }

        val customMsgUrl by lazy { Preference.OptionalString("customMSGUrl", null) }

        val cmsEnvironment by lazy {
            Preference.Gem.Enum(
                key = "KEY_CMS_ENVIRONMENT",
                defaultValue = CMSEnvironment.LIVE,
                CMSEnvironment::class.java,
                storeBuildValue = CMSEnvironment.LIVE,
            )
        }

        val cmsBackend by lazy {
            Preference.Gem.Enum(
                key = "KEY_CMS_BACKEND",
                defaultValue = CMSBackend.LEGACY,
                CMSBackend::class.java,
                storeBuildValue = CMSBackend.LEGACY,
            )
        }

        val shouldDelayMockResponses by lazy { Preference.Boolean("debug_shouldDelayMockResponses", false) }

        val debugLogLevel by lazy {
            // Only two of the Enum parameters are supplied here, so the remaining parameter falls
            // back to whatever Preference.Gem.Enum declares.
            Preference.Gem.Enum(
                key = "debug_logLevel",
                defaultValue = LogLevel.VERBOSE,
                LogLevel::class.java,
            )
        }

        val simulateBrokenPersistedVehicles by lazy {
            Preference.Gem.Boolean(
                key = "simulate_broken_persisted_vehicles",
                defaultValue = false,
            )
        }

        val weatherInfoFeatureToggle by lazy {
            Preference.Boolean("KEY_WEATHER_INFO_FEATURE_TOGGLE", false)
        }

        /**
         * defaultValue is true while the positional argument after it is false; these are separate
         * parameters of Preference.Gem.Boolean and are not required to match, a pattern that
         * recurs in several toggles below.
         */
        val screenshotModeToggle by lazy {
            Preference.Gem.Boolean(
                key = "KEY_SCREENSHOT_MODE_TOGGLE",
                defaultValue = true,
                false,
            )
        }

        val simulateLongStrings by lazy {
            Preference.Gem.Boolean(
                key = "simulateLongStrings",
                defaultValue = false,
            )
        }

        val shouldShowKeysForStrings by lazy {
            Preference.Gem.Boolean(
                key = "shouldShowKeysForStrings",
                defaultValue = false,
            )
        }

        val technicalErrorFeatureToggle by lazy {
            Preference.Gem.Boolean(
                key = "KEY_TECHNICAL_ERROR_FEATURE_TOGGLE",
                defaultValue = true,
                false,
            )
        }

        val nicknameChina by lazy {
            Preference.Gem.Boolean(
                key = "KEY_NICKNAME_CHINA",
                defaultValue = true,
                false,
            )
        }

        /**
         * Both boolean arguments come from the same expression: false in a debug build and true
         * otherwise.
         */
        val vinScanning by lazy {
            Preference.Gem.Boolean(
                key = "KEY_VIN_SCANNING",
                defaultValue = !BentleyApplication.isDebugBuild(),
                !BentleyApplication.isDebugBuild(),
            )
        }

        val rpaReverseButton25My by lazy {
            Preference.Gem.Boolean(
                key = "KEY_RPA_REVERSE_BUTTON_25MY",
                defaultValue = false,
                false,
            )
        }

        val descriptiveCarRemoteErrorMessages by lazy {
            Preference.Gem.Boolean(
                key = "KEY_DESCRIPTIVE_CARREMOTE_ERROR_MESSAGES",
                defaultValue = true,
                false,
            )
        }

        /**
         * Both boolean arguments are false when the market is South Korea or the build is a debug
         * build, and true only when neither holds.
         */
        val destinationSyncFeatureToggle by lazy {
            Preference.Gem.Boolean(
                key = "KEY_DESTINATION_SYNC_FEATURE_TOGGLE",
                defaultValue = !MarketRegionManager.isSouthKorea() && !BentleyApplication.isDebugBuild(),
                !MarketRegionManager.isSouthKorea() && !BentleyApplication.isDebugBuild(),
            )
        }

        val alertsDisclaimerRowFeatureToggle by lazy {
            Preference.Gem.Boolean(
                key = "KEY_ALERTS_DISCLAIMER_ROW_FEATURE_TOGGLE",
                defaultValue = true,
                false,
            )
        }

        /**
         * Passes the default positionally, and only a single value, so any further parameter of
         * Preference.Gem.Boolean takes its declared default.
         */
        val vcfEnabled by lazy { Preference.Gem.Boolean("isVCFEnabled", false) }

        /**
         * Debug switch: assistance-call numbers are picked by the region group that lists the
         * market country (off by default; the market rule applies).
         */
        val regionGroupFilterEnabled by lazy { Preference.Gem.Boolean("isRegionGroupFilterEnabled", false) }

        /**
         * Debug switch: outside the China build, a Chinese device locale is used as the legal
         * documents' locale (off by default).
         */
        val chineseLocaleMarketEnabled by lazy { Preference.Gem.Boolean("isChineseLocaleMarketEnabled", false) }

        val flagsmithRefreshEnabled by lazy {
            Preference.Gem.Boolean(
                key = "isFlagsmithRefreshEnabled",
                defaultValue = true,
                false,
            )
        }

        val my27CountriesEnabled by lazy {
            Preference.Gem.Boolean(
                key = "isMY27CountriesEnabled",
                defaultValue = true,
                false,
            )
        }
    }

    /**
     * Groups Preference.Gem wrappers for RHMI checks, the device name, RPA display and RPA device
     * compatibility, plus a nested Navigation group.
     */
    object Gem {

        val disableRhmiAvailabilityChecks by lazy {
            // Only the key is given, so both the default value and any other parameter come from
            // Preference.Gem.Boolean's own defaults.
            Preference.Gem.Boolean(key = "disableRhmiAvailabilityChecks")
        }

        val showAppInfoInDeviceName by lazy {
            Preference.Gem.Boolean(
                key = "showAppInfoInDeviceName",
                defaultValue = true,
            )
        }

        val rpaShowFusiGrid by lazy {
            Preference.Gem.Boolean(
                key = "rpaShowFusiGrid",
                defaultValue = false,
            )
        }

        val forceRpaDeviceCompatibility by lazy {
            Preference.Gem.Enum(
                key = "forceRPADeviceCompatibility",
                defaultValue = RPADeviceCompatibility.Automatic,
                RPADeviceCompatibility::class.java,
            )
        }

        /**
         * This nested Navigation is distinct from Preferences.Navigation above; code must reach it
         * as Preferences.Gem.Navigation.
         */
        object Navigation {

            val showMapBoundingBox by lazy {
                Preference.Gem.Boolean(
                    key = "showMapBoundingBox",
                )
            }
        }
    }
}
