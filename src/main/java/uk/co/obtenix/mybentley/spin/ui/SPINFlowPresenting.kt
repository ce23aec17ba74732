/*
 * Brings fragment presentation, dialog presentation, event handling and request-sending
 * presentation together into one contract for the S-PIN flow's presenter.
 */
package uk.co.obtenix.mybentley.spin.ui

import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.util.requestsending.RequestSendingPresenting

interface SPINFlowPresenting : FragmentPresenting, DialogPresenting, EventHandler, RequestSendingPresenting
