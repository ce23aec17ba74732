/*
 * Wraps a repository that fetches vehicle capabilities over HTTP and exposes it through Connector.
 * Connector.loadCapabilities passes the VIN straight to the repository and returns its Success or
 * Failure unchanged. capabilitiesProvider turns that call into a suspend function value that
 * re-wraps each result so its failure type is widened to SDKError. Failures are of the sealed type
 * Error, whose only case is Http carrying a ContextualizedErrorContext. A Connector holds no state
 * beyond the repository, which is built once from the given client and base URL.
 */
package technology.cariad.cat.capabilitiesfinder

import io.ktor.client.HttpClient
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.capabilitiesfinder.ktor.CapabilitiesFinderRepositoryKtorImpl
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * CAT module that communicates with the capability-finder HTTP service to obtain details of the
 * capabilities of connected vehicles.
 */
internal class CapabilitiesFinder {

    /** Connector for the capabilities finder service. */
    class Connector(
        httpClient: HttpClient,
        baseUrl: String
    ) {
        /**
         * Built once per Connector. The base URL is joined to the request path without a
         * separator, so it must end with a slash.
         */
        internal val repository: CapabilitiesFinderRepository =
            CapabilitiesFinderRepositoryKtorImpl(httpClient, baseUrl)

        /**
         * Obtain the capabilities for a vehicle.
         *
         * @param vin The vehicle's Vehicle Identification Number (VIN).
         *
         * @return The vehicle's capabilities for all known services.
         */
        suspend fun loadCapabilities(
            vin: String?
        ): Result<VehicleCapabilities, Error> = repository.loadCapabilities(vin)

        /** Provides [loadCapabilities] as a function whose failures are reported as [SDKError]. */
        fun capabilitiesProvider(): (suspend (vin: String) -> Result<VehicleCapabilities, SDKError>) = {
            when (val result = loadCapabilities(it)) {
                is Success -> Success(result.result)
                is Failure -> Failure(result.error)
            }
        }

        /** Errors that can occur when using [Connector]. */
        sealed class Error(
            override val context: ContextualizedErrorContext
        ) : ContextualizedError, ConnectorError {

            /** An unknown HTTP error occurred. */
            class Http(context: ContextualizedErrorContext) : Error(context)
        }
    }
}
