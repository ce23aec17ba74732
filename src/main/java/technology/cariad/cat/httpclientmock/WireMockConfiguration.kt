/*
 * Supplies WireMock's server options for running the mock on the device. Stubs and response files
 * come from an assets folder, with mappings read from its "mappings" subfolder. The server binds
 * to localhost on a port picked at start. HTTPS, proxying, admin authentication and the request
 * journal are off. Logging and response templating are switched by the constructor flags; members
 * that the file does not set keep WireMock's defaults. The templates have a store helper that keeps
 * what requests wrote, and the mappings a request matcher that checks an S-PIN's hash against the
 * S-PIN that the store keeps.
 */
package technology.cariad.cat.httpclientmock

import android.content.Context
import com.github.tomakehurst.wiremock.common.AsynchronousResponseSettings
import com.github.tomakehurst.wiremock.common.BrowserProxySettings
import com.github.tomakehurst.wiremock.common.DataTruncationSettings
import com.github.tomakehurst.wiremock.common.HttpsSettings
import com.github.tomakehurst.wiremock.common.JettySettings
import com.github.tomakehurst.wiremock.common.NetworkAddressRules
import com.github.tomakehurst.wiremock.common.Notifier
import com.github.tomakehurst.wiremock.common.ProxySettings
import com.github.tomakehurst.wiremock.core.Options
import com.github.tomakehurst.wiremock.extension.Extension
import com.github.tomakehurst.wiremock.extension.ExtensionLoader
import com.github.tomakehurst.wiremock.http.CaseInsensitiveKey
import com.github.tomakehurst.wiremock.extension.responsetemplating.ResponseTemplateTransformer
import com.github.tomakehurst.wiremock.http.trafficlistener.DoNothingWiremockNetworkTrafficListener
import com.github.tomakehurst.wiremock.jetty9.JettyHttpServerFactory
import com.github.tomakehurst.wiremock.security.NoAuthenticator
import com.github.tomakehurst.wiremock.standalone.JsonFileMappingsSource
import com.google.common.base.Optional
import com.google.common.collect.Maps

internal class WireMockConfiguration(
    private val context: Context,
    private val wireMockAssetsFolderPath: String,
    private val enableLogging: Boolean,
    enableTemplates: Boolean
) : Options {
    /**
     * Created on first use and shared by mappingsLoader and mappingsSaver, so both work on the
     * same source.
     */
    private val mappingsSource: JsonFileMappingsSource by lazy {
        JsonFileMappingsSource(filesRoot().child("mappings"))
    }
    /**
     * Filled only by init, so it stays empty when templates are disabled.
     */
    private val _extensions = mutableMapOf<String, Extension>()
    /**
     * The templates' store helper, which keeps what requests wrote until it is told to forget.
     */
    val store = StoreHelper(filesRoot().child("__files"))

    init {
        if (enableTemplates) {
            _extensions.putAll(
                ExtensionLoader.asMap(
                    listOf(
                        ResponseTemplateTransformer(false, mapOf("store" to store)),
                        SpinMatcher(store)
                    )
                )
            )
        }
    }

    override fun bindAddress(): String =
        "localhost"

    override fun browserProxyingEnabled(): Boolean =
        false

    override fun containerThreads(): Int =
        10

    override fun <T : Extension?> extensionsOfType(type: Class<T>): MutableMap<String, T> =
        Maps.filterEntries(_extensions, ExtensionLoader.valueAssignableFrom(type)) as MutableMap<String, T>

    /**
     * A new source is built on each call; it holds nothing but the asset manager and path, so the
     * instances are interchangeable.
     */
    override fun filesRoot(): AssetsFileSource =
        AssetsFileSource(context.assets, wireMockAssetsFolderPath)

    override fun getAdminAuthenticator(): NoAuthenticator =
        NoAuthenticator()

    override fun getAsynchronousResponseSettings(): AsynchronousResponseSettings =
        AsynchronousResponseSettings(false, 0)

    override fun getHttpsRequiredForAdminApi(): Boolean =
        false

    override fun getNotMatchedRenderer(): MockNotMatchedRenderer =
        MockNotMatchedRenderer()

    override fun httpServerFactory(): JettyHttpServerFactory =
        JettyHttpServerFactory()

    /**
     * A port of -1 with null keystore and truststore settings leaves HTTPS off.
     */
    override fun httpsSettings(): HttpsSettings =
        HttpsSettings(-1, null, null, null, null, null, null, null, false)

    override fun jettySettings(): JettySettings =
        JettySettings.Builder.aJettySettings().build()

    override fun mappingsLoader(): JsonFileMappingsSource = mappingsSource

    override fun mappingsSaver(): JsonFileMappingsSource = mappingsSource

    override fun matchingHeaders(): List<CaseInsensitiveKey> =
        listOf()

    /**
     * Absent puts no cap on journal entries, though requestJournalDisabled turns the journal off
     * anyway.
     */
    override fun maxRequestJournalEntries(): Optional<Int> =
        Optional.absent()

    override fun networkTrafficListener(): DoNothingWiremockNetworkTrafficListener =
        DoNothingWiremockNetworkTrafficListener()

    /**
     * With logging off, no notifier is supplied at all.
     */
    override fun notifier(): Notifier? =
        if (enableLogging) {
            LNotifier()
        } else {
            null
        }

    /**
     * Port 0 lets the server take any free port when it starts, so the real port has to be read
     * from the running server.
     */
    override fun portNumber(): Int =
        0

    override fun proxyHostHeader(): String? = null

    override fun proxyVia(): ProxySettings =
        ProxySettings.NO_PROXY

    override fun requestJournalDisabled(): Boolean {
        return true
    }

    override fun shouldPreserveHostHeader(): Boolean =
        false

    override fun threadPoolFactory(): WiremockThreadPoolFactory =
        WiremockThreadPoolFactory()

    override fun getHttpDisabled(): Boolean =
        false

    override fun browserProxySettings(): BrowserProxySettings =
        BrowserProxySettings.DISABLED

    override fun getChunkedEncodingPolicy(): Options.ChunkedEncodingPolicy =
        Options.ChunkedEncodingPolicy.ALWAYS

    override fun getGzipDisabled(): Boolean =
        false

    /**
     * Stub request logging goes through the notifier, so it is on only when logging is.
     */
    override fun getStubRequestLoggingDisabled(): Boolean =
        !enableLogging

    override fun getStubCorsEnabled(): Boolean =
        false

    override fun timeout(): Long =
        Options.DEFAULT_TIMEOUT.toLong()

    override fun getDisableOptimizeXmlFactoriesLoading(): Boolean =
        false

    override fun getDisableStrictHttpHeaders(): Boolean =
        false

    override fun getDataTruncationSettings(): DataTruncationSettings =
        DataTruncationSettings.DEFAULTS

    override fun getProxyTargetRules(): NetworkAddressRules =
        NetworkAddressRules.ALLOW_ALL
}
