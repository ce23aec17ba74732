/*
 * Certificate pins for OkHttp: each host maps to the pins ("sha256/...") that its certificate
 * chain must match.
 */
package technology.cariad.cat.httpclient.okhttp

data class PinningConfiguration(
    val hosts: Map<String, List<String>>? = null
)
