/*
 * Binds a Vehicle into a function that turns a Capability.Identifier into that vehicle's
 * Capability by delegating to getCapability.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehiclePredictiveMaintenance1(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "getCapability", /* name = */
  "getCapability(Ltechnology/cariad/cat/capabilities/Capability${'$'}Identifier;)Ltechnology/cariad/cat/capabilities/Capability;", /* signature = */
  0 /* flags = */
), Function1<Capability.Identifier, Capability<Any, Any>> {
  override fun invoke(identifier: Capability.Identifier): Capability<Any, Any> {
    // The cast fails with an exception when the bound receiver is null or of another type, before
    // any lookup.
    return (receiver as Vehicle).getCapability(identifier)
  }
}
