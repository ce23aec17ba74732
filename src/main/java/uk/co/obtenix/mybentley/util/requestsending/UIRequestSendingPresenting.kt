/*
 * Joins request launching on a coroutine scope and UIPresenting into one type.
 */
package uk.co.obtenix.mybentley.util.requestsending

import uk.co.obtenix.mybentley.fragment.UIPresenting

interface UIRequestSendingPresenting: RequestSendingPresenting, UIPresenting
