/*
 * The web forms WebFormFactory can build; each names one backend page shown in a WebView.
 */
package uk.co.obtenix.mybentley.webforms

enum class WebFormType {
    DELETE_ACCOUNT
}
