/*
 * Describes battery state reported by the vehicle: current and navigation-target charge
 * percentages, electric cruising range and HV battery temperature, plus a UTC capture time for
 * Captured. The JSON keys carry unit suffixes, and the km and K values pass through dedicated
 * measurement serializers.
 */
package technology.cariad.cat.connectedvehicle.charging

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.TemperatureMeasurementKelvinSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.TemperatureMeasurement

/**
 * Only carCapturedTimestamp and temperature have defaults, so kotlinx.serialization requires the
 * other nullable keys to be present unless the Json instance is configured otherwise.
 */
@Serializable
data class BatteryStatus(
    @SerialName("currentSOC_pct")
    val currentStateOfCharge: Int?,

    @Serializable(with = DistanceMeasurementKmSerializer::class)
    @SerialName("cruisingRangeElectric_km")
    val cruisingRangeElectric: DistanceMeasurement?,

    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,

    @SerialName("navigationTargetSOC_pct")
    val navigationTargetStateOfCharge: Int?,

    @Serializable(with = TemperatureMeasurementKelvinSerializer::class)
    @SerialName("temperatureHvBattery_K")
    val temperature: TemperatureMeasurement? = null,
) : Captured
