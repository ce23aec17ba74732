/*
 * Models one vehicle capability as data decoded from and encoded to a serialized form, where the
 * "id", "userDisablingAllowed" and "isEnabled" fields are renamed onto Kotlin properties and the
 * expiration date goes through an ISO-string serializer. The identifier is the one part with
 * custom logic: IdentifierSerializer reads a plain string and passes it to
 * Identifier.fromRawValue. That method picks the matching known identifier or falls back to a
 * Generic wrapper, so an unknown id never fails decoding. On the way out the serializer writes
 * rawValue back unchanged. The class also defines structural equality, hashing and a readable
 * toString over all seven properties, and adds one query, isOperationEmpty, over the operations
 * map.
 */
package technology.cariad.cat.capabilities

import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.capabilities.definitions.Access
import technology.cariad.cat.capabilities.definitions.AmazonMusic
import technology.cariad.cat.capabilities.definitions.Automaker
import technology.cariad.cat.capabilities.definitions.Automation
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeating
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeatingTimers
import technology.cariad.cat.capabilities.definitions.BatteryChargingCare
import technology.cariad.cat.capabilities.definitions.BatteryColdWarning
import technology.cariad.cat.capabilities.definitions.BatteryProtection
import technology.cariad.cat.capabilities.definitions.BluetoothIdent
import technology.cariad.cat.capabilities.definitions.Calendar
import technology.cariad.cat.capabilities.definitions.Car2Phone
import technology.cariad.cat.capabilities.definitions.Charging
import technology.cariad.cat.capabilities.definitions.ChargingProfiles
import technology.cariad.cat.capabilities.definitions.ChargingTimers
import technology.cariad.cat.capabilities.definitions.ChildPresenceAlert
import technology.cariad.cat.capabilities.definitions.CityEvents
import technology.cariad.cat.capabilities.definitions.CityModels
import technology.cariad.cat.capabilities.definitions.Climatisation
import technology.cariad.cat.capabilities.definitions.ClimatisationTimers
import technology.cariad.cat.capabilities.definitions.CountryInformation
import technology.cariad.cat.capabilities.definitions.CubicNetwork
import technology.cariad.cat.capabilities.definitions.DataPlan
import technology.cariad.cat.capabilities.definitions.DealerAppointment
import technology.cariad.cat.capabilities.definitions.DepartureTimers
import technology.cariad.cat.capabilities.definitions.DestinationManagement
import technology.cariad.cat.capabilities.definitions.DestinationSync
import technology.cariad.cat.capabilities.definitions.Destinations
import technology.cariad.cat.capabilities.definitions.DestinationsTours
import technology.cariad.cat.capabilities.definitions.DigitalAssistant
import technology.cariad.cat.capabilities.definitions.DigitalKey
import technology.cariad.cat.capabilities.definitions.ERoutePlanner
import technology.cariad.cat.capabilities.definitions.ElectricDrivingShare
import technology.cariad.cat.capabilities.definitions.EmergencyCalling
import technology.cariad.cat.capabilities.definitions.EngineControl
import technology.cariad.cat.capabilities.definitions.ExteriorLightCommunicationLightFront
import technology.cariad.cat.capabilities.definitions.ExteriorLightCommunicationLightRear
import technology.cariad.cat.capabilities.definitions.ExteriorLightDigitalMatrixLED
import technology.cariad.cat.capabilities.definitions.ExteriorLightDynamicLight
import technology.cariad.cat.capabilities.definitions.ExteriorLightMatrixBeam
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignatureMatrixBeamFront
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignatureMatrixBeamRear
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignaturePackageFront
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignaturePackageRear
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignatureTechnologyFront
import technology.cariad.cat.capabilities.definitions.ExteriorLightSignatureTechnologyRear
import technology.cariad.cat.capabilities.definitions.FunctionOnDemand
import technology.cariad.cat.capabilities.definitions.Generic
import technology.cariad.cat.capabilities.definitions.Geofence
import technology.cariad.cat.capabilities.definitions.GoogleEarth
import technology.cariad.cat.capabilities.definitions.Gracenote
import technology.cariad.cat.capabilities.definitions.HonkAndFlash
import technology.cariad.cat.capabilities.definitions.HybridRadio
import technology.cariad.cat.capabilities.definitions.IgniteAppStore
import technology.cariad.cat.capabilities.definitions.InCarOffice
import technology.cariad.cat.capabilities.definitions.InformationCall
import technology.cariad.cat.capabilities.definitions.Lights
import technology.cariad.cat.capabilities.definitions.LocalHazards
import technology.cariad.cat.capabilities.definitions.MapUpdate
import technology.cariad.cat.capabilities.definitions.MapUpdatePersonal
import technology.cariad.cat.capabilities.definitions.MapUpdateSd
import technology.cariad.cat.capabilities.definitions.Measurements
import technology.cariad.cat.capabilities.definitions.MobileDeviceKey
import technology.cariad.cat.capabilities.definitions.MobileDevicePairing
import technology.cariad.cat.capabilities.definitions.News
import technology.cariad.cat.capabilities.definitions.OilLevel
import technology.cariad.cat.capabilities.definitions.OnStreetParking
import technology.cariad.cat.capabilities.definitions.OnlineCarCare
import technology.cariad.cat.capabilities.definitions.OnlineLogBook
import technology.cariad.cat.capabilities.definitions.OnlineManual
import technology.cariad.cat.capabilities.definitions.OnlineRemoteUpdate
import technology.cariad.cat.capabilities.definitions.OnlineSpeech
import technology.cariad.cat.capabilities.definitions.OnlineTraffic
import technology.cariad.cat.capabilities.definitions.OnlineTrafficPlus
import technology.cariad.cat.capabilities.definitions.ParkingInformation
import technology.cariad.cat.capabilities.definitions.ParkingPosition
import technology.cariad.cat.capabilities.definitions.PersonalizationOnline
import technology.cariad.cat.capabilities.definitions.PlugAndCharge
import technology.cariad.cat.capabilities.definitions.PlugAndChargeOffline
import technology.cariad.cat.capabilities.definitions.PoiSearch
import technology.cariad.cat.capabilities.definitions.PoiVoice
import technology.cariad.cat.capabilities.definitions.PredictiveMaintenance
import technology.cariad.cat.capabilities.definitions.PredictiveRouting
import technology.cariad.cat.capabilities.definitions.RemoteChargingStatistics
import technology.cariad.cat.capabilities.definitions.RemoteDiagnosis
import technology.cariad.cat.capabilities.definitions.RemoteParkAssist
import technology.cariad.cat.capabilities.definitions.ResidualCapacityHVBattery
import technology.cariad.cat.capabilities.definitions.RewardChallenges
import technology.cariad.cat.capabilities.definitions.RoadsideAssistant
import technology.cariad.cat.capabilities.definitions.Routing
import technology.cariad.cat.capabilities.definitions.SmartChargingStatistics
import technology.cariad.cat.capabilities.definitions.SmartChargingTariffs
import technology.cariad.cat.capabilities.definitions.SpeedAlert
import technology.cariad.cat.capabilities.definitions.State
import technology.cariad.cat.capabilities.definitions.StolenVehicleLocator
import technology.cariad.cat.capabilities.definitions.TheftWarning
import technology.cariad.cat.capabilities.definitions.Theming
import technology.cariad.cat.capabilities.definitions.TrafficLights
import technology.cariad.cat.capabilities.definitions.TrafficSigns
import technology.cariad.cat.capabilities.definitions.TransactionHistoryAntiTheftAlert
import technology.cariad.cat.capabilities.definitions.TransactionHistoryAntiTheftAlertDelete
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofence
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofenceDelete
import technology.cariad.cat.capabilities.definitions.TransactionHistoryHonkFlash
import technology.cariad.cat.capabilities.definitions.TransactionHistoryLockUnlock
import technology.cariad.cat.capabilities.definitions.TransactionHistorySpeedAlert
import technology.cariad.cat.capabilities.definitions.TransactionHistorySpeedAlertDelete
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValet
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValetDelete
import technology.cariad.cat.capabilities.definitions.TripStatistics
import technology.cariad.cat.capabilities.definitions.UserCapabilities
import technology.cariad.cat.capabilities.definitions.ValetAlert
import technology.cariad.cat.capabilities.definitions.VehicleHealthCampaigns
import technology.cariad.cat.capabilities.definitions.VehicleHealthInspection
import technology.cariad.cat.capabilities.definitions.VehicleHealthWakeUp
import technology.cariad.cat.capabilities.definitions.VehicleHealthWarnings
import technology.cariad.cat.capabilities.definitions.VehicleWakeUp
import technology.cariad.cat.capabilities.definitions.VehicleWakeUpTrigger
import technology.cariad.cat.capabilities.definitions.VodafoneNetwork
import technology.cariad.cat.capabilities.definitions.WeatherInformation
import technology.cariad.cat.capabilities.definitions.WebAppPoiSearch
import technology.cariad.cat.capabilities.definitions.WebAppWeather
import technology.cariad.cat.capabilities.definitions.WebRadio
import technology.cariad.cat.capabilities.definitions.WifiHotspot
import technology.cariad.cat.capabilities.util.OffsetDateTimeAsIsoStringSerializer

/**
 * A Capability specifies support information for some particular functionality of a vehicle.
 */
@Serializable
class Capability<Identifier: Capability.Identifier>(
    @SerialName("id")
    val identifier: Identifier,

    @Serializable(with = OffsetDateTimeAsIsoStringSerializer::class)
    val expirationDate: OffsetDateTime? = null,

    @SerialName("userDisablingAllowed")
    val userDisablingAllowed: Boolean,

    val operations: Map<Operation.Identifier, Operation>,

    @SerialName("isEnabled")
    val enabled: Boolean,

    val status: List<Status>,

    val parameters: Parameters<Identifier> = Parameters(mapOf())
) {
    /**
     * Uniquely identifies a capability.
     */
    @Serializable(with = IdentifierSerializer::class)
    abstract class Identifier {

        /**
         * The exact string used on the wire for this identifier. IdentifierSerializer writes it
         * verbatim, and fromRawValue compares incoming strings against each known identifier's
         * rawValue, so two identifiers must never share a value.
         */
        abstract val rawValue: String

        /**
         * Gives a debugging form that cannot be confused with a bare string, unless a subclass
         * overrides it. For example, a rawValue of "abc" prints as Capability.Identifier[abc].
         * Capability.toString embeds this text for its id field.
         */
        override fun toString(): String = "Capability.Identifier[$rawValue]"

        /**
         * Holds the string-to-identifier lookup so that IdentifierSerializer and any other caller
         * resolve raw values the same way.
         */
        companion object {
            /**
             * Maps a raw id string to an Identifier and never throws. A string that matches a
             * known identifier returns that identifier's value, and any other string, including an
             * empty one, is wrapped as Generic(rawValue), so the original text is still available.
             */
            fun fromRawValue(rawValue: String): Identifier {
                // Each branch is a case-sensitive String equality test, checked top to bottom, and
                // the first match wins. If two identifiers ever had the same rawValue, the later
                // one could never be returned. A new identifier is only recognised once a branch
                // for it is added here. Until then it decodes as Generic.
                return when (rawValue) {
                    // Every branch follows the same pattern, comparing against X.Id.rawValue and
                    // returning X.Id. Because of this, the result's rawValue always equals the
                    // input string, and a decode followed by an encode gives back the same text.
                    Access.Id.rawValue -> Access.Id
                    AmazonMusic.Id.rawValue -> AmazonMusic.Id
                    Automaker.Id.rawValue -> Automaker.Id
                    Automation.Id.rawValue -> Automation.Id
                    AuxiliaryHeating.Id.rawValue -> AuxiliaryHeating.Id
                    AuxiliaryHeatingTimers.Id.rawValue -> AuxiliaryHeatingTimers.Id
                    BatteryChargingCare.Id.rawValue -> BatteryChargingCare.Id
                    BatteryColdWarning.Id.rawValue -> BatteryColdWarning.Id
                    BatteryProtection.Id.rawValue -> BatteryProtection.Id
                    BluetoothIdent.Id.rawValue -> BluetoothIdent.Id
                    Calendar.Id.rawValue -> Calendar.Id
                    Car2Phone.Id.rawValue -> Car2Phone.Id
                    Charging.Id.rawValue -> Charging.Id
                    ChargingProfiles.Id.rawValue -> ChargingProfiles.Id
                    ChargingTimers.Id.rawValue -> ChargingTimers.Id
                    ChildPresenceAlert.Id.rawValue -> ChildPresenceAlert.Id
                    CityEvents.Id.rawValue -> CityEvents.Id
                    CityModels.Id.rawValue -> CityModels.Id
                    Climatisation.Id.rawValue -> Climatisation.Id
                    ClimatisationTimers.Id.rawValue -> ClimatisationTimers.Id
                    CountryInformation.Id.rawValue -> CountryInformation.Id
                    CubicNetwork.Id.rawValue -> CubicNetwork.Id
                    DataPlan.Id.rawValue -> DataPlan.Id
                    DealerAppointment.Id.rawValue -> DealerAppointment.Id
                    DepartureTimers.Id.rawValue -> DepartureTimers.Id
                    DestinationManagement.Id.rawValue -> DestinationManagement.Id
                    DestinationSync.Id.rawValue -> DestinationSync.Id
                    Destinations.Id.rawValue -> Destinations.Id
                    DestinationsTours.Id.rawValue -> DestinationsTours.Id
                    DigitalAssistant.Id.rawValue -> DigitalAssistant.Id
                    DigitalKey.Id.rawValue -> DigitalKey.Id
                    ERoutePlanner.Id.rawValue -> ERoutePlanner.Id
                    ElectricDrivingShare.Id.rawValue -> ElectricDrivingShare.Id
                    EmergencyCalling.Id.rawValue -> EmergencyCalling.Id
                    EngineControl.Id.rawValue -> EngineControl.Id
                    ExteriorLightCommunicationLightFront.Id.rawValue -> ExteriorLightCommunicationLightFront.Id
                    ExteriorLightCommunicationLightRear.Id.rawValue -> ExteriorLightCommunicationLightRear.Id
                    ExteriorLightDigitalMatrixLED.Id.rawValue -> ExteriorLightDigitalMatrixLED.Id
                    ExteriorLightDynamicLight.Id.rawValue -> ExteriorLightDynamicLight.Id
                    ExteriorLightMatrixBeam.Id.rawValue -> ExteriorLightMatrixBeam.Id
                    ExteriorLightSignatureMatrixBeamFront.Id.rawValue -> ExteriorLightSignatureMatrixBeamFront.Id
                    ExteriorLightSignatureMatrixBeamRear.Id.rawValue -> ExteriorLightSignatureMatrixBeamRear.Id
                    ExteriorLightSignaturePackageFront.Id.rawValue -> ExteriorLightSignaturePackageFront.Id
                    ExteriorLightSignaturePackageRear.Id.rawValue -> ExteriorLightSignaturePackageRear.Id
                    ExteriorLightSignatureTechnologyFront.Id.rawValue -> ExteriorLightSignatureTechnologyFront.Id
                    ExteriorLightSignatureTechnologyRear.Id.rawValue -> ExteriorLightSignatureTechnologyRear.Id
                    FunctionOnDemand.Id.rawValue -> FunctionOnDemand.Id
                    Geofence.Id.rawValue -> Geofence.Id
                    GoogleEarth.Id.rawValue -> GoogleEarth.Id
                    Gracenote.Id.rawValue -> Gracenote.Id
                    HonkAndFlash.Id.rawValue -> HonkAndFlash.Id
                    HybridRadio.Id.rawValue -> HybridRadio.Id
                    InCarOffice.Id.rawValue -> InCarOffice.Id
                    // The list is mostly alphabetical but not strictly. This is harmless only
                    // while every rawValue is distinct, since matching is by value and not by
                    // position.
                    IgniteAppStore.Id.rawValue -> IgniteAppStore.Id
                    InformationCall.Id.rawValue -> InformationCall.Id
                    Lights.Id.rawValue -> Lights.Id
                    LocalHazards.Id.rawValue -> LocalHazards.Id
                    MapUpdate.Id.rawValue -> MapUpdate.Id
                    MapUpdatePersonal.Id.rawValue -> MapUpdatePersonal.Id
                    MapUpdateSd.Id.rawValue -> MapUpdateSd.Id
                    Measurements.Id.rawValue -> Measurements.Id
                    MobileDeviceKey.Id.rawValue -> MobileDeviceKey.Id
                    MobileDevicePairing.Id.rawValue -> MobileDevicePairing.Id
                    News.Id.rawValue -> News.Id
                    OilLevel.Id.rawValue -> OilLevel.Id
                    OnStreetParking.Id.rawValue -> OnStreetParking.Id
                    OnlineCarCare.Id.rawValue -> OnlineCarCare.Id
                    OnlineLogBook.Id.rawValue -> OnlineLogBook.Id
                    OnlineManual.Id.rawValue -> OnlineManual.Id
                    OnlineRemoteUpdate.Id.rawValue -> OnlineRemoteUpdate.Id
                    OnlineSpeech.Id.rawValue -> OnlineSpeech.Id
                    OnlineTraffic.Id.rawValue -> OnlineTraffic.Id
                    OnlineTrafficPlus.Id.rawValue -> OnlineTrafficPlus.Id
                    ParkingInformation.Id.rawValue -> ParkingInformation.Id
                    ParkingPosition.Id.rawValue -> ParkingPosition.Id
                    PersonalizationOnline.Id.rawValue -> PersonalizationOnline.Id
                    PlugAndCharge.Id.rawValue -> PlugAndCharge.Id
                    PlugAndChargeOffline.Id.rawValue -> PlugAndChargeOffline.Id
                    PoiSearch.Id.rawValue -> PoiSearch.Id
                    PoiVoice.Id.rawValue -> PoiVoice.Id
                    PredictiveMaintenance.Id.rawValue -> PredictiveMaintenance.Id
                    PredictiveRouting.Id.rawValue -> PredictiveRouting.Id
                    RemoteChargingStatistics.Id.rawValue -> RemoteChargingStatistics.Id
                    RemoteDiagnosis.Id.rawValue -> RemoteDiagnosis.Id
                    RemoteParkAssist.Id.rawValue -> RemoteParkAssist.Id
                    ResidualCapacityHVBattery.Id.rawValue -> ResidualCapacityHVBattery.Id
                    RewardChallenges.Id.rawValue -> RewardChallenges.Id
                    RoadsideAssistant.Id.rawValue -> RoadsideAssistant.Id
                    Routing.Id.rawValue -> Routing.Id
                    // SpeedAlert sits ahead of the SmartCharging entries. As above, order only
                    // matters if raw values collide.
                    SpeedAlert.Id.rawValue -> SpeedAlert.Id
                    SmartChargingStatistics.Id.rawValue -> SmartChargingStatistics.Id
                    SmartChargingTariffs.Id.rawValue -> SmartChargingTariffs.Id
                    State.Id.rawValue -> State.Id
                    StolenVehicleLocator.Id.rawValue -> StolenVehicleLocator.Id
                    TheftWarning.Id.rawValue -> TheftWarning.Id
                    Theming.Id.rawValue -> Theming.Id
                    TrafficLights.Id.rawValue -> TrafficLights.Id
                    TrafficSigns.Id.rawValue -> TrafficSigns.Id
                    TransactionHistoryAntiTheftAlert.Id.rawValue -> TransactionHistoryAntiTheftAlert.Id
                    TransactionHistoryAntiTheftAlertDelete.Id.rawValue -> TransactionHistoryAntiTheftAlertDelete.Id
                    TransactionHistoryGeofence.Id.rawValue -> TransactionHistoryGeofence.Id
                    TransactionHistoryGeofenceDelete.Id.rawValue -> TransactionHistoryGeofenceDelete.Id
                    TransactionHistoryHonkFlash.Id.rawValue -> TransactionHistoryHonkFlash.Id
                    TransactionHistoryLockUnlock.Id.rawValue -> TransactionHistoryLockUnlock.Id
                    TransactionHistorySpeedAlert.Id.rawValue -> TransactionHistorySpeedAlert.Id
                    TransactionHistorySpeedAlertDelete.Id.rawValue -> TransactionHistorySpeedAlertDelete.Id
                    TransactionHistoryValet.Id.rawValue -> TransactionHistoryValet.Id
                    TransactionHistoryValetDelete.Id.rawValue -> TransactionHistoryValetDelete.Id
                    TripStatistics.Id.rawValue -> TripStatistics.Id
                    UserCapabilities.Id.rawValue -> UserCapabilities.Id
                    ValetAlert.Id.rawValue -> ValetAlert.Id
                    VehicleHealthCampaigns.Id.rawValue -> VehicleHealthCampaigns.Id
                    VehicleHealthInspection.Id.rawValue -> VehicleHealthInspection.Id
                    VehicleHealthWakeUp.Id.rawValue -> VehicleHealthWakeUp.Id
                    VehicleHealthWarnings.Id.rawValue -> VehicleHealthWarnings.Id
                    VehicleWakeUp.Id.rawValue -> VehicleWakeUp.Id
                    VehicleWakeUpTrigger.Id.rawValue -> VehicleWakeUpTrigger.Id
                    VodafoneNetwork.Id.rawValue -> VodafoneNetwork.Id
                    WeatherInformation.Id.rawValue -> WeatherInformation.Id
                    WebAppPoiSearch.Id.rawValue -> WebAppPoiSearch.Id
                    WebAppWeather.Id.rawValue -> WebAppWeather.Id
                    WebRadio.Id.rawValue -> WebRadio.Id
                    // This is the last known identifier. Any input that reaches past it takes the
                    // else branch and becomes a Generic carrying the unmatched string.
                    WifiHotspot.Id.rawValue -> WifiHotspot.Id
                    else -> Generic(rawValue)
                }
            }
        }
    }

    internal object IdentifierSerializer : KSerializer<Identifier> {
        /**
         * A primitive STRING descriptor tells formats to treat the identifier as a single string
         * value rather than an object. In JSON, for example, "id" is encoded as a quoted string,
         * not a nested structure.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("CapabilityIdentifier", PrimitiveKind.STRING)

        /**
         * Encoding writes only rawValue. Whether the identifier is a known one or a Generic does
         * not show in the output, so the two cannot be told apart on the wire.
         */
        override fun serialize(encoder: Encoder, value: Identifier) {
            encoder.encodeString(value.rawValue)
        }

        /**
         * Decoding reads one string and resolves it through fromRawValue. An unrecognised id
         * therefore still produces an Identifier, and only input that is not a string makes
         * decodeString fail.
         */
        override fun deserialize(decoder: Decoder): Identifier {
            return Identifier.fromRawValue(decoder.decodeString())
        }
    }

    /**
     * Returns true only when the operation is present in the map and its status collection is
     * empty. An absent operation yields null through the safe call, which the elvis operator turns
     * into false. So an operation with no status entries gives true, while a missing operation
     * gives false. Callers cannot tell "missing" apart from "has statuses" by this result alone.
     */
    fun isOperationEmpty(operationId: Operation.Identifier): Boolean {
        return operations[operationId]?.status?.isEmpty() ?: false
    }

    /**
     * The field labels isUserDisablingAllowed and isEnabled differ from the property names
     * userDisablingAllowed and enabled. Anyone parsing this output, or matching on it in tests,
     * should expect these labels. The identifier prints through Identifier.toString.
     */
    override fun toString(): String {
        return "Capability(id=$identifier, expirationDate=$expirationDate, isUserDisablingAllowed=$userDisablingAllowed" +
                ", operations=$operations, isEnabled=$enabled, status=$status, parameters=$parameters)"
    }

    /**
     * Gives structural equality across all seven properties. The check against Capability<*>
     * ignores the type argument, which is erased at runtime. Two capabilities with equal fields
     * are therefore equal even when they were declared with different Identifier types.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A star projection is needed here because the generic type cannot be checked at runtime.
        // Any non-Capability, including null, returns false.
        if (other !is Capability<*>) return false

        // Identifier equality is whatever the concrete identifier class defines. The abstract
        // Identifier declared here does not override equals, so a subclass that leaves it
        // unchanged compares by reference.
        if (identifier != other.identifier) return false
        // Both dates null counts as equal. When both are set, OffsetDateTime.equals compares the
        // local date-time and the offset. The same instant written with different offsets is
        // therefore not equal.
        if (expirationDate != other.expirationDate) return false
        if (userDisablingAllowed != other.userDisablingAllowed) return false
        // Map equality compares key-value pairs regardless of insertion order, using the equals of
        // Operation.Identifier and Operation.
        if (operations != other.operations) return false
        if (enabled != other.enabled) return false
        // List equality is order-sensitive. The same statuses in a different order make two
        // capabilities unequal.
        if (status != other.status) return false
        if (parameters != other.parameters) return false

        return true
    }

    /**
     * Combines the same seven properties that equals compares, so equal capabilities always
     * produce equal hashes. Any property added to one of the two methods must be added to the
     * other, or hash-based collections will misbehave.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        // A null expirationDate contributes 0. Each step multiplies the running result by 31
        // before adding the next hash, so field order affects the value. For example, with a start
        // value h and a null date, the result becomes 31·h + 0.
        result = 31 * result + (expirationDate?.hashCode() ?: 0)
        // Boolean.hashCode returns a fixed value for true and another for false, so
        // userDisablingAllowed and enabled shift the hash independently.
        result = 31 * result + userDisablingAllowed.hashCode()
        result = 31 * result + operations.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + status.hashCode()
        // Parameters must provide a consistent equals and hashCode for this contract to hold. The
        // default value, Parameters(mapOf()), is built per instance, so two defaulted capabilities
        // rely on that equality rather than on sharing one object.
        result = 31 * result + parameters.hashCode()
        return result
    }
}
