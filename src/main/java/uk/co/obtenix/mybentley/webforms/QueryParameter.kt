/*
 * One query parameter a web form appends to its URL; destructured as (key, value) by WebForm.
 */
package uk.co.obtenix.mybentley.webforms

data class QueryParameter(val key: String, val value: String)
