package technology.cariad.cat.telemetry.attributes

/**
 * App attributes. This class contains all attributes that identify the application.
 *
 * Example:
 *
 * ```
 * data class SampleAppAttributes(
 *     @SerializedName("vwg.service.id")
 *     val serviceId: String,
 *     @SerializedName("vwg.service.brand")
 *     val serviceBrand: String,
 *     @SerializedName("vwg.service.market")
 *     val serviceMarket: String
 * ) : AppAttributes()
 * ```
 */
abstract class AppAttributes
