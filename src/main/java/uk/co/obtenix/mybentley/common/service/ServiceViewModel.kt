/*
 * The service property is typed as plain Service, so callers needing ServiceType must cast it.
 */
package uk.co.obtenix.mybentley.common.service

import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel

/**
 * [ViewModel] extension that provides a service
 */
interface ServiceViewModel<ServiceType : Service> : ViewModel {
    val service: ServiceType
}
