/*
 * Declares the shared pieces of the connected-vehicle module: a Connector that holds the HTTP
 * client, base address, retry options, token and capability providers and the Android context, an
 * Error hierarchy for failures, and a sealed family of push-notification wrappers. A Connector is
 * built once. Its derived members are the repository, the authorization provider and the JSON
 * settings, plus a data store and crypto that are created on first access. After construction
 * nothing in it changes except those lazy values filling in. Each Error builds a
 * ContextualizedErrorContext when it is created, so VIN, capability, operation and reason details
 * can be read from one place.
 */
package technology.cariad.cat.connectedvehicle

import android.content.Context
import android.net.Uri
import io.ktor.client.HttpClient
import io.opentelemetry.api.trace.Tracer
import kotlinx.serialization.json.Json
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Status
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.connectedvehicle.access.AccessPushNotificationDetails
import technology.cariad.cat.connectedvehicle.alerts.geofence.GeofencePushNotificationDetails
import technology.cariad.cat.connectedvehicle.alerts.speedalert.SpeedAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.alerts.valetalert.ValetAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeatingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.charging.ChargingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.childpresencedetection.ChildPresenceDetectionDetails
import technology.cariad.cat.connectedvehicle.climatisation.ClimatisationPushNotificationDetails
import technology.cariad.cat.connectedvehicle.customermobilityprediction.CustomerMobilityPredictionPushNotificationDetails
import technology.cariad.cat.connectedvehicle.engine.EngineControlPushNotificationDetails
import technology.cariad.cat.connectedvehicle.honkandflash.HonkAndFlashPushNotificationDetails
import technology.cariad.cat.connectedvehicle.mobiledevicepairing.MobileDevicePairingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.onlinecarcare.OnlineCarCarePushNotificationDetails
import technology.cariad.cat.connectedvehicle.onlineremoteupdate.OnlineRemoteUpdatePushNotificationDetails
import technology.cariad.cat.connectedvehicle.predictivemaintenance.PredictiveMaintenancePushNotificationDetails
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilitiesPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleActionCoordinatorRetryOption
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWarningsPushNotificationDetails
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.keystore.Crypto
import technology.cariad.cat.keystore.SymmetricCrypto
import technology.cariad.cat.rcc.common.log.createModuleNameForLogger
import technology.cariad.cat.rccutility.BFFError
import technology.cariad.cat.rccutility.securepin.SecurePinError
import technology.cariad.cat.telemetry.TelemetryFeature
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.withError
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.error.withThrowable
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

interface ConnectedVehicle {
    companion object {
        /**
         * One tracer is shared by every caller in the module. It is created when the companion is
         * first touched and is named through createModuleName on the companion itself.
         */
        val tracer: Tracer = TelemetryFeature.getTracer(this.createModuleNameForLogger())
    }

    /**
     * The primary constructor takes an already wrapped client and a parsed Uri. The secondary
     * constructor below converts a raw Ktor client and a string URL into these forms and supplies
     * a fixed token provider.
     */
    class Connector(
        val httpClient: HttpClientWrapper,
        val baseURL: Uri,
        val retryOptions: Set<VehicleActionCoordinatorRetryOption>,
        val accessTokenProvider: suspend () -> Result<String, SDKError>,
        val languageTag: String,
        val deviceId: String?,
        val capabilitiesProvider: suspend (String) -> Result<VehicleCapabilities, SDKError>,
        val applicationContext: Context
    ) {
        /**
         * This when has no else branch, so it compiles only while it covers every
         * HttpClientWrapper case. Adding a new wrapper variant makes this line fail until a
         * matching repository implementation is chosen here.
         */
        internal val connectorRepository: ConnectorRepository = when (httpClient) {
            is HttpClientWrapper.Ktor -> ConnectorRepositoryImplKtor(httpClient)
        }

        /**
         * Read lazily, so the Context extension is only touched when a caller first needs stored
         * data, not when the Connector is built.
         */
        val dataStore by lazy { applicationContext.connectedVehicleDataStore }

        /**
         * Created on first access only. The key name is a fixed string, so every Connector
         * instance passes the same name to SymmetricCrypto.
         */
        val crypto: Crypto by lazy {
            SymmetricCrypto("technology.cariad.cat.connectedvehicle.symmetrickey", false)
        }

        /**
         * Built eagerly from accessTokenProvider. Being internal, it is reachable only from within
         * the module.
         */
        internal val authorizationProvider: AuthorizationProvider =
            ConnectedVehicleAuthorizationProvider(accessTokenProvider)

        /**
         * One Json instance is configured per Connector. The builder calls keep their own names,
         * so check their definitions before changing any flag, because every parse and encode done
         * with this instance follows them.
         */
        val json: Json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            isLenient = true
        }

        /**
         * Defaults to both the primary and the secondary retry option and to a null deviceId.
         * Callers of this form cannot pass their own token provider.
         */
        constructor(
            httpClient: HttpClient,
            baseUrl: String,
            retryOptions: Set<VehicleActionCoordinatorRetryOption> = setOf(
                VehicleActionCoordinatorRetryOption.networkErrors,
                VehicleActionCoordinatorRetryOption.serverErrors
            ),
            languageTag: String,
            deviceId: String? = null,
            capabilitiesProvider: suspend (String) -> Result<VehicleCapabilities, SDKError>,
            applicationContext: Context
        ) : this(
            HttpClientWrapper.Ktor(httpClient),
            Uri.parse(baseUrl),
            retryOptions,
            {
                // The token provider given by this constructor ignores all input and always
                // returns a Failure wrapping an Authorization error with a fixed reason. Any code
                // that calls accessTokenProvider on such a Connector therefore gets that failure.
                Failure(
                    Error.Authorization(
                        ContextualizedErrorContext().withReason("Cat authorization used for Ktor")
                    )
                )
            },
            languageTag,
            deviceId,
            capabilitiesProvider,
            applicationContext
        )
    }

    /**
     * Every variant is both a ContextualizedError, so it exposes a context, and a ConnectorError,
     * so it can flow through the HTTP client layer's error handling.
     */
    sealed class Error : ContextualizedError, ConnectorError {
        class Authorization(
            override val context: ContextualizedErrorContext
        ) : Error()
        class Http(
            override val context: ContextualizedErrorContext
        ) : Error()

        sealed class BFF : Error() {
            class Generic(
                val bffError: BFFError,
                override val context: ContextualizedErrorContext
            ) : BFF() {
                /**
                 * Runs at construction, so the wrapped BFFError is handed to withError on the
                 * supplied context before any caller can read it.
                 */
                init {
                    context.withError(bffError)
                }
            }

            class SPIN(
                val securePinError: SecurePinError,
                override val context: ContextualizedErrorContext
            ) : BFF() {
                /**
                 * Same pattern as Generic, but the secure PIN error is passed to withError on the
                 * given context instead.
                 */
                init {
                    context.withError(securePinError)
                }
            }
        }

        data class LoadingCancelled(
            override val reason: String? = null
        ) : Error() {
            /**
             * Built once from the optional reason. A LoadingCancelled with no argument passes null
             * to ofReason.
             */
            override val context: ContextualizedErrorContext = ContextualizedErrorContext.ofReason(reason)
        }

        sealed class CapabilityError : Error() {
            /**
             * Subclasses supply capabilityId and vin as constructor properties, which are not yet
             * assigned while this base class initialises.
             */
            abstract val capabilityId: Capability.Identifier
            abstract val vin: String
            override val context: ContextualizedErrorContext
                get() = contextLazy.value

            /**
             * The context is lazy because building it reads the abstract capabilityId. Computing
             * it eagerly in the base class would run before the subclass has assigned
             * capabilityId. The first read of context, from a caller or a subclass init block,
             * builds it once, and later reads return the same object.
             */
            private val contextLazy: Lazy<ContextualizedErrorContext> = lazy {
                ContextualizedErrorContext().apply {
                    withVin(this@CapabilityError.vin)
                    this@CapabilityError.vin?.let { vinValue ->
                        this[ContextualizedErrorContextKey.connectedVehicleVehicleIdentifier] = vinValue
                    }
                    withCapabilityIdentifier(capabilityId)
                }
            }

            class CapabilityDisabled(
                override val capabilityId: Capability.Identifier,
                override val vin: String,
                val status: List<Status>
            ) : CapabilityError()

            class OperationNotSupported(
                override val capabilityId: Capability.Identifier,
                override val vin: String,
                val operationId: String,
                val status: List<Status>
            ) : CapabilityError() {
                /**
                 * Reading context here forces the lazy build. This is safe because capabilityId
                 * and operationId are already assigned when this init block runs. The operation
                 * identifier is then added to that same cached context.
                 */
                init {
                    context[ContextualizedErrorContextKey.connectedVehicleOperationIdentifier] = operationId
                }
            }

            class CapabilityNotSupported(
                override val capabilityId: Capability.Identifier,
                override val vin: String
            ) : CapabilityError()

            class DataCouldNotBeLoaded(
                override val capabilityId: Capability.Identifier,
                override val vin: String
            ) : CapabilityError()
        }

        data class InvalidConfiguration(
            val errorDetails: String
        ) : Error() {
            /**
             * The context is fixed at construction, and errorDetails is its only reason.
             */
            override val context: ContextualizedErrorContext = ContextualizedErrorContext.ofReason(errorDetails)
        }

        data class MissingPairing(
            val vin: String,
            override val reason: String? = null,
            val exception: Throwable? = null
        ) : Error() {
            /**
             * Built eagerly, because every input it reads is a constructor property of this data
             * class and is already set.
             */
            override val context: ContextualizedErrorContext = ContextualizedErrorContext().apply {
                withVin(this@MissingPairing.vin)
                this@MissingPairing.vin?.let { vinValue ->
                    this[ContextualizedErrorContextKey.connectedVehicleVehicleIdentifier] = vinValue
                }
                // A reason is added only when one was given, so a null reason leaves the context
                // without one.
                if (reason != null) {
                    withReason(reason)
                }
                // The throwable is attached only when present. A pairing failure without an
                // exception carries just the VIN data and the optional reason.
                if (exception != null) {
                    withThrowable(exception)
                }
            }
        }
    }

    /**
     * All push-notification details types must expose the VIN, so any PushNotification can be
     * routed to a vehicle without knowing its concrete type.
     */
    interface PushNotificationDetails {
        val vin: String
    }

    /**
     * The type parameter is covariant (out T), so a
     * PushNotification<ChargingPushNotificationDetails> can be passed wherever a
     * PushNotification<PushNotificationDetails> is expected. Because the interface is sealed, a
     * when over it can be exhaustive without an else branch.
     */
    sealed interface PushNotification<out T : PushNotificationDetails> {
        val details: T

        data class Access(override val details: AccessPushNotificationDetails) :
            PushNotification<AccessPushNotificationDetails>

        data class AntiTheftAlert(override val details: AntiTheftAlertPushNotificationDetails) :
            PushNotification<AntiTheftAlertPushNotificationDetails>

        data class AuxiliaryHeating(override val details: AuxiliaryHeatingPushNotificationDetails) :
            PushNotification<AuxiliaryHeatingPushNotificationDetails>

        data class Charging(override val details: ChargingPushNotificationDetails) :
            PushNotification<ChargingPushNotificationDetails>

        data class ChildPresenceDetection(
            override val details: ChildPresenceDetectionDetails
        ) : PushNotification<ChildPresenceDetectionDetails>

        data class Climatisation(override val details: ClimatisationPushNotificationDetails) :
            PushNotification<ClimatisationPushNotificationDetails>

        data class CustomerMobilityPrediction(
            override val details: CustomerMobilityPredictionPushNotificationDetails
        ) : PushNotification<CustomerMobilityPredictionPushNotificationDetails>

        data class EngineControl(override val details: EngineControlPushNotificationDetails) :
            PushNotification<EngineControlPushNotificationDetails>

        data class Geofence(override val details: GeofencePushNotificationDetails) :
            PushNotification<GeofencePushNotificationDetails>

        data class HonkAndFlash(override val details: HonkAndFlashPushNotificationDetails) :
            PushNotification<HonkAndFlashPushNotificationDetails>

        data class MobileDevicePairing(
            override val details: MobileDevicePairingPushNotificationDetails
        ) : PushNotification<MobileDevicePairingPushNotificationDetails>

        data class OnlineCarCare(override val details: OnlineCarCarePushNotificationDetails) :
            PushNotification<OnlineCarCarePushNotificationDetails>

        data class OnlineRemoteUpdate(
            override val details: OnlineRemoteUpdatePushNotificationDetails
        ) : PushNotification<OnlineRemoteUpdatePushNotificationDetails>

        data class PredictiveMaintenance(
            override val details: PredictiveMaintenancePushNotificationDetails
        ) : PushNotification<PredictiveMaintenancePushNotificationDetails>

        data class SpeedAlert(override val details: SpeedAlertPushNotificationDetails) :
            PushNotification<SpeedAlertPushNotificationDetails>

        data class UserCapabilities(
            override val details: UserCapabilitiesPushNotificationDetails
        ) : PushNotification<UserCapabilitiesPushNotificationDetails>

        data class ValetAlert(override val details: ValetAlertPushNotificationDetails) :
            PushNotification<ValetAlertPushNotificationDetails>

        /**
         * This is the last case. Adding another case to this sealed interface makes every
         * exhaustive when over PushNotification fail to compile until it handles the new type.
         */
        data class VehicleHealthWarnings(
            override val details: VehicleHealthWarningsPushNotificationDetails
        ) : PushNotification<VehicleHealthWarningsPushNotificationDetails>
    }
}
