/*
 * Binds a Vehicle into a function whose only argument is a Continuation, and starts the vehicle's
 * suspending reloadActionStatus on it, so the reload can be handed around as a plain function
 * value.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class VehicleMobileDevicePairing2(receiver: Any?) : FunctionReferenceImpl(
  1, /* arity = */
  receiver, /* boundReceiver = */
  Vehicle::class.java, /* owner = */
  "reloadActionStatus", /* name = */
  "reloadActionStatus\$connected_vehicle_release(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", /* signature = */
  0 /* flags = */
), Function1<Continuation<Any?>, Any?> {
  override fun invoke(continuation: Continuation<Any?>): Any? {
    // Runs the suspending call on the continuation passed in by the caller.
    val reload: suspend Vehicle.() -> Any? = Vehicle::reloadActionStatus
    // Returns COROUTINE_SUSPENDED when the reload suspends and later resumes the given
    // continuation; otherwise it returns the result at once, with no dispatcher in between.
    return reload.startCoroutineUninterceptedOrReturn(receiver as Vehicle, continuation)
  }
}
