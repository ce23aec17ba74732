/*
 * Models the measurements capability of one vehicle, identified by its connector and VIN. It holds
 * the odometer, range, fuel level and tire pressure statuses, and works out their newest capture
 * time. The inner delegate wraps an optional initial result in a proxy whose loader calls
 * fetchSelectiveStatus with this capability and the MEASUREMENTS job. A success that carries
 * measurements is handed to the proxy context. A success without measurements, or a failure,
 * becomes an error result. Reads of loadableData go through that proxy.
 */
package technology.cariad.cat.connectedvehicle.measurements

import java.time.OffsetDateTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.capabilities.definitions.Measurements.Id
import technology.cariad.cat.connectedvehicle.CapabilityResolver
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * The dataResult parameter may be null; it is passed to the delegate as the proxy's starting value
 * rather than stored here.
 */
class Measurements(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    val getCapability: CapabilityResolver,
    loadSelectiveVehicleData: LoadSelectiveVehicleData
) : VehicleCapabilityWithSelectiveStatusData<Id, Measurements.Data> {

    /**
     * Returns the constructor-supplied getCapability on every read.
     */
    override val capabilityResolver: CapabilityResolver
        get() = getCapability

    /**
     * DataDelegate is an inner class, so its loader can pass this Measurements instance to
     * fetchSelectiveStatus.
     */
    override val dataDelegate = DataDelegate(
        dataResult = dataResult,
        loadSelectiveVehicleData = loadSelectiveVehicleData
    )

    /**
     * Always the capability-definition Id object, the same for every instance.
     */
    override val id: Id = Id

    /**
     * Represents the entire status of `Measurements` data.
     */
    @Serializable
    data class Data(

        @SerialName("odometerStatus")
        val odometerMeasurement: Either<OdometerMeasurement>?,

        @SerialName("rangeStatus")
        val rangeMeasurements: Either<RangeMeasurements>?,

        val fuelLevelStatus: Either<FuelLevelStatus>?,

        val tirePressureStatus: Either<TirePressureStatus>? = null
    ) : DataWithCarCapturedTimestamp {

        /**
         * Most recent capture timestamp of the contained statuses, or null if none is available.
         */
        override val capturedAt: OffsetDateTime?
            get() {
                // A status adds a timestamp only when it is present and timestampOrNull yields a
                // value for it.
                val odometerMeasurementTimestamp =
                    odometerMeasurement?.timestampOrNull
                val rangeMeasurementsTimestamp =
                    rangeMeasurements?.timestampOrNull
                val fuelLevelTimestamp =
                    fuelLevelStatus?.timestampOrNull
                val tirePressureStatusTimestamp =
                    tirePressureStatus?.timestampOrNull

                // Example: odometer captured at 10:00Z, range at 10:05Z and the other two absent
                // gives 10:05Z. If every status is null, the list is empty and maxOrNull returns
                // null.
                return listOfNotNull(
                    odometerMeasurementTimestamp,
                    rangeMeasurementsTimestamp,
                    fuelLevelTimestamp,
                    tirePressureStatusTimestamp
                ).maxOrNull()
            }

    }

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {

        val statusJob = CapabilityStatusJob.MEASUREMENTS

        override val fetchStatus = loadSelectiveVehicleData

        /**
         * The loader fetches the selective status for the MEASUREMENTS job and maps the result
         * onto the proxy context.
         */
        val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val statusDataResult = this@Measurements.fetchSelectiveStatus(CapabilityStatusJob.MEASUREMENTS)) {
                is Success -> {
                    // A successful fetch whose measurements field is null is reported as
                    // dataCouldNotBeLoadedError, not as empty data.
                    statusDataResult.result.measurementsData?.let { status ->
                        context.newValueOrUnchanged(status)
                    } ?: context.failure(
                        this@Measurements.dataCouldNotBeLoadedError
                    )
                }
                is Failure -> context.failure(statusDataResult.error)
            }
        }

        /**
         * Each read returns the proxy's current loadable, not a cached copy.
         */
        override val loadableData
            get() = dataProxy.loadable
    }

    /**
     * Only id and vin are printed, so the measurement data never appears in this string.
     */
    override fun toString(): String {
        return "Measurements(id=$id, vin=$vin)"
    }
}
