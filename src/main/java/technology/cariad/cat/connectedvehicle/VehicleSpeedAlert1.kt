/*
 * Binds a Vehicle into a function that maps a Capability.Identifier to a Capability by delegating
 * to the vehicle's getCapability.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehicleSpeedAlert1(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "getCapability", /* name = */
  "getCapability(Ltechnology/cariad/cat/capabilities/Capability${'$'}Identifier;)Ltechnology/cariad/cat/capabilities/Capability;", /* signature = */
  0 /* flags = */
), Function1<Capability.Identifier, Capability<Any, Any>> {
  override fun invoke(identifier: Capability.Identifier): Capability<Any, Any> {
    // The cast throws for a null receiver or one that is not a Vehicle, so nothing is looked up
    // then.
    return (receiver as Vehicle).getCapability(identifier)
  }
}
