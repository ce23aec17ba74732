/*
 * Binds a Vehicle into a one-argument function over a Continuation that starts the vehicle's
 * suspending reloadActionStatus, so the action status reload can be stored and called later.
 */
package technology.cariad.cat.connectedvehicle

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class VehicleUserCapabilities2(receiver: Any?) : FunctionReferenceImpl(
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
    // Returns COROUTINE_SUSPENDED when the reload suspends and resumes the continuation
    // afterwards; otherwise its result comes back immediately, with no dispatcher hop.
    return reload.startCoroutineUninterceptedOrReturn(receiver as Vehicle, continuation)
  }
}
