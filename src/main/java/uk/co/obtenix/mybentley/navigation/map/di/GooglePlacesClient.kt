/*
 * Holds one Google Places client for the process. It is built from the application context, the
 * shared backend HTTP client and the stored key and client id.
 */
package uk.co.obtenix.mybentley.navigation.map.di

import technology.cariad.cat.google.places.GooglePlaceClient
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.backend.Secrets
import uk.co.obtenix.mybentley.common.data.BackendManager

object GooglePlacesClient {

    /**
     * A Kotlin lazy delegate is synchronized by default, so concurrent first reads still create
     * only one client.
     */
    val client: GooglePlaceClient by lazy { createPlaceClient() }

    private fun createPlaceClient(): GooglePlaceClient {
        return GooglePlaceClient(ApplicationContextProvider.applicationContext, BackendManager.httpClient,
            Secrets.googlePlacesApiKey, Secrets.googlePlacesClientId)
    }
}
