/*
 * Connects the destinations feature to the HERE location backend. connect() builds a
 * Here.Connector that gets its access tokens from the MBB connector's environment configuration,
 * and disconnect() drops it. The load, lookup, save and delete calls all go through that
 * connector, map HERE locations to PoiSyncDestination, and return a NoConnection failure while no
 * connector exists. A location can carry tags of several types, so saving adds a tag to an
 * existing location and deleting removes one. syncAvailableBindable recomputes whether sync is
 * available whenever the vehicle list or the debug feature toggle changes. The converters at the
 * end map the app's destination models to connector Location objects and back; toPoiSyncDestination
 * reads poiType and isAvailable from the JSON under the "_EXTERNAL_DATA" user-data key that
 * googleDestinationToLocation writes.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import android.net.Uri
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.hereconnector.Address
import technology.cariad.cat.hereconnector.Coordinate
import technology.cariad.cat.hereconnector.Here
import technology.cariad.cat.hereconnector.Location
import technology.cariad.cat.hereconnector.Metadata
import technology.cariad.cat.hereconnector.Tag
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.errorSdkError
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.CoreConnectors
import uk.co.obtenix.mybentley.common.data.configureEnvironment
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination
import uk.co.obtenix.mybentley.util.UserFeedbackManager
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

class PoiSyncService(
    val vehicleManager: VehicleManager,
    private val coreConnectors: CoreConnectors
): BasePoiSyncService() {

    /**
     * Null means disconnected. Every operation checks it and returns a NoConnection failure
     * instead of throwing, so connect() must run before any call can succeed.
     */
    private var hereConnector: Here.Connector? = null

    override val syncAvailableBindable: ValueBindable<Boolean> = computedBindable(
        vehicleManager.vehicleList,
        Preferences.Debug.destinationSyncFeatureToggle
    ) {
        // True only when the vehicle list is loaded, some vehicle has the service enabled, and the
        // debug toggle is on. A null vehicle list yields null, which the == true comparison turns
        // into false.
        vehicleManager.vehicles?.let { vehicles ->
            vehicles.anyVehicleWithEnabledService
        } == true && Preferences.Debug.destinationSyncFeatureToggle.value
    }

    override fun connect() {
        // Each call builds a fresh connector and replaces any previous one.
        hereConnector = setupHereConnector()
    }

    override fun disconnect() {
        hereConnector = null
    }

    override fun isConnected() = hereConnector != null

    suspend fun loadLocations(type: Tag.Type?):
            Result<List<PoiSyncDestination>, SDKError> {
        // The returns inside let leave the function, so the NoConnection failure below is reached
        // only when the connector is null.
        hereConnector?.let { connector ->
            return when (val result = connector.listLocations(type)) {
                is Success -> Success(result.result.map { location ->
                    location.toPoiSyncDestination()
                })

                is Failure -> {
                    L.errorSdkError(result.error) { "load Location failed" }
                    Failure(result.error)
                }
            }
        }
        return@loadLocations Failure(PoiSyncConnectorError.NoConnection())
    }

    suspend fun getLocationById(id: String): Result<PoiSyncDestination, SDKError> {
        // Same pattern as loadLocations. Errors are logged and passed through unchanged, and a
        // null connector falls through to NoConnection.
        hereConnector?.let { connector ->
            return when (val result = connector.retrieveLocation(id = id)) {
                is Success -> Success(result.result.toPoiSyncDestination())

                is Failure -> {
                    L.errorSdkError(result.error) { "load Location failed" }
                    Failure(result.error)
                }
            }
        }
        return (Failure(PoiSyncConnectorError.NoConnection()))
    }

    // An existing location gets the tag added, otherwise the location is created
    suspend fun saveLocation(type: Tag.Type, destination: Destination):
            Result<PoiSyncDestination, SDKError> {
        // The id comes from the destination converted for this tag type. Any Failure from the
        // lookup, not only a missing location, is treated as absent and leads to a create. A null
        // result means there is no connector.
        return when (val result = hereConnector?.retrieveLocation(id = destination.toLocation(type).id)) {
            is Success -> {
                val location = result.result
                // The new tag is added to a copy of the existing list, with deleted set to false,
                // and the location is then replaced as a whole.
                val tags = location.tags.toMutableList().also { tags ->
                    tags.add(Tag(type, null, 0, 0, Metadata(deleted = false)))
                }
                // The connector is read again after the suspending lookup. If disconnect() cleared
                // it in between, the ?: branch reports NoConnection.
                hereConnector?.replaceLocation(location.copy(tags = tags))?.let { result ->
                    (when (result) {
                        is Success -> {
                            // Every outcome of a save registers a positive or negative impression
                            // with UserFeedbackManager, including the no-connection cases.
                            UserFeedbackManager.registerPositiveImpression()
                            L.logVerbose { "location updated and saved: $destination" }
                            Success(result.result.toPoiSyncDestination())
                        }

                        is Failure -> {
                            UserFeedbackManager.registerNegativeImpression()
                            L.errorSdkError(result.error) {
                                "update and save location failed"
                            }
                            Failure(result.error)
                        }
                    })
                } ?: run {
                    UserFeedbackManager.registerNegativeImpression()
                    Failure(PoiSyncConnectorError.NoConnection())
                }
            }

            is Failure -> {
                // Creates the location from the same toLocation(type) conversion that produced the
                // lookup id.
                hereConnector?.createLocation(
                    destination.toLocation(type)
                )?.let { result ->
                    (when (result) {
                        is Success -> {
                            UserFeedbackManager.registerPositiveImpression()
                            L.logVerbose { "location saved: $destination" }
                            Success(result.result.toPoiSyncDestination())
                        }

                        is Failure -> {
                            UserFeedbackManager.registerNegativeImpression()
                            L.errorSdkError(result.error) {
                                "save location failed"
                            }
                            Failure(result.error)
                        }
                    })
                } ?: run {
                    UserFeedbackManager.registerNegativeImpression()
                    Failure(PoiSyncConnectorError.NoConnection())
                }
            }

            null -> {
                UserFeedbackManager.registerNegativeImpression()
                Failure(PoiSyncConnectorError.NoConnection())
            }
        }
    }

    suspend fun deleteLocation(destination: Destination, type: Tag.Type): Result<Boolean, SDKError> {
        val connector = hereConnector
            ?: return Failure(PoiSyncConnectorError.NoConnection())
        // Only a PoiSyncDestination holds the HERE location whose tags can be edited here.
        if (destination !is PoiSyncDestination) return Failure(
            PoiSyncConnectorError.NotSupported("Wrong destination type")
        )
        // Only the first tag of the given type is removed. If there is none, remove(null) leaves
        // the list unchanged and the location is replaced with its tags as they were.
        val tag: Tag? = destination.location.tags.firstOrNull { tag -> tag.type == type }
        val tags = destination.location.tags.toMutableList().also { tags -> tags.remove(tag) }
        // A location without any remaining tag is marked as deleted
        val location = destination.location.copy(
            tags = tags,
            metadata = Metadata(deleted = tags.isEmpty())
        )
        // Success is always reported as true. Unlike saveLocation, a failure here is neither
        // logged nor counted as a feedback impression.
        return when (val result = connector.replaceLocation(location)) {
            is Success -> Success(true)
            is Failure -> Failure(result.error)
        }
    }

    private fun setupHereConnector(): Here.Connector {
        val backendConfiguration = coreConnectors.backendConfiguration
        // Credentials and the user-data base URI come from the backend configuration; destination
        // sync does no routing, so the routing URI is left empty.
        return Here.Connector(
            appId = backendConfiguration.hereBentleyAppId,
            appCode = backendConfiguration.hereBentleyAppCode,
            httpClient = coreConnectors.httpClient,
            userDataBaseURL = backendConfiguration.destinationSyncUrl,
            routingBaseUrl = Uri.EMPTY,
            accessTokenProvider = object : Here.Connector.AccessTokenProvider {
                // Each token request runs configureEnvironment on the MBB connector, suspends
                // through awaitResult until its completion callback fires, and returns the
                // accessToken field of that result, or null when it failed.
                override suspend fun fetchAccessToken(): String? {
                    return when (val result = awaitResult { completion ->
                        coreConnectors.mbbConnector.configureEnvironment(completion)
                    }) {
                        is Success -> {
                            L.logVerbose { "Access token received" }
                            result.result.accessToken.token
                        }
                        is Failure -> {
                            L.errorSdkError(result.error) { "Error loading access token" }
                            null
                        }
                    }
                }
            }
        )
    }
}

/**
 * Converts this [Destination] into a [Location] tagged with the given [type].
 *
 * @return The Location converted from this Destination
 */
fun Destination.toLocation(type: Tag.Type): Location =
    when (this) {
        is GoogleDestination -> googleDestinationToLocation(this, type)
        is PoiSyncDestination -> location
        is OtherDestination -> otherDestinationToLocation(this, type)
    }

/**
 * Convenience method for converting our [GoogleDestination] model to the HERE connector's [Location] format
 */
private fun googleDestinationToLocation(destination: GoogleDestination, type: Tag.Type): Location {
    destination.run {
        val name = destination.name
        // Every getter read here on a `GoogleDestination` goes through its lazy place lookup, so
        // building the `Location` can trigger that lookup.
        val coordinates = Coordinate(latitude, longitude)
        val address = Address(
            title,
            countryCode = country,
            city = city,
            postalCode = postalCode,
            houseNumber = streetName,
            label = destination.address
        )
        // Each built `Location` carries exactly one tag, of the type passed in by the caller.
        val tags = listOf(Tag(type, null, 0, 0, Metadata(false)))
        // The extra values are kept as a JSON object with the string keys "0", "1", "4" and "5",
        // then serialised, because `userData` maps strings to strings.
        val externalData = JSONObject().apply {
            put("0", destination.placeId)
            put("1", "Google")
            // With org.json, putting a null value removes the key, so a destination without a
            // phone number has no "4" entry.
            put("4", destination.phoneNumber)
            put("5", "true")
        }.toString()
        val customUserData = mapOf("_EXTERNAL_DATA" to externalData)
        // The `Location` name is `destination.name`, while `title` is passed as the first
        // `Address` argument.
        return Location(name, coordinates, address, tags = tags, userData = customUserData)
    }
}

/**
 * Convenience method for converting our [OtherDestination] model to the HERE connector's [Location] format
 */
private fun otherDestinationToLocation(destination: OtherDestination, type: Tag.Type): Location {
    destination.run {
        val name = destination.name
        val coordinates = Coordinate(latitude, longitude)
        val address = Address(
            title,
            countryCode = country,
            city = city,
            postalCode = postalCode,
            houseNumber = streetName,
            label = destination.address
        )
        val tags = listOf(Tag(type, null, 0, 0, Metadata(false)))
        // No `userData` is attached here, so `toPoiSyncDestination` skips its external-data step
        // for these locations.
        return Location(name, coordinates, address, tags = tags)
    }
}

/**
 * Builds a [PoiSyncDestination] from this [Location], reading the extra values stored in its external data.
 */
fun Location.toPoiSyncDestination(): PoiSyncDestination {
    // The name is the first non-null value in this chain, and it falls back to an empty string
    // only when all of them are null. For example, with no `customTitle`, a null address title and
    // the label "12 High St", the name becomes "12 High St". An empty but non-null title would
    // still win.
    val name: String = customTitle
        ?: address?.title
        ?: address?.label
        ?: address?.street
        ?: address?.city
        ?: address?.countryCode
        ?: ""
    val latitude = coordinate.latitude
    val longitude = coordinate.longitude
    val streetAddress = address?.street
    val postalCode = address?.postalCode
    val postalArea = address?.city
    val countryCode = address?.countryCode
    val address = this.address?.label

    // Keeping `location = this` lets `toLocation` return this exact `Location` again, so a round
    // trip loses nothing.
    val destination = PoiSyncDestination(
        uniqueId = id,
        title = name,
        latitude = latitude,
        longitude = longitude,
        streetName = streetAddress,
        postalCode = postalCode,
        city = postalArea,
        country = countryCode,
        formattedAddress = address,
        location = this
    )

    val externalData = userData?.get("_EXTERNAL_DATA") as? String
    // When the key is missing or its value is empty, parsing is skipped and `poiType` and
    // `isAvailable` are left as constructed.
    if (!externalData.isNullOrEmpty()) {
        try {
            JSONObject(externalData).run {
                destination.poiType = optStringOrNull("0")
                // This is true only when key "1" equals "Google", ignoring case. If the key is
                // absent, the null-safe `equals` yields false.
                destination.available =
                    optStringOrNull("1").equals(
                        "Google",
                        ignoreCase = true
                    )
            }
        } catch (e: JSONException) {
            // Malformed JSON fails in the `JSONObject` constructor before either field is set, so
            // the destination is still returned with its base fields only.
            L.logError(e) { "failed to parse externalData" }
        }
    }
    return destination
}
