/*
 * Builds the asset file name under which a mocked response for an HTTP request is looked up, from
 * the request's method, its URL and, for URL-encoded parameters, its query string.
 */
package technology.cariad.cat.httpclient.requestmanager.mock

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.url
import java.util.Locale

/**
 * Contains code to convert requests into filenames
 */
internal abstract class MockAssetsFileRequestHandler {

    companion object {

        /**
         * Converts a HTTPRequest into an HTTP asset mock file name.
         */
        fun buildAssetFileName(httpRequest: HttpRequest, customUrl: String?): String {
            // A non-blank custom URL replaces the base URL and endpoint entirely; otherwise the
            // endpoint is appended to the base URL when it is not blank.
            var url =
                if (customUrl.isNullOrBlank()) {
                    val endpoint = httpRequest.endpoint
                    if (endpoint.isNullOrBlank()) {
                        httpRequest.baseUrl.toString()
                    } else {
                        Uri.withAppendedPath(httpRequest.baseUrl, endpoint)
                            .toString()
                    }
                } else {
                    customUrl
                }

            // Only one trailing slash is removed, so ".../users/" and ".../users" give the same
            // name.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length - 1)
            }

            // Parameters sent any other way than in the URL leave the file name unchanged.
            val queryXXX =
                if (httpRequest.parameters == null || httpRequest.parameterEncoding != ParameterEncoding.URL) {
                    null
                } else {
                    "?" + httpRequest.url.encodedQuery
                }

            return httpRequest.method.rawValue.lowercase(Locale.US) +
                    "_" +
                    url.replace("https://", "")
                        .replace("http://", "")
                        .replace("/", "_") + (queryXXX ?: "")
        }
    }
}
