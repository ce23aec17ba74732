/*
 * Binds a Vehicle into a one-argument function that looks up a Capability by identifier through
 * the vehicle's getCapability method.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehicleVehicleHealthWarnings1(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "getCapability", /* name = */
  "getCapability(Ltechnology/cariad/cat/capabilities/Capability${'$'}Identifier;)Ltechnology/cariad/cat/capabilities/Capability;", /* signature = */
  0 /* flags = */
), Function1<Capability.Identifier, Capability<Any, Any>> {
  override fun invoke(identifier: Capability.Identifier): Capability<Any, Any> {
    // The cast throws for a null receiver or one of another type, so nothing is resolved then.
    return (receiver as Vehicle).getCapability(identifier)
  }
}
