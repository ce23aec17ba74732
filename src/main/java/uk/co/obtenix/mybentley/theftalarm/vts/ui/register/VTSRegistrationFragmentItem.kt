/*
 * The steps of the vehicle-tracking registration flow, in the order the flow walks them.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

enum class VTSRegistrationFragmentItem {
    LEGAL,
    ADD_NAME,
    ADD_ADDRESS,
    ADD_PHONE,
    VERIFY_PHONE,
    VERIFY_PHONE_SUCCESSFUL,
    ADD_ADDITIONAL_NUMBERS,
    ADD_YOUR_BENTLEY,
    ADD_SECURITY_LANGUAGE,
    ADD_SECURITY_QUESTION,
    ACTIVATION_SUBMITTED,
}
