/*
 * Holds the state behind the security question screen: the question list, plus the selected
 * question code and the typed answer as mutable bindables. Both start from optional saved values.
 * Choosing a question through selectSecurityQuestion replaces the code and clears the answer.
 * submitEnabled and answerChanged are derived from these bindables, so that submitting can be
 * gated and edits can be detected against the saved pair.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.security

import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestion
import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestionsAndAvailableCountries
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.derivedBindableOf
import de.ixmevex.bindables.mutableBindableOf
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate

/**
 * View model for [VTSSecurityQuestionFragment].
 */
class VTSSecurityQuestionViewModel(
    securityQuestionsAndAvailableCountries: SecurityQuestionsAndAvailableCountries,
    val socLanguage: ValueBindable<String>,
    savedSecurityQuestionCode: String? = null,
    savedSecurityAnswer: String = "",
    val submitRegistration: suspend () -> SDKError?,
    val vtsRegisterDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel() {

     val securityQuestions: List<SecurityQuestion> =
         securityQuestionsAndAvailableCountries.securityQuestions

    /**
     * The saved security question code, or an empty string if none was saved.
     */
     val securityQuestionCode: String = savedSecurityQuestionCode.orEmpty()
    /**
     * The code of the currently selected security question.
     */
     val selectedQuestionCode = mutableBindableOf(securityQuestionCode)
    /**
     * Starts as the saved answer, or as an empty string when none is passed.
     */
    val securityAnswer = mutableBindableOf(savedSecurityAnswer)
    /**
     * True when both an answer and a selected question are set.
     */
    val submitEnabled = derivedBindableOf(securityAnswer) {
        // For example, the answer "Rex" with an empty selected code gives false, and a
        // whitespace-only answer such as "  " also gives false.
        securityAnswer.value.isNotBlank() && selectedQuestionCode.value.isNotBlank()
    }
    /**
     * Is true when the selected security question or answer has changed
     * from the saved ones and the answer is not blank.
     */
    val answerChanged = derivedBindableOf(selectedQuestionCode, securityAnswer) {
        (savedSecurityQuestionCode != selectedQuestionCode.value
                || savedSecurityAnswer != securityAnswer.value)
                && securityAnswer.value.isNotBlank()
    }

    /**
     * Sets [selectedQuestionCode] value as [securityQuestionCode] and resets [securityAnswer] value.
     */
    fun selectSecurityQuestion(securityQuestionCode: String) {
        selectedQuestionCode.value = securityQuestionCode
        // Clearing the answer keeps text written for one question from carrying over to another.
        // It also makes both derived flags false until new text is typed.
        securityAnswer.value = ""
    }
}
