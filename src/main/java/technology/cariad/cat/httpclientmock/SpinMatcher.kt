/*
 * The mappings' S-PIN check, a request matcher ("customMatcher": {"name": "spin", "parameters":
 * {"store": document}}): it matches a request whose JSON body carries the hash that the app
 * computes (MBBSecureHashUtil) from the S-PIN kept in the store's document (its member securityPin)
 * and the challenge sent beside the hash. Any other hash, none, or a body that is not JSON does not
 * match; WireMock asks the matcher about every request it tries the mapping for. A template cannot
 * choose the status, so a mapping with the matcher accepts the S-PIN and one of lower priority
 * refuses it.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.extension.Parameters
import com.github.tomakehurst.wiremock.http.Request
import com.github.tomakehurst.wiremock.matching.MatchResult
import com.github.tomakehurst.wiremock.matching.RequestMatcherExtension
import com.jayway.jsonpath.JsonPath
import technology.cariad.cat.mbb.rolesandrights.MBBSecureHashUtil

internal class SpinMatcher(private val store: StoreHelper) : RequestMatcherExtension() {

    override fun getName() = "spin"

    override fun match(request: Request, parameters: Parameters): MatchResult = MatchResult.of(runCatching {
        val body = JsonPath.parse(request.bodyAsString)
        val spin = JsonPath.read<String>(store.read(parameters.getString("store")), "$.securityPin")
        body.read<List<String>>("$..securityPinHash").single() ==
            MBBSecureHashUtil.hashConcatenated(spin, body.read<List<String>>("$..challenge").single())
    }.getOrDefault(false))
}
