/*
 * Wraps a caller's request configuration so that every connected-vehicle request also gets the
 * accepted status codes and a unique request id based on the device id.
 */
package technology.cariad.cat.connectedvehicle.ktor

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpStatusCode
import technology.cariad.cat.ktor.request.setAcceptedHttpStatusCodes
import technology.cariad.cat.ktor.request.setUniqueRequestIdentifier

class ConnectedVehicleRequestBlock(
    private val block: HttpRequestBuilder.() -> Unit,
    private val options: Set<HttpStatusCode>,
    private val deviceId: String,
) : (HttpRequestBuilder) -> Unit {

    internal fun HttpRequestBuilder.applyRequestConfig() {
        // The caller's configuration is applied first, then the shared request settings.
        this@ConnectedVehicleRequestBlock.block(this)
        this.setAcceptedHttpStatusCodes(options)
        setUniqueRequestIdentifier(value = deviceId)
    }

    /**
     * As a function type, this object can be passed wherever a plain request-builder lambda is
     * expected.
     */
    override fun invoke(request: HttpRequestBuilder) {
        request.applyRequestConfig()
    }
}
