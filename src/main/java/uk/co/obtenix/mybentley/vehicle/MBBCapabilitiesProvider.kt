/*
 * Keeps one CapabilityList.MBB value in capabilities, built from an MBB operation list and
 * optional VCF user capabilities. Two collectors rebuild that value whenever either source emits,
 * and each re-reads the other source's current value. onActive() starts both collections, but
 * starts the VCF one only when the vcfEnabled debug preference is on. loadCapabilities fetches both
 * sources concurrently and reports at most one error, preferring the MBB one.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bindables.DefaultBindable
import java.time.Instant
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilities
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.observing.lastUpdatedAt
import technology.cariad.cat.observing.value
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.CapabilitiesError

class MBBCapabilitiesProvider(
    private val mbbVehicle: technology.cariad.cat.mbb.Vehicle,
    private val vcfVehicle: technology.cariad.cat.connectedvehicle.Vehicle
) : DefaultBindable(), CapabilityProvider<CapabilityList.MBB> {
    /**
     * Built from what both vehicles hold at construction; with no operation list it starts null,
     * whatever the user capabilities are.
     */
    var capabilities: CapabilityList.MBB?
        = mbbVehicle.operationList.value()?.let { operationList ->
            CapabilityList.MBB(
                operationList = operationList,
                vehicleCapabilities = vcfVehicle.userCapabilities.data.value()?.capabilities
            )
        }
        set(value) {
            // Only a change by equals is stored and followed by recompute(), so repeated identical
            // emissions cause no call.
            if (value != field) {
                field = value
                recompute()
            }
        }

    private val operationListCollector = object : FlowCollector<OperationList?> {
        override suspend fun emit(value: OperationList?) {
            val userCapabilities = vcfVehicle.userCapabilities.data.value()
            // A null operation list clears the whole value; with an operation list present, the
            // user capabilities part may still be null.
            capabilities = if (value != null) {
                CapabilityList.MBB(
                    operationList = value,
                    vehicleCapabilities = userCapabilities?.capabilities
                )
            } else {
                null
            }
        }
    }

    private val capabilitiesCollector = object : FlowCollector<UserCapabilities.Data?> {
        override suspend fun emit(value: UserCapabilities.Data?) {
            // User capabilities that arrive while there is no operation list are dropped, so
            // capabilities stays null.
            capabilities = mbbVehicle.operationList.value()?.let { operationList ->
                CapabilityList.MBB(
                    operationList = operationList,
                    vehicleCapabilities = value?.capabilities
                )
            }
        }
    }

    override fun onActive() {
        super.onActive()
        // launch is called on mbbVehicle.operationList, so that object, not this provider, is the coroutine
        // scope that owns the collection.
        mbbVehicle.operationList.launch { mbbVehicle.operationList.valueFlow.collect(operationListCollector) }
        // User capabilities are only observed when VCF is enabled in the debug preferences
        if (Preferences.Debug.vcfEnabled.value) {
            vcfVehicle.userCapabilities.data.launch {
                vcfVehicle.userCapabilities.data.valueFlow.collect(capabilitiesCollector)
            }
        }
    }

    override suspend fun loadCapabilities(): CapabilitiesError? = coroutineScope {
        val operationListDeferred = async { mbbVehicle.operationList.suspendForResult() }
        val capabilitiesDeferred = if (Preferences.Debug.vcfEnabled.value) {
            async { vcfVehicle.userCapabilities.data.suspendForResult() }
        } else null

        // Both requests start before either await, so they run concurrently; if both fail, the MBB
        // error below is the one returned.
        val operationListResult = operationListDeferred.await()
        val capabilitiesResult = capabilitiesDeferred?.await()

        operationListResult.getErrorOrNull()?.let { error ->
            return@coroutineScope CapabilitiesError.MBBCapabilitiesLoadFailed(error)
        }

        // The flag is read again here; if it was off at launch, capabilitiesResult is null and no
        // VCF error is reported.
        val capabilitiesError = if (Preferences.Debug.vcfEnabled.value && capabilitiesResult != null) {
            capabilitiesResult.getErrorOrNull()
        } else null

        capabilitiesError?.let { error ->
            return@coroutineScope CapabilitiesError.VCFCapabilitiesLoadFailed(error)
        }

        return@coroutineScope null
    }

    /**
     * Takes the newest timestamp present, so 10:00 and 10:05 give 10:05; if both are null the
     * result is null.
     */
    override val lastUpdated: Instant? get() =
        listOfNotNull(mbbVehicle.operationList.lastUpdatedAt(), vcfVehicle.userCapabilities.data.lastUpdatedAt()).maxOrNull()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MBBCapabilitiesProvider

        if (mbbVehicle != other.mbbVehicle) return false
        if (vcfVehicle != other.vcfVehicle) return false

        return true
    }

    /**
     * Only mbbVehicle is hashed; equal providers share it, so their hashes still match.
     */
    override fun hashCode(): Int = mbbVehicle.hashCode()
}
