/*
 * Binds a Vehicle into a function that maps a Capability.Identifier to the vehicle's Capability by
 * calling getCapability on the bound receiver.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehicleOnlineRemoteUpdate1(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "getCapability", /* name = */
  "getCapability(Ltechnology/cariad/cat/capabilities/Capability${'$'}Identifier;)Ltechnology/cariad/cat/capabilities/Capability;", /* signature = */
  0 /* flags = */
), Function1<Capability.Identifier, Capability<Any, Any>> {
  override fun invoke(identifier: Capability.Identifier): Capability<Any, Any> {
    // The bound receiver must be a non-null Vehicle, or this cast throws before getCapability
    // runs.
    return (receiver as Vehicle).getCapability(identifier)
  }
}
