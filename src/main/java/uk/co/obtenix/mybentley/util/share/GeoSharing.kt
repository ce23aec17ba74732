/*
 * Turns the result of resolving a shared location into a point-of-interest dialog. On success, a
 * coroutine takes the first ShareLocationObject. It builds a POIViewModel from that object's
 * coordinates, or fetches a Google place by CID and waits for the callback. It then hides progress
 * and presents either an add-to-destinations dialog or an error dialog. On failure, it logs the
 * error, shows an error banner and hides progress. Separately, the object builds a Google Maps
 * walking-directions intent and reports whether something can open it.
 */
package uk.co.obtenix.mybentley.util.share

import technology.cariad.cat.utility.error.SDKError
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.sharelocationresolver.ShareLocationObject
import de.ixmevex.sharelocationresolver.ShareLocationType
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.ResultLanguage
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.errorhandling.NavigationError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.manager.MyDestinationPOIManager
import uk.co.obtenix.mybentley.navigation.map.di.GooglePlacesClient
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.SimplePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.model.GooglePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.ui.viewmodel.NavCompanionViewModel
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.PackageManager
import uk.co.obtenix.mybentley.util.kotlin.asyncWithResultHandler
import uk.co.obtenix.mybentley.util.kotlin.getStringResource

internal object GeoSharing {
	/**
	 * Reads pointOfInterest.pointOfInterest only when clicked, and adds it as a destination in a
	 * coroutine in the given scope.
	 */
	class AddPoiToDestinations(
		private val coroutineScope: CoroutineScope,
		private val destinationsPOIManager: MyDestinationPOIManager,
		private val pointOfInterest: POIViewModel
	) : View.OnClickListener {
		override fun onClick(v: View?) {
			coroutineScope.launch {
				destinationsPOIManager.addDestination(pointOfInterest.pointOfInterest)
			}
		}
	}

	val GOOGLE_MAPS_NOT_INSTALLED_ERROR = NavigationError.GoogleMapsNotInstalled

	/**
	 * The intent from createNavigationIntent is an https link, so either the Maps package or any
	 * browser app counts as available.
	 */
	fun isGoogleMapsAvailable() =
		PackageManager.isPackageInstalled("com.google.android.apps.maps") || PackageManager.hasBrowserApp()

	internal fun handleShareLocationObjectTaskResult(
		coroutineScope: CoroutineScope,
		result: Result<*, *>,
		context: Context,
		navCompanionViewModel: NavCompanionViewModel,
		uiPresenting: UIPresenting?
	) {
		return when (result) {
			is Success<*, *> -> {
				// Progress stays visible until the lookup finishes, which can include waiting on a
				// network fetch for a Google place.
				coroutineScope.launch {
					// Passing this coroutine as the scope makes the Google fetch run as its child.
					val poiViewModel = findFirstPoiFromResult(
						result = result,
						scope = this,
						context = context,
						model = navCompanionViewModel
					)
					uiPresenting?.hide(true)
					// A null poiViewModel is allowed here and makes the dialog fall back to the
					// error message.
					showPoiShareDialog(uiPresenting, navCompanionViewModel, poiViewModel, coroutineScope)
				}
				// Makes this branch yield Unit rather than the Job returned by launch.
				Unit
			}

			is Failure<*, *> -> {
				// The failure path shows a banner only and never presents a dialog.
				L.logWarn { GeoSharing.describeError(result) }
				BannerNotification.presentError(
					getStringResource(R.string.share_location_error_title),
					getStringResource(R.string.share_location_error_message),
					group = BannerGroup.NAVIGATION
				)
				uiPresenting?.hide(true)
				Unit
			}
		}
	}

	/**
	 * Uses only the first share object. Returning inside forEach exits this function on the first
	 * element, so if that element gives null, later elements are never tried. An empty list yields
	 * null.
	 */
	private suspend fun findFirstPoiFromResult(
		result: Success<*, *>,
		scope: CoroutineScope,
		context: Context,
		model: NavCompanionViewModel
	): POIViewModel? {
		@Suppress("UNCHECKED_CAST")
		val shareObjects = result.result as List<ShareLocationObject>

		shareObjects.forEach { shareLocationObject ->
			return if (shareLocationObject.type != ShareLocationType.GOOGLE_PLACE_CID) {
				shareLocationObject.toPoiViewModel(model.navigationContext)
			} else {
				resolveGooglePlacesId(scope, shareLocationObject, context, model)
			}
		}

		return null
	}

	private fun showPoiShareDialog(
		pointOfInterestContext: UIPresenting?,
		navCompanionViewModel: NavCompanionViewModel,
		pointOfInterestViewModel: POIViewModel?,
		coroutineScope: CoroutineScope
	) {
		val destinationsPOIManager = navCompanionViewModel.navigationContext.myDestinationPOIManager
		// Offers to add the destination only when a POI was found and the destinations manager is
		// enabled. Otherwise it shows the error dialog.
		val dialog = if (
			pointOfInterestViewModel != null &&
			destinationsPOIManager.enabledBindable.value
		) {
			// A name "A" with address "B" gives the message "A\nB". A null or blank name leaves
			// only the address.
			val messageAfter = pointOfInterestViewModel.name.format()?.takeIf {
				it.isNotBlank()
			}?.plus("\n")
			AlertDialogViewModel(
				title = getStringResource(R.string.add_destination_title),
				message = (messageAfter ?: "") + pointOfInterestViewModel.address.format(),
				positiveButtonTitle = getStringResource(R.string.add_destination_action),
				positiveButtonOnClickListener = AddPoiToDestinations(
					coroutineScope = coroutineScope,
					destinationsPOIManager = destinationsPOIManager,
					pointOfInterest = pointOfInterestViewModel
				),
				negativeButtonTitle = getStringResource(R.string.dismiss_action)
			)
		} else {
			// Failed to find anything usable:
			AlertDialogViewModel(
				title = getStringResource(R.string.share_location_error_title),
				message = getStringResource(R.string.share_location_error_message),
				negativeButtonTitle = getStringResource(R.string.dismiss_action)
			)
		}
		// With no UIPresenting, nothing is shown.
		pointOfInterestContext?.showDialog(dialog)
	}

	private suspend fun resolveGooglePlacesId(
		scope: CoroutineScope,
		shareLocationObject: ShareLocationObject,
		context: Context,
		model: NavCompanionViewModel
	): POIViewModel? {
		val client = GooglePlacesClient.client
		// A share object without a providerId returns null without any fetch.
		val identifier = shareLocationObject.providerId ?: return null
		// Wraps the callback-based fetch so this coroutine can await its Result.
		val result = scope.asyncWithResultHandler<Place, SDKError> { fetchGooglePlace(client, identifier, it) }.await()
		return when (result) {
			is Success<*, *> -> {
				val place = result.result as Place
				val pointOfInterest = GooglePointOfInterest(
					place = place,
					placeClient = client,
					context = context
				)
				L.logInfo { GeoSharing.logFoundPoi(pointOfInterest, place) }
				POIViewModel(pointOfInterest, model.navigationContext)
			}

			is Failure<*, *> -> {
				L.logWarn { GeoSharing.logResolveFailure(identifier, result) }
				null
			}
		}
	}

	/**
	 * Returns null when the object has no coordinate or the coordinate is invalid. The identifier
	 * joins the coordinate text and the title, so one spot shared with two titles gives two
	 * identifiers.
	 */
	private fun ShareLocationObject.toPoiViewModel(navigationContext: NavigationContext): POIViewModel? {
		val coords = poiCoordinate ?: return null
		val title = poiTitle ?: ""

		return POIViewModel(
			pointOfInterest = SimplePointOfInterest(
				// Kind has no SHARE entry; a shared spot is shown and selected like any other POI
				// (every `when (kind)` in navigation sends unknown kinds to the POI branch).
				kind = PointOfInterest.Kind.POI,
				uniqueId = coords.toString() + title,
				coordinate = Coordinate(coords.latitude, coords.longitude).takeIf { it.isValid } ?: return null,
				name = title,
				address = address
			),
			navigationContext = navigationContext
		)
	}

	private fun fetchGooglePlace(
		client: GooglePlaceClient,
		identifier: String,
		callback: (Result<Place, SDKError>) -> Unit
	) {
		// Asks for results in the device's default language and passes WorkerHandler, as the
		// completion handler, to the client along with the callback.
		client.fetchPlaceByCid(
			cid = identifier,
			language = ResultLanguage(Locale.getDefault().language),
			completionHandler = WorkerHandler,
			resultHandler = callback
		)
	}

	/**
	 * The query encodes the destination, so latitude 51.5 and longitude -0.1 become
	 * destination=51.5%2C%20-0.1 under the path /maps/dir/.
	 */
	fun createNavigationIntent(coordinate: Coordinate, destinationTitle: String?): Intent {
		val uri: Uri = Uri.Builder()
			.scheme("https")
			.authority("www.google.com")
			.appendEncodedPath("maps")
			.appendEncodedPath("dir/")
			.appendQueryParameter("api", "1")
			.appendQueryParameter("travelmode", "walking")
			.appendQueryParameter(
				"destination",
				"${coordinate.latitude}, ${coordinate.longitude}"
			)
			.build()

		return Intent(Intent.ACTION_VIEW, uri)
	}

	private fun logFoundPoi(pointOfInterest: PointOfInterest, googlePlace: Place) = "Found poi=($pointOfInterest) from googlePlace=$googlePlace"

	/**
	 * Casts to Failure, so it must only be called with a Failure, as the Failure branch of
	 * resolveGooglePlacesId does.
	 */
	private fun logResolveFailure(cid: String, result: Result<*, *>) =
		"Failed while resolving the googlePlace from cid=$cid. Error=${(result as Failure<*, *>).error}"

	/**
	 * Like logResolveFailure, this cast expects a Failure and is called only from the failure
	 * branch.
	 */
	private fun describeError(result: Result<*, *>) = "onError() called with: errorCode = [${(result as Failure<*, *>).error}]"
}
