/*
 * Maps errors from the connector, HTTP client, identity kit and image cache libraries into
 * TechnicalError. Each mapper is a when expression with no else branch, so a new error subtype in
 * a library stops compilation until a branch is added. Some mappers chain into others:
 * identity-kit HTTP errors go through httpErrorToTechnicalError, and image loading failures go
 * through throwableToTechnicalError.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.technical

import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.getHttpResponseStatusCode
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.imagecache.ImageClient
import technology.cariad.cat.utility.error.underlyingContextualizedError
import uk.co.obtenix.mybentley.errorhandling.toTechnicalError

/**
 * The description names only the runtime class of vehicleTrackingError. The error's own detail
 * reaches the text through the Wrapped constructor, which maps that error again and appends the
 * resulting description.
 */
internal fun BentleyError.VehicleTracking.vehicleTrackingErrorToTechnicalError(): TechnicalError =
    TechnicalError.Wrapped(
        technicalDescription = "VTS ${error.javaClass.simpleName} error",
        underlyingError = error,
    )

/**
 * The result is nullable only because of the Http branch, so callers get null for HTTP errors and
 * must handle that case themselves.
 */
internal fun BentleyError.bentleyErrorToTechnicalError(): TechnicalError? =
    when (this) {
        // HTTP errors get no technical error here
        is BentleyError.Http -> null
        is BentleyError.VehicleTracking -> this.vehicleTrackingErrorToTechnicalError()
        is BentleyError.MicroServiceBaseURLMissing -> TechnicalError.Specific("MicroServiceBaseURL missing ${this.microservice.rawValue}")
    }

/**
 * The Wrapped branches pass the HttpError itself as underlyingError. The final text is the given
 * label, then ", underlying: ", then whatever toTechnicalError makes of that same error. The
 * Specific branches build the whole text here; InvalidResponse, for example, reads the status code
 * and reason from the error's context.
 */
internal fun HttpError.httpErrorToTechnicalError(): TechnicalError =
    when (this) {
        is HttpError.ResponseDeserialization ->
            TechnicalError.Wrapped(
                technicalDescription = "Deserialization",
                underlyingError = this,
            )
        is HttpError.UnrecognizedResponse -> TechnicalError.Specific("Unrecognized response: ${this.httpResponse.status.statusCode}")
        is HttpError.Authorization ->
            TechnicalError.Wrapped(
                technicalDescription = "Authorization error",
                underlyingError = this,
            )
        is HttpError.Execution -> TechnicalError.Specific("Execution")
        is HttpError.InvalidResponse -> TechnicalError.Specific("Invalid response (statusCode: ${this.context.getHttpResponseStatusCode()} - ${this.reason})")
        is HttpError.Network ->
            TechnicalError.Wrapped(
                technicalDescription = "Network",
                underlyingError = this,
            )
        is HttpError.RequestSerialization ->
            TechnicalError.Wrapped(
                technicalDescription = "Network error",
                underlyingError = this,
            )
        is HttpError.UnexpectedAuthorization -> TechnicalError.Specific("Unexpected authorization")
        is HttpError.InvalidJsonWebTokenFormat -> TechnicalError.Specific("Invalid WebToken format: ${this.reason}")
    }

/**
 * LoginRequired and Http are the only branches that defer to another mapper. Every other case gets
 * a fixed label, and some append the underlying contextualized error.
 */
internal fun IdentityKit.Error.identityKitErrorToTechnicalError(): TechnicalError =
    when (this) {
        is IdentityKit.Error.AuthorizationError -> TechnicalError.Specific("AuthorizationError")

        is IdentityKit.Error.ExpiredToken -> TechnicalError.Specific("Token expired")
        is IdentityKit.Error.MissingBaseURL -> TechnicalError.Specific("IDK missing base url ${this.underlyingContextualizedError}")
        is IdentityKit.Error.NoTokenAvailable -> TechnicalError.Specific("No token available")
        // These three cases have no is because they are single objects, matched by equality rather
        // than by type.
        IdentityKit.Error.MissingState -> TechnicalError.Specific("IDK MissingState ${this.underlyingContextualizedError}")
        IdentityKit.Error.MissingUserEmailAddress -> TechnicalError.Specific("IDK MissingUserEmailAddress ${this.underlyingContextualizedError}")
        IdentityKit.Error.SystemTimeChanged -> TechnicalError.Specific("IDK SystemTimeChanged ${this.underlyingContextualizedError}")

        is IdentityKit.Error.LoginRequired -> this.toTechnicalError()

        is IdentityKit.Error.Http -> this.httpError.httpErrorToTechnicalError()
        is IdentityKit.Error.InvalidRedirectURL -> TechnicalError.Specific("Invalid redirect uri")
        is IdentityKit.Error.Keychain ->
            TechnicalError.Wrapped(
                technicalDescription = "Keychain",
                underlyingError = this,
            )
        is IdentityKit.Error.LoadingCancelled -> TechnicalError.Specific("IDK loading cancelled ${this.underlyingContextualizedError}")
        is IdentityKit.Error.PlayIntegrity -> TechnicalError.Specific("IDK PlayIntegrity ${this.underlyingContextualizedError}")
    }

/**
 * LoadingFailed reuses the throwable mapper, so a cause type that mapper does not list yields
 * TechnicalError.Unknown.
 */
internal fun ImageClient.Error.imageClientErrorToTechnicalError(): TechnicalError =
    when (this) {
        is ImageClient.Error.ImageNotFound -> TechnicalError.Specific("Image not found")
        is ImageClient.Error.ImageCouldNotBeCreated -> TechnicalError.Specific("Image not a Bitmap")
        is ImageClient.Error.LoadingFailed -> error.throwableToTechnicalError()
    }
