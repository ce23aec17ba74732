/*
 * Base for the RHMI app providers, which exposes the app-wide Context from
 * ApplicationContextProvider on every read.
 */
package uk.co.obtenix.mybentley.rhmi.apps

import android.content.Context
import technology.cariad.cat.rhmi.appkit.RhmiAppProvider
import uk.co.obtenix.mybentley.ApplicationContextProvider

abstract class RHMIApp : RhmiAppProvider
{
    val applicationContext: Context
        get() = ApplicationContextProvider.applicationContext
}
