/*
 * Serves HttpRequests from WireMock stub mappings held in app assets, in-process, instead of over
 * the network. sendRequest wraps each request in WiremockRequest and hands it to a
 * StubRequestHandler. That handler is built together with its WireMockApp on first use and cached
 * in two fields; shutdown clears both, so the next request rebuilds them. A matched stub becomes a
 * successful HttpResponse, while an unmatched request goes to the optional fallback RequestManager
 * or, without one, gets an empty not-modified response. Instances come from the Builder, and
 * requests and responses are logged as curl commands and formatted text.
 */
package technology.cariad.cat.httpclientmock

import android.content.Context
import android.net.Uri
import com.github.tomakehurst.wiremock.common.LocalNotifier
import com.github.tomakehurst.wiremock.core.Container
import com.github.tomakehurst.wiremock.core.WireMockApp
import com.github.tomakehurst.wiremock.http.StubRequestHandler
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.slf4j.impl.StaticLoggerBinder
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.httpclient.url
import technology.cariad.cat.logger.L
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.utility.result.Success

/**
 * A mock request manager backed by Wiremock.
 */
class WiremockRequestManager internal constructor(
    private val appContext: Context,
    private val wireMockAssetsFolderPath: String,
    private val fallBackRequestManager: RequestManager?,
    private val enableLogging: Boolean,
    private val enableTemplates: Boolean,
    private val delayInMillis: Long,
    private val isCachingEnabled: Boolean,
    private val areCookiesEnabled: Boolean
) : RequestManager {

    init {
        // This makes sure the Wiremock system doesn't log anything, because we have our own inbuilt logging mechanism
        StaticLoggerBinder.getSingleton().setLoggingEnabled(false)
    }

    override fun start() {
        // No action here. The WireMockApp is created lazily on first use.
    }

    private var wireMockApp: WireMockApp? = null
    private var store: StoreHelper? = null
    private var stubRequestHandler: StubRequestHandler? = null

    override fun shutdown() {
        // The handler is dropped before the server is stopped; with both fields null, a later
        // sendRequest or scenario call creates a fresh app with the same constructor settings.
        stubRequestHandler = null
        wireMockApp?.shutdownServer()
        wireMockApp = null
    }

    override fun sendRequest(
        httpRequest: HttpRequest,
        resultHandler: (HttpResult<HttpResponse>) -> Unit
    ) {
        logRequest(httpRequest)

        val wiremockRequest = WiremockRequest(httpRequest)
        // The handler calls back with WireMock's response, and wasConfigured() is false when no
        // stub mapping matched the request.
        getOrCreateStubRequestHandler().handle(wiremockRequest) { _, response ->
            if (response.wasConfigured()) {
                val httpResponse = HttpResponse(
                    url = Uri.parse(wiremockRequest.absoluteUrl),
                    status = HttpStatus(response.status),
                    headers = response.headers?.all()?.associate {
                        Header(it.key()) to it.firstValue()
                    } ?: mapOf(),
                    data = response.body
                )

                logResponse(httpRequest, httpResponse)

                resultHandler(Success<HttpResponse, HttpError>(httpResponse))

            } else {
                // We delegate to the fallback request manager
                val fallBackRequestManager = fallBackRequestManager

                if (fallBackRequestManager != null) {
                    // The fallback's result, success or failure, is passed through unchanged, and
                    // the return skips the not-modified answer below.
                    fallBackRequestManager.sendRequest(httpRequest) { result ->
                        resultHandler(result)
                    }
                    return@handle
                }

                // If the fall back isn't present, we return a not modified
                resultHandler(
                    Success<HttpResponse, HttpError>(
                        HttpResponse(
                            url = httpRequest.url,
                            data = null,
                            headers = mapOf(),
                            status = HttpStatus.notModified
                        )
                    )
                )
            }
        }
    }

    /**
     * Collects settings before build(). Only delay, fallback and cookies have setters here, so
     * logging, caching and templates keep their initial values of false, false and true.
     */
    internal class Builder(
        private val context: Context,
        private val scenarioFile: String
    ) {
        private var fallBackRequestManager: RequestManager? = null
            private set
        private var enableLogging: Boolean = false
            private set
        private var delayInMillis: Long = 0.toLong()
            private set
        private var isCachingEnabled: Boolean = false
            private set
        private var areCookiesEnabled: Boolean = false
            private set
        private var enableTemplates: Boolean = true
            private set

        fun build(): WiremockRequestManager {
            return WiremockRequestManager(
                context,
                scenarioFile,
                fallBackRequestManager,
                enableLogging,
                enableTemplates,
                delayInMillis,
                isCachingEnabled,
                areCookiesEnabled
            )
        }

        fun setDelay(delayAmount: Long, delayTimeUnit: TimeUnit): Builder {
            // Stored in milliseconds, so setDelay(2, TimeUnit.SECONDS) stores 2000.
            delayInMillis = delayTimeUnit.toMillis(delayAmount)
            return this
        }

        fun setFallBackRequestManager(fallbackRequestManager: RequestManager?): Builder {
            this.fallBackRequestManager = fallbackRequestManager
            return this
        }

        fun setCookiesEnabled(cookiesEnabled: Boolean): Builder {
            this.areCookiesEnabled = cookiesEnabled
            return this
        }
    }

    private fun createWireMockApp(
        context: Context,
        wireMockAssetsFolderPath: String,
        enableLogging: Boolean,
        enableTemplates: Boolean
    ): com.github.tomakehurst.wiremock.core.WireMockApp {
        // Points the current thread's context class loader at this library's class loader before
        // WireMock is constructed, so lookups made through that loader resolve against this
        // library's classes.
        Thread.currentThread().contextClassLoader = this::class.java.classLoader
        return WireMockApp(
            WireMockConfiguration(context, wireMockAssetsFolderPath, enableLogging, enableTemplates).also { store = it.store },
            container
        )
    }

    /**
     * Property initializers run during construction, so this is set before any lazy call to
     * createWireMockApp can read it, even though it is declared after that method.
     */
    private val container = WiremockContainer()

    /**
     * Minimal Container for WireMockApp: it reports port -1 and ignores shutdown, because the app
     * is stopped through shutdownServer in this class's shutdown.
     */
    inner class WiremockContainer : Container {
        override fun port(): Int {
            return -1
        }

        override fun shutdown() {
            // No action needed here. We shutdown the local pseudo-server when we need to.
        }
    }

    private fun getOrCreateWireMockApp(): WireMockApp {
        return wireMockApp ?: createWireMockApp(
            context = appContext,
            wireMockAssetsFolderPath = wireMockAssetsFolderPath,
            enableLogging = enableLogging,
            enableTemplates = enableTemplates
        ).also {
            // Apply the configured backend delay to all responses
            val backendDelay = delayInMillis
            // A zero or negative delay leaves WireMock's global settings untouched. Otherwise, a
            // copy of the settings gets the fixed delay and replaces the original, so 1500 makes
            // each stubbed response wait 1500 ms.
            if (backendDelay > 0) {
                val globalSettingsHolder = it.globalSettingsHolder
                val copy = globalSettingsHolder.get().copy()
                copy.fixedDelay(backendDelay.toInt())
                globalSettingsHolder.replaceWith(copy.build())

                if (enableLogging) {
                    LocalNotifier.set(LNotifier())
                }
            }

            // The app is cached only here, after the delay is applied, so later calls reuse the
            // same configured instance.
            this.wireMockApp = it
        }
    }

    private fun getOrCreateStubRequestHandler(): StubRequestHandler {
        // Reuses the cached handler; on the first call, the app is also built if it does not exist
        // yet.
        return stubRequestHandler ?: getOrCreateWireMockApp().buildStubRequestHandler().also {
            stubRequestHandler = it
        }
    }

    fun setScenarioState(scenario: MockScenario, newState: String) {
        // Creates the app if needed, so setting a scenario state before any request still builds
        // and configures WireMock first. A state set from outside starts the mock's data anew:
        // what earlier requests wrote (the templates' store) is forgotten.
        getOrCreateWireMockApp().setScenarioState(scenario.name, newState)
        store?.forget()
    }

    fun getScenarios(): List<MockScenario>? {
        // Null when WireMock reports no scenario collection; otherwise each entry is wrapped in
        // MockScenario.
        return getOrCreateWireMockApp().allScenarios
            ?.scenarios?.map {
                MockScenario(it)
            }
    }

    private fun logRequest(request: HttpRequest) {
        L.logDebug(
            moduleName = moduleName,
            containsSensitiveInformation = request.containsSensitiveContent,
            message = {
                "Request UUID ${request.uuid}${System.lineSeparator()}${request.toCurlCommand()}"
            }
        )
    }

    private fun logResponse(request: HttpRequest, response: HttpResponse) {
        L.logDebug(
            moduleName = moduleName,
            containsSensitiveInformation = request.containsSensitiveContent,
            message = {
                "Response for UUID ${request.uuid}\n${response.format(request)}"
            }
        )
    }

    private fun HttpRequest.toCurlCommand(): String {
        // Headers in this list are left out of the printed command.
        val ignoredHeaders = listOf(Header.contentTransferEncoding)

        val components = mutableListOf("curl -X ${method.rawValue} '$url'")

        components.add("-i -L --compressed")

        headers.forEach { (key, value) ->
            if (!ignoredHeaders.contains(key)) {
                components.add("-H '${key.rawValue}: $value'")
            }
        }

        if (parameterEncoding == ParameterEncoding.URL_FORM) {
            // Blank parts are dropped before joining, so field a with an empty value prints as a,
            // and a=1 with b=2 prints as a=1&b=2. Single quotes become '\'' so the argument stays
            // inside shell quotes.
            components.add("-d '${parameters.orEmpty().map { listOf(it.field, it.value).filter { !it.isNullOrBlank() }.joinToString("=") }.joinToString("&") { it.replace("'", "'\\''") }}'")
        } else {
            body?.let { body ->
                val charset = body.charset
                val bodyAsString = if (charset != null) {
                    // Charset names are uppercased with Locale.US so the lookup does not depend on
                    // the device locale; a body without a charset is decoded as UTF-8.
                    String(body.bytes, Charset.forName(charset.rawValue.uppercase(Locale.US)))
                } else {
                    String(body.bytes, Charsets.UTF_8)
                }
                components.add("-d '${bodyAsString.replace("'", "'\\''")}'")
            }
        }

        // Each component ends with a backslash continuation and the next one starts on a new line
        // with a tab, so the command can be pasted into a shell.
        return components.joinToString(" \\${System.lineSeparator()}\t")
    }

    private fun HttpResponse.format(request: HttpRequest): String {
        val components = mutableListOf("${status.statusCode} - ${request.method.rawValue} ${request.url}")

        headers.forEach { (key, value) ->
            components.add("${key.rawValue}: $value")
        }

        data?.let { dataBytes ->
            val data = dataBytes
            val contentType = headers[Header.contentType]

            components.add("")

            // The body is printed only when no content type value is found or when the value
            // contains json, text, plain or utf-8 in any case; other content is summarized as No
            // readable body.
            val isContentSupported = contentType == null || listOf("json", "text", "plain", "utf-8").any { contentType.contains(it, ignoreCase = true) }

            if (isContentSupported) {
                val dataAsString = String(data)

                // Lines are trimmed and joined with nothing between them, which collapses
                // pretty-printed JSON onto one line.
                components.add(dataAsString.split(System.lineSeparator()).joinToString("") { it.trim() })
            } else {
                components.add("No readable body")
            }
        } ?: run {
            components.add("No body")
        }

        return components.joinToString(System.lineSeparator())
    }

}
