/*
 * Models a remote diagnosis result that kotlinx.serialization decodes. A Diagnose holds a global
 * recommendation, an optional test plan and the time of the diagnostic event. The test plan nests
 * problems, each problem holds error causes, and each cause lists its error codes and may carry
 * its own recommendation. Recommendation ids are value classes that wrap raw strings, so ids not
 * listed in the companions still decode, and the constants are known values to compare against.
 */
package technology.cariad.cat.connectedvehicle.remotediagnostics

import java.time.OffsetDateTime
import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * The testPlan property reads and writes the JSON key "testplan". The timestamp goes through
 * OffsetDateTimeUTCSerializer because kotlinx.serialization has no built-in serializer for
 * OffsetDateTime.
 */
@Serializable
data class Diagnose(
    val disclaimer: String,
    val globalRecommendation: GlobalRecommendation,
    val globalRecommendationWarning: String?,
    val leadCreationText: String,
    val resultId: String,
    @SerialName("testplan")
    val testPlan: TestPlan?,
    @Serializable(OffsetDateTimeUTCSerializer::class)
    val timeOfDiagnosticEvent: OffsetDateTime
) {

    @Serializable
    data class DiagnosticError(
        val errorCode: String,
        val errorMessages: List<String>
    )

    @Serializable
    data class DiagnosticErrorCause(
        val diagnosticErrors: List<DiagnosticError>,
        val name: String,
        val recommendation: Recommendation?
    )

    @Serializable
    data class GlobalRecommendation(
        val recommendationId: GlobalRecommendationId,
        val recommendationText: String
    )

    /**
     * Because it is a serializable inline value class, it is encoded as the bare string, not as an
     * object with a rawValue field.
     */
    @Serializable
    @JvmInline
    value class GlobalRecommendationId(val rawValue: String) {
        companion object {
            val mobileServiceUnit: GlobalRecommendationId = GlobalRecommendationId("MOBILE_SERVICE_UNIT")
            val towService: GlobalRecommendationId = GlobalRecommendationId("TOW_SERVICE")
            val servicePartner: GlobalRecommendationId = GlobalRecommendationId("SERVICE_PARTNER")
            val indication: GlobalRecommendationId = GlobalRecommendationId("INDICATION")
            val sporadic: GlobalRecommendationId = GlobalRecommendationId("SPORADIC")
            /**
             * These two camelCase values exist only on the global id and not on RecommendationId;
             * equality compares rawValue exactly, including case.
             */
            val noDtcRecommendation: GlobalRecommendationId = GlobalRecommendationId("noDTCRecommendation")
            val noDiagDataRecommendation: GlobalRecommendationId = GlobalRecommendationId("noDiagDataRecommendation")
        }
    }

    @Serializable
    data class Problem(
        val description: String?,
        val diagnosticErrorCauses: List<DiagnosticErrorCause>,
        val name: String
    )

    @Serializable
    data class Recommendation(
        val recommendationId: RecommendationId,
        val recommendationText: String
    )

    @Serializable
    @JvmInline
    value class RecommendationId(val rawValue: String) {
        companion object {
            val mobileServiceUnit: RecommendationId = RecommendationId("MOBILE_SERVICE_UNIT")
            val towService: RecommendationId = RecommendationId("TOW_SERVICE")
            val servicePartner: RecommendationId = RecommendationId("SERVICE_PARTNER")
            val indication: RecommendationId = RecommendationId("INDICATION")
            val sporadic: RecommendationId = RecommendationId("SPORADIC")
        }
    }

    @Serializable
    data class TestPlan(
        val problems: List<Problem>,
        val warning: String?
    )
}
