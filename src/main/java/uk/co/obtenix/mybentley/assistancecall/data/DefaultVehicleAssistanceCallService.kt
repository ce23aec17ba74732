/*
 * Base for a vehicle's assistance call service. It wraps the vehicle's MBB assistance call
 * service, takes part in the refresh tree and in persistence, and serializes the phone numbers
 * that subclasses supply. Refresh is allowed only when the MBB service reports that it is
 * supported.
 */
package uk.co.obtenix.mybentley.assistancecall.data

import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.assistancecall.AssistanceCallService
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.assistancecall.domain.VehicleAssistancePhoneNumber
import uk.co.obtenix.mybentley.common.service.mbb.data.DefaultMBBVehicleService
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.vehicle.services.PersistingService

abstract class DefaultVehicleAssistanceCallService(
    protected val mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : DefaultMBBVehicleService<AssistanceCallService>(
        mbbService = mbbVehicle.assistanceCallService
    ),
    RefreshableMBBRolesAndRightsService<AssistanceCallService>,
    PersistingService,
    JSONSerializable {

    companion object

    /**
     * One refresh node per instance, created at construction and always returned by refreshNode.
     * The numbers come with the app, so the node has no children; it is gated by the service's
     * refresh condition.
     */
    private val refreshTreeNode = compoundNodeWithCondition(
        "Assistance Call Report",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition()
    )
    override val refreshNode: RefreshTreeNode get() = refreshTreeNode

    override val isRefreshAllowed: Boolean get() {
        return mbbService.isSupported()
    }

    /**
     * Subclasses must supply this list; serialize reads it on every call.
     */
    abstract val phoneNumbers: List<VehicleAssistancePhoneNumber>

    /**
     * Writes the current phone numbers under the key phoneNumbers.
     */
    override fun serialize(): JSONObject = JSONObject().apply {
        putCollection(
            collection = phoneNumbers,
            key = "phoneNumbers"
        )
    }

    /**
     * The service id and the persistence key are the same fixed string, assistanceCall.
     */
    override val serviceId get() = persistenceKey

    private val persistenceKey: String
        get() = "assistanceCall"
}
