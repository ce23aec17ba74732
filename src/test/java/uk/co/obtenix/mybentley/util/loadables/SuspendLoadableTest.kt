/*
 * The rule the consent check after a sign-in rests on: IDKAppConsentService computes the consent
 * state when the login scopes' update time changes, reading their state and value, so a load's
 * update time tells of a load whose value and state are already set.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.observe
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Success

class SuspendLoadableTest {

    @Test
    fun anUpdateTimeObserverSeesTheLoadedValue() {
        val loadable = SuspendLoadable<String, SDKError>("scopes") { Success("openid") }
        var seen: Pair<SuspendLoadable.State, String?>? = null
        loadable.lastUpdatedBindable.observe { seen = loadable.stateBindable.value to loadable.value }
        runBlocking { loadable.reload() }
        assertEquals(SuspendLoadable.State.Loaded to "openid", seen)
    }
}
