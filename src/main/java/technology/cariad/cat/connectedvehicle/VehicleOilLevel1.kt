/*
 * Binds a Vehicle into a one-argument function that resolves a Capability.Identifier to a
 * Capability through the vehicle's getCapability, the same shape as
 * VehicleCapability.capabilityResolver.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehicleOilLevel1(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "getCapability", /* name = */
  "getCapability(Ltechnology/cariad/cat/capabilities/Capability${'$'}Identifier;)Ltechnology/cariad/cat/capabilities/Capability;", /* signature = */
  0 /* flags = */
), Function1<Capability.Identifier, Capability<Any, Any>> {
  override fun invoke(identifier: Capability.Identifier): Capability<Any, Any> {
    // A null receiver or one that is not a Vehicle makes this cast throw.
    return (receiver as Vehicle).getCapability(identifier)
  }
}
