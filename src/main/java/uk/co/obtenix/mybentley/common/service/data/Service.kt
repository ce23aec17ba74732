/*
 * Base contract for services. Each service is a coroutine scope on WorkerHandler's shared context
 * and takes the application context from ApplicationContextProvider, while implementers supply an
 * id and availability.
 */
package uk.co.obtenix.mybentley.common.service.data

import android.content.Context

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.data.WorkerHandler

interface Service : CoroutineScope {
    val serviceId: String
    val applicationContext: Context
        get() = ApplicationContextProvider.applicationContext

    override val coroutineContext: CoroutineContext
        get() = WorkerHandler.coroutineContext

    val isAvailable: Boolean
}
