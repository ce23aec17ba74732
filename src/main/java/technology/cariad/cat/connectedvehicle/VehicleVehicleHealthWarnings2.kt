/*
 * Binds a Vehicle into a two-argument function that forwards a list of capabilities to the
 * vehicle's suspending loadSelectiveVehicleData and starts that call on the caller's continuation.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

import technology.cariad.cat.capabilities.Capability

internal class VehicleVehicleHealthWarnings2(receiver: Any?) : FunctionReferenceImpl(
  2, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "loadSelectiveVehicleData", /* name = */
  "loadSelectiveVehicleData\$connected_vehicle_release(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", /* signature = */
  0 /* flags = */
), Function2<List<Capability<Any, Any>>, Continuation<Any?>, Any?> {
  override fun invoke(capabilities: List<Capability<Any, Any>>, continuation: Continuation<Any?>): Any? {
    // Runs the suspending call on the continuation passed in by the caller.
    val vehicle = receiver as Vehicle
    // The lambda captures the vehicle and the list together, so the load sees exactly the
    // capabilities passed to invoke, even an empty list.
    val load: suspend () -> Any? = { vehicle.loadSelectiveVehicleData(capabilities) }
    // Returns COROUTINE_SUSPENDED when loading suspends and the continuation will be resumed
    // later; otherwise it returns the loaded result directly.
    return load.startCoroutineUninterceptedOrReturn(continuation)
  }
}
