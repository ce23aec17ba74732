/*
 * Hosts the navigation companion screen and holds back its map and search child fragments until
 * Google Maps consent is given. onCreateView inflates the binding and installs a Compose consent
 * screen in the privacy-policy container. It then shows either that container or the fragments
 * (via ensureFragments), depending on the stored preference, and observes the preference for the
 * view's lifetime so later changes swap between the two. After the view exists, a nested receiver
 * is bound to the app event queue to turn share-location navigation events into a search plus
 * location resolution, and then to process any follow-up events.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.compose.theme.AppTheme
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.sharelocationresolver.ShareLocationObjectTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.ShareLocation
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentNavigationBinding
import uk.co.obtenix.mybentley.navigation.search.searchbar.ui.SearchBarFragment
import uk.co.obtenix.mybentley.navigation.ui.viewmodel.NavCompanionViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.GoogleMapsConsentScreen
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.kotlin.topBackStackFragment
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.share.GeoSharing

class NavCompanionFragment : MapControllerFragment() {

    /**
     * Holds the fragment it serves and is created anew for each view in onViewCreated, bound
     * together with that view's lifecycle owner.
     */
    class LocationShareEventReceiver(private val container: NavCompanionFragment) : EventReceiver {

        /**
         * Returns false only when the event is not an AppNavigationEvent with a ShareLocation
         * target; every matching event returns true, even when it is discarded.
         */
        override suspend fun receiveEvent(queuedEvent: Event): Boolean {
            val event = queuedEvent as? AppNavigationEvent ?: return false
            val target = event.target as? ShareLocation ?: return false

            // Runs on the main thread because it touches fragment state, the child fragment
            // manager and the UI. The isAdded check turns a detached fragment into a Discarded
            // result instead of using it.
            val result = withContext(Dispatchers.Main) {
                if (!container.isAdded) {
                    return@withContext AppNavigationEventResult.Discarded("Fragment is not added")
                }
                val fragment = container.childFragmentManager.topBackStackFragment
                // If the search bar is already on top of the child back stack, no second search
                // request is emitted.
                if (fragment is SearchBarFragment) {
                    // nothing todo
                } else {
                    container.viewModel.emitSearchRequest()
                }
                // Progress text is shown before the asynchronous resolution starts; it is skipped
                // when uiPresenting is null.
                container.uiPresenting?.setProgressText(getAppString(R.string.share_location_progress))
                val appContext = container.requireContext().applicationContext
                val task = ShareLocationObjectTask(
                    appContext,
                    container.viewModel.navigationContext.addressManager
                )
                // The task's result arrives later through this callback and is handed to
                // GeoSharing with the fragment's coroutine scope and the view model as location
                // provider. Consumed is returned right after starting the task, not after it
                // finishes.
                task.handleIntent(
                    target.intent
                ) { result ->
                    GeoSharing.handleShareLocationObjectTaskResult(
                        coroutineScope = container.coroutineScope,
                        result = result,
                        context = appContext,
                        navCompanionViewModel = container.viewModel,
                        uiPresenting = container.uiPresenting
                    )
                }
                return@withContext AppNavigationEventResult.Consumed
            }

            // Chains events: Consumed passes the follow-up B to handleEvent. Next(C) wraps C with
            // the same follow-up, so an event with follow-up B becomes AppNavigationEvent(C, B)
            // and B is still handled later. Discarded is only logged.
            when (result) {
                AppNavigationEventResult.Consumed -> {
                    event.followUpEvent?.let { followUpEvent ->
                        // the follow-up event is handled by this receiver as well
                        handleEvent(followUpEvent)
                    }
                }

                is AppNavigationEventResult.Next -> {
                    handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                }

                is AppNavigationEventResult.Discarded -> {
                    L.logWarn {
                        "appNavigationReceiver(): " +
                                "Event $event was discarded due to: '${result.reason}'"
                    }
                }
            }
            return true
        }
    }

    /**
     * The observer is tied to the view lifecycle, so it stops with the view, and it captures this
     * view's binding.
     */
    private fun observePrivacyPolicyPreference(binding: FragmentNavigationBinding) {
        val preference = Preferences.isGoogleMapsConsentAccepted
        preference.addLifecycleObserver(viewLifecycleOwner) {
            updatePrivacyPolicyVisibility(binding)
        }
    }

    /**
     * Re-reads the preference on every change: when it is revoked, the child fragments are removed
     * and the consent screen is shown; when it is accepted, the screen is hidden and the fragments
     * are ensured.
     */
    private fun updatePrivacyPolicyVisibility(binding: FragmentNavigationBinding) {
        if (!Preferences.isGoogleMapsConsentAccepted.value) {
            removeFragments()
            binding.composeView.setVisible(true)
        } else {
            binding.composeView.setVisible(false)
            ensureFragments()
        }
    }

    /**
     * The consent content is set on every view creation, even when consent is already accepted, so
     * it is ready if the preference is later revoked.
     */
    private fun setUpGoogleMapsConsentContent(binding: FragmentNavigationBinding) {
        binding.composeView.setContent {
            AppTheme {
                googleMapsConsentScreen(binding)
            }
        }
    }

    /**
     * The consent callback forwards each decision to onGoogleMapsConsentChanged with this view's
     * binding.
     */
    @Composable
    private fun googleMapsConsentScreen(binding: FragmentNavigationBinding) = GoogleMapsConsentScreen(
        uiPresenting,
        modifier = Modifier.padding(top = Spacings.spacing8),
        compactEdgeToEdge = false
    ) { consent ->
        onGoogleMapsConsentChanged(binding, consent)
    }

    /**
     * Only a true consent acts here; false leaves the consent screen visible and the fragments
     * absent.
     */
    private fun onGoogleMapsConsentChanged(binding: FragmentNavigationBinding, consent: Boolean) {
        if (consent) {
            binding.composeView.setVisible(false)
            ensureFragments()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentNavigationBinding =
            uk.co.obtenix.mybentley.databinding.FragmentNavigationBinding.inflate(
                inflater,
                container,
                false
            )

        setUpGoogleMapsConsentContent(binding)

        // Sets the initial state before the observer is registered; later changes go through
        // updatePrivacyPolicyVisibility.
        if (!Preferences.isGoogleMapsConsentAccepted.value) {
            binding.composeView.setVisible(true)
        } else {
            ensureFragments()
        }

        observePrivacyPolicyPreference(binding)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, LocationShareEventReceiver(this))
    }

    companion object {

        /**
         * The cast assumes withViewModel returns the same fragment instance it was given.
         */
        internal fun create(viewModel: NavCompanionViewModel): NavCompanionFragment =
            NavCompanionFragment().withViewModel(
                viewModel
            )

    }
}
