/*
 * Models the error object a backend returns inside an "error" wrapper, and recovers it from Ktor
 * responses. fromHttpResponse reads only saved bodies and decodes them as {"error":{...}} through
 * BffErrorWrapper. It turns every parsing problem into null while still honouring coroutine
 * cancellation. Code wraps the numeric code, and its companion lists known values to compare
 * against.
 */
package technology.cariad.cat.rccutility

import io.ktor.client.plugins.isSaved
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.rcc.common.log.TAG
import technology.cariad.cat.utility.error.SDKError

/**
 * With the private json settings, all three keys must be present, though code and info may be JSON
 * null. A body lacking message, or carrying extra fields, fails decoding, and fromHttpResponse
 * then yields null.
 */
@Serializable
data class BFFError(
    val code: Code?,
    val info: String?,
    val message: String,
) : SDKError {
    /**
     * As a serializable inline value class, Code is written and read as a bare integer, so "code":
     * 2101 decodes to Code(2101). Equality compares rawValue, so a decoded code equals the
     * matching constant.
     */
    @Suppress("UndocumentedPublicClass")
    @Serializable
    @JvmInline
    value class Code(val rawValue: Int) {
        /**
         * Any integer decodes into a Code, not only the values listed here.
         */
        companion object {
            /**
             * value of code = 2101 from BFF error object.
             */
            val CODE_2101 = Code(2101)

            /**
             * value of code = 2103 from BFF error object.
             */
            val CODE_2103 = Code(2103)

            /**
             * value of code = 2104 from BFF error object.
             */
            val CODE_2104 = Code(2104)

            /**
             * value of code = 2105 from BFF error object.
             */
            val CODE_2105 = Code(2105)

            /**
             * value of code = 9999 from BFF error object.
             */
            val CODE_9999 = Code(9999)

            /**
             * value of code = 3109 from BFF error object.
             */
            val CODE_3109 = Code(3109)

            /**
             * value of code = 20401 from BFF error object.
             */
            val CODE_20401 = Code(20401)

            /**
             * value of code = 3104 from BFF error object.
             */
            val CODE_3104 = Code(3104)

            /**
             * value of code = 3103 from BFF error object.
             */
            val CODE_3103 = Code(3103)

            /**
             * value of code = 3102 from BFF error object.
             */
            val CODE_3102 = Code(3102)

            /**
             * value of code = 4001
             */
            val CODE_4001 = Code(4001)

            /**
             * value of code = 4002
             */
            val CODE_4002 = Code(4002)

            /**
             * value of code = 4003
             */
            val CODE_4003 = Code(4003)

            /**
             * value of code = 4004
             */
            val CODE_4004 = Code(4004)

            /**
             * value of code = 4005
             */
            val CODE_4005 = Code(4005)

            /**
             * value of code = 4006
             */
            val CODE_4006 = Code(4006)

            /**
             * value of code = 4007
             */
            val CODE_4007 = Code(4007)

            /**
             * value of code = 4101
             */
            val CODE_4101 = Code(4101)

            /**
             * value of code = 4102
             */
            val CODE_4102 = Code(4102)

            /**
             * value of code = 4103
             */
            val CODE_4103 = Code(4103)

            /**
             * value of code = 4104
             */
            val CODE_4104 = Code(4104)

            /**
             * value of code = 4105
             */
            val CODE_4105 = Code(4105)

            /**
             * value of code = 4106
             */
            val CODE_4106 = Code(4106)

            /**
             * value of code = 4107
             */
            val CODE_4107 = Code(4107)

            /**
             * value of code = 4108
             */
            val CODE_4108 = Code(4108)

            /**
             * value of code = 4111
             */
            val CODE_4111 = Code(4111)

            /**
             * value of code = 4112
             */
            val CODE_4112 = Code(4112)

            /**
             * value of code = 4113
             */
            val CODE_4113 = Code(4113)

            /**
             * value of code = 4114
             */
            val CODE_4114 = Code(4114)

            /**
             * value of code = 4115
             */
            val CODE_4115 = Code(4115)

            /**
             * value of code = 4116
             */
            val CODE_4116 = Code(4116)

            /**
             * value of code = 4117
             */
            val CODE_4117 = Code(4117)

            /**
             * value of code = 4118
             */
            val CODE_4118 = Code(4118)

            /**
             * value of code = 4119
             */
            val CODE_4119 = Code(4119)

            /**
             * value of code = 4120
             */
            val CODE_4120 = Code(4120)

            /**
             * value of code = 4121
             */
            val CODE_4121 = Code(4121)

            /**
             * value of code = 4122
             */
            val CODE_4122 = Code(4122)

            /**
             * value of code = 4123
             */
            val CODE_4123 = Code(4123)

            /**
             * value of code = 4124
             */
            val CODE_4124 = Code(4124)

            /**
             * value of code = 4291
             */
            val CODE_4291 = Code(4291)

            /**
             * value of code = 4292
             */
            val CODE_4292 = Code(4292)

            /**
             * value of code = 4293
             */
            val CODE_4293 = Code(4293)

            /**
             * value of code = 4294
             */
            val CODE_4294 = Code(4294)

            /**
             * value of code = 4295
             */
            val CODE_4295 = Code(4295)

            /**
             * value of code = 4296
             */
            val CODE_4296 = Code(4296)

            /**
             * value of code = 4297
             */
            val CODE_4297 = Code(4297)
        }
    }

    companion object {
        /**
         * Tries to parse [BFFError] from httpResponse body
         *
         * @param httpResponse HttpResponse to parse
         * @return BFFError deserialized from the body, or null if it can not be parsed
         */
        suspend fun fromHttpResponse(httpResponse: HttpResponse): BFFError? =
            try {
                // Only a saved response keeps its body in memory for repeated reads; any other
                // response is skipped and gives null without touching the body.
                if (!httpResponse.isSaved) {
                    // Inside the companion, TAG resolves to "rccutility: Companion", since the
                    // receiver is the companion object's class.
                    Logger.info(TAG) { "Response is not saved, can not verify if BFFError present" }
                    null
                } else {
                    val httpResponseBody = httpResponse.bodyAsText()
                    // Example: {"error":{"code":4001,"info":null,"message":"x"}} yields
                    // BFFError(Code(4001), null, "x"). A body without the error key throws and
                    // ends in the catch below.
                    json.decodeFromString<BffErrorWrapper>(httpResponseBody).error
                }
            } catch (e: Exception) {
                Logger.info(TAG, e) { "Failed to parse BFFError from response body" }
                // Catching Exception also catches CancellationException. ensureActive rethrows
                // when the coroutine was cancelled, so cancellation is not swallowed as a null
                // result.
                currentCoroutineContext().ensureActive()
                null
            }

        /**
         * Json object used for serialization
         */
        private val json =
            Json {
                // Strict parsing requires quoted keys and strings. ignoreUnknownKeys keeps its
                // default of false, so unexpected fields make decoding fail.
                isLenient = false
                encodeDefaults = true
            }
    }

    /**
     * Mirrors the outer {"error": ...} object of the response body and is used only for decoding
     * in fromHttpResponse.
     */
    @Serializable
    private data class BffErrorWrapper(
        val error: BFFError,
    )
}
