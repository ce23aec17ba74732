package technology.cariad.cat.telemetry.attributes

/**
 * Usecase attributes. This class contains all attributes that identify the main usecase for the
 * spans produced within the usecase.
 *
 * Example:
 *
 * ```
 * data class SampleUsecaseAttributes(
 *     @SerializedName("vwg.usecase.name")
 *     val useCaseName: String = "easy_connect",
 * ) : UsecaseAttributes()
 * ```
 */
abstract class UsecaseAttributes
