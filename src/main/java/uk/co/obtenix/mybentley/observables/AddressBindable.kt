/*
 * Resolves the coordinate held in bindableCoordinate into an address and exposes both as one
 * loadable value, so value.first records which coordinate the current address belongs to. load
 * (invokeLoader) reads the coordinate, sends it to addressManager and hands the reply to onAddressResolved, which
 * reduces it to one address or a failure. The onActive and onDependencyChanged overrides call
 * reloadIfCoordinateChanged, which clears, keeps or refreshes the result by comparing value.first
 * with the live coordinate. format prefers the resolved address text and falls back to the raw
 * coordinate.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.ValueBindable
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.errorhandling.AddressResolutionError
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.coordinateToString
import uk.co.obtenix.mybentley.util.kotlin.formattedAddress
import uk.co.obtenix.mybentley.util.kotlin.isNear
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult

/**
 * The seed result is built only when initialValue formats to a non-null address, and it is paired
 * with whatever coordinate is current at construction; otherwise the loadable starts empty.
 */
class AddressBindable(
    debugDescription: String,
    initialValue: ResolvedAddress?,
    private val addressManager: AddressManager,
    private val bindableCoordinate: ValueBindable<Coordinate?>
) : DefaultLoadableWithResult<Pair<Coordinate?, ResolvedAddress>, SDKError>(debugDescription,
    if (initialValue?.formattedAddress != null)
        LoadableResult(Pair(bindableCoordinate.value, initialValue), null) else null,
    { }),
    FormattingBindable,
    ValueBindable<Pair<Coordinate?, ResolvedAddress>?> {

    init {
        addDependency(bindableCoordinate)
        if (initialValue?.hasFormattedAddress() != true) {
            refresh()
        }
    }

    override fun onActive() {
        super.onActive()
        reloadIfCoordinateChanged()
    }

    override fun onDependencyChanged() {
        super.onDependencyChanged()
        reloadIfCoordinateChanged()
    }

    // A null coordinate fails at once with EmptyCoordinate without calling addressManager;
    // otherwise the coordinate read here is captured and paired with the reply, so a later change
    // to bindableCoordinate does not relabel this result.
    override fun invokeLoader(resultCallback: (Result<Pair<Coordinate?, ResolvedAddress>, SDKError>) -> Unit) {
        val coordinate = bindableCoordinate.value
        if (coordinate != null) {
            addressManager.decodeCoordinate(coordinate, 1) {
                onAddressResolved(resultCallback, coordinate, it)
            }
            return
        }
        resultCallback(Failure(AddressResolutionError.EmptyCoordinate))
    }

    val resolvedAddress: ResolvedAddress?
        get() {
            return value?.second
        }

    // Example: a resolved address whose formatted text is null, with a coordinate present, returns
    // the coordinate string; with neither, the result is null.
    override fun format(): String? {
        resolvedAddress?.formattedAddress?.let {
            return it
        }

        bindableCoordinate.value?.let {
            return it.coordinateToString()
        }

        return null
    }

    private fun reloadIfCoordinateChanged() {
        val coordinate = value?.first
        val currentCoordinate = bindableCoordinate.value

        if (currentCoordinate == null) {
            // no coordinate, set reloadable to initial state
            setResult(null)
            return
        }

        // if a coordinate exists, but no resolved address exists yet, we are loading.
        // If, in that state, the coordinate changes, we should start over anyway so we have to reload
        if (getError() != null && coordinate != null && coordinate.isNear(currentCoordinate)) return
        // Example: a stored result for coordinate A and a current coordinate near A keeps the
        // result; a far coordinate, or a stored result with no coordinate, triggers refresh.
        if (coordinate == null || !coordinate.isNear(currentCoordinate)) {
            refresh()
        }
    }

    companion object {
        /**
         * Kept in the companion so it touches no instance state; only the first address of a
         * non-empty list is used, an empty list becomes ResolvedAddressMissing, and a failure
         * passes its original error through unchanged.
         */
        private fun onAddressResolved(
            callback: (Result<Pair<Coordinate?, ResolvedAddress>, SDKError>) -> Unit,
            coordinate: Coordinate,
            result: Result<List<ResolvedAddress>, SDKError>
        ) {
            when (result) {
                is Success -> {
                    if (result.result.isNotEmpty()) {
                        val address = result.result[0]
                        callback(Success(Pair(coordinate, address)))
                    } else {
                        L.logWarn {
                            "AddressBindable.performLoad(): The resolve operation was successful but the resolved address is null or empty!"
                        }
                        callback(Failure(AddressResolutionError.ResolvedAddressMissing))
                    }
                }
                is Failure -> {
                    L.logError(result.error) {
                        "AddressBindable.performLoad(): Error occurred while resolving address!"
                    }
                    callback(Failure(result.error))
                }
            }
        }
    }
}
