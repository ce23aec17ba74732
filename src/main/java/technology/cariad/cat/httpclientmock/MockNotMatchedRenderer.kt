/*
 * Builds the reply WireMock sends when no stub matches a request: a 501 response whose body is
 * either a note that no stubs exist or a plain-text diff against the closest near miss, so a
 * missing or mistyped stub shows up in the response itself.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.client.ResponseDefinitionBuilder
import com.github.tomakehurst.wiremock.core.Admin
import com.github.tomakehurst.wiremock.http.Request
import com.github.tomakehurst.wiremock.http.ResponseDefinition
import com.github.tomakehurst.wiremock.matching.RequestMatcherExtension
import com.github.tomakehurst.wiremock.verification.LoggedRequest
import com.github.tomakehurst.wiremock.verification.NearMiss
import com.github.tomakehurst.wiremock.verification.diff.PlainTextDiffRenderer
import com.github.tomakehurst.wiremock.verification.notmatched.NotMatchedRenderer
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header

/**
 * Helps customise the output from Wiremock if it was unsure what to reply.
 */
internal class MockNotMatchedRenderer : NotMatchedRenderer() {

    override fun render(admin: Admin, request: Request): ResponseDefinition {
        // Takes the original request when WireMock holds one and otherwise the request as given.
        val loggedRequest = LoggedRequest.createFrom(request.originalRequest.or(request))

        val nearMisses = admin.findTopNearMissesFor(loggedRequest).nearMisses

        // Passing the registered matcher extensions lets custom matchers take part in the rendered
        // diff.
        val renderer = PlainTextDiffRenderer(admin.options.extensionsOfType(RequestMatcherExtension::class.java))

        val body =
            if (nearMisses.isEmpty()) {
                "No response could be served as there are no stub mappings in this WireMock instance."
            } else {
                // Only the first near miss is rendered, even when several are found.
                renderer.render((nearMisses[0] as NearMiss).diff)
            }

        return ResponseDefinitionBuilder.responseDefinition()
            .withStatus(501)
            .withHeader(Header.contentType.rawValue, ContentType.applicationJson.rawValue)
            .withBody(body)
            .build()
    }
}
