/*
 * Derives the final request URI and a standalone query string from an HttpRequest, and converts
 * string maps into parameter lists.
 */
@file:JvmName("HttpRequestKt")

package technology.cariad.cat.httpclient

import android.net.Uri

val HttpRequest.url: Uri
    get() {
        val uriBuilder = baseUrl.buildUpon()

        endpoint?.takeIf { it.isNotBlank() }?.let { endpoint ->
            if (endpoint.startsWith("/")) {
                uriBuilder.appendEncodedPath(endpoint.substring(1))
            } else {
                uriBuilder.appendEncodedPath(endpoint)
            }
        }

        if (parameterEncoding == ParameterEncoding.URL) {
            parameters?.forEach { parameter ->
                uriBuilder.appendQueryParameter(parameter.field, parameter.value)
            }
        }

        return uriBuilder.build()
    }

/**
 * Always starts with "?", even with no parameters, and ignores parameterEncoding. Fields and
 * values are Uri-encoded, a null value emits the bare field, and "&" separates entries. Example:
 * a=1 and b=null give ?a=1&b.
 */
val HttpRequest.queryString: String
    get() {
        val queryStringBuilder = StringBuilder("?")

        parameters?.let { parameters ->
            parameters.forEachIndexed { index, parameter ->
                queryStringBuilder
                    .append(Uri.encode(parameter.field))
                    .apply {
                        parameter.value?.let { parameterValue ->
                            queryStringBuilder
                                .append("=")
                                .append(Uri.encode(parameterValue))
                        }
                    }
                    .apply {
                        if (index + 1 < parameters.size) {
                            queryStringBuilder.append("&")
                        }
                    }
            }
        }

        return queryStringBuilder.toString()
    }

/**
 * Convert a Map<String, String> to a List<Parameter>
 */
fun Map<String, String>.toParameters(): MutableList<Parameter> {
    return this.map { (field, value) ->
        Parameter(field, value)
    }
        .toMutableList()
}
