/*
 * Factory functions that construct this package's special bindables, each forwarding its arguments
 * to the matching constructor.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.ValueBindable
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.ResolvedAddress

fun createRemainingMinuteBindable(millisecondsSource: ValueBindable<*>) =
    RemainingMinuteBindable(millisecondsSource)

fun createTimeIntervalBindable(tick: Long) = TimeIntervalBindable(tick)

fun createCountdownBindable(endTime: ValueBindable<*>, tickInterval: Long) = CountdownBindable(endTime, tickInterval)

fun createMillisecondCountDownBindable(endCountDownTimeSource: ValueBindable<*>) =
    MillisecondCountDownBindable(endCountDownTimeSource)

fun createAddressBindable(
    debugDescription: String,
    addressManager: AddressManager,
    coordinateBindable: ValueBindable<*>,
    initialValue: ResolvedAddress?
) = AddressBindable(debugDescription, initialValue, addressManager, coordinateBindable)
