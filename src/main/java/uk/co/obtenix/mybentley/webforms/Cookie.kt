/*
 * One WebView cookie carried by a web form's Request, set for its host before the form loads.
 */
package uk.co.obtenix.mybentley.webforms

data class Cookie(val host: String, val name: String, val value: String)
