/*
 * Factory functions that construct this package's special bindables, each forwarding its arguments
 * to the matching constructor.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.ValueBindable
import java.time.Instant
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress

fun createRemainingMinuteBindable(millisecondsSource: ValueBindable<*>) =
    RemainingMinuteBindable(millisecondsSource)

fun createTimeIntervalBindable(tick: Long) = TimeIntervalBindable(tick)

fun createCountdownBindable(endTime: ValueBindable<Instant?>, tickInterval: Long) = CountdownBindable(endTime, tickInterval)

fun createMillisecondCountDownBindable(endCountDownTimeSource: ValueBindable<Instant?>) =
    MillisecondCountDownBindable(endCountDownTimeSource)

fun createAddressBindable(
    debugDescription: String,
    addressManager: AddressManager,
    coordinateBindable: ValueBindable<Coordinate?>,
    initialValue: ResolvedAddress?
) = AddressBindable(debugDescription, initialValue, addressManager, coordinateBindable)
