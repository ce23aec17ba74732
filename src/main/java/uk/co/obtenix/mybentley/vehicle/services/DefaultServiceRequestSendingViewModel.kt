/*
 * Base view model that keeps one service object, given at construction and readable by subclasses,
 * alongside the shared request-sending behaviour.
 */
package uk.co.obtenix.mybentley.vehicle.services

import uk.co.obtenix.mybentley.util.requestsending.DefaultRequestSendingViewModel
import uk.co.obtenix.mybentley.util.requestsending.RequestSendingViewModel

abstract class DefaultServiceRequestSendingViewModel<Service>(val service: Service) :
    DefaultRequestSendingViewModel(), RequestSendingViewModel
