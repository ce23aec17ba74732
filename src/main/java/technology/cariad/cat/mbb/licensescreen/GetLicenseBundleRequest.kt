/*
 * Fetches a vehicle's license bundles through the MBB request framework: the overrides give the
 * base request its endpoint template, service and operation ids and the MAL base URI, and
 * buildRequest and parseResponse turn these into a GET request and a
 * LicenseScreenInformationReport.
 */
package technology.cariad.cat.mbb.licensescreen

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

internal class GetLicenseBundleRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
): RequestWithServiceIdAndOperationId<LicenseScreenInformationReport>(mbbConnector, operationList) {
    override val endpoint get() = MBBEndpoint("cms/licenseScreen/v1/vehicles/{vin}/")
    override val serviceId get() = ServiceId.appLicense
    override val operationId get() = OperationId.getLicenses
    override val baseUri: Uri get() = connector.malBaseUrl
    /**
     * Appends the "bundles" path segment to the endpoint and sends the locale as language_country,
     * so a locale with language "de" and country "AT" gives lan=de_AT.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("bundles")).setAuthorizationHeaders(authorizationHeaders)
            .addNonNullParameter("lan", "${connector.locale.language}_${connector.locale.country}")
            .build()

    override fun parseResponse(httpResponse: HttpResponse) = LicenseScreenInformationReport(httpResponse.jsonObject)
}
