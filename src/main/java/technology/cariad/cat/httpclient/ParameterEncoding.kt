/*
 * Where an HttpRequest's parameters go: appended to the URL as a query string, or sent as an
 * application/x-www-form-urlencoded body.
 */
package technology.cariad.cat.httpclient

enum class ParameterEncoding {
    URL,
    URL_FORM
}
