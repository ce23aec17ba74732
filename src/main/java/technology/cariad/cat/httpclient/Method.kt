/*
 * Names an HTTP request method by its raw token, with shared instances for the standard methods.
 * As a data class it compares by rawValue, which is case-sensitive: Method("get") does not equal
 * Method.get.
 */
package technology.cariad.cat.httpclient

data class Method(
    val rawValue: String
) {
    companion object {
        val get = Method(
            rawValue = "GET"
        )

        val post = Method(
            rawValue = "POST"
        )

        val put = Method(
            rawValue = "PUT"
        )

        val delete = Method(
            rawValue = "DELETE"
        )

        val head = Method(
            rawValue = "HEAD"
        )

        val patch = Method(
            rawValue = "PATCH"
        )

        val options = Method(
            rawValue = "OPTIONS"
        )

        val connect = Method(
            rawValue = "CONNECT"
        )

        val trace = Method(
            rawValue = "TRACE"
        )
    }
}
