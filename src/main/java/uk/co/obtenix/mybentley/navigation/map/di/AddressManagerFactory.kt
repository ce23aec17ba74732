/*
 * Builds an AddressManager that resolves addresses through the Google Places resolver. It uses the
 * shared worker handler and a language spec taken from the device's default locale.
 */
package uk.co.obtenix.mybentley.navigation.map.di

import android.content.Context
import java.util.Locale
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.LanguageSpec
import technology.cariad.cat.googleplacesgeocoder.GooglePlacesAddressResolver
import uk.co.obtenix.mybentley.common.data.WorkerHandler

/**
 * This object creates the [AddressManager] instance.
 */
object AddressManagerFactory {

    fun createAddressManager(context: Context): AddressManager {
        // The locale is read on each call, so a manager created after a locale change picks up the
        // new language and country, such as "en" and "GB".
        val languageSpec = Locale.getDefault().run { LanguageSpec(language, country) }
        val addressResolver = GooglePlacesAddressResolver(GooglePlacesClient.client)
        return AddressManager(context, addressResolver, null, WorkerHandler, languageSpec)
    }
}
