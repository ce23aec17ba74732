/*
 * Mirrors two preference values into one state flow for the analytics settings screen. The initial
 * state is read synchronously from the preferences. Two collectors launched in viewModelScope then
 * overwrite one field each, and they stop when the view model is cleared. Writes go straight to
 * the preferences and reach the UI only through these collectors.
 */
package uk.co.obtenix.mybentley.settings.analytics.ui

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class AnalyticsDetailsViewModel : AndroidViewModel() {

    private val _uiState = MutableStateFlow(
        AnalyticsDetailsUiState(
            analyticsConsentState = Preferences.analyticsConsentState.value,
            isAnalyticsEnabled = Preferences.analyticsEnabled.value
        )
    )
    val uiState: StateFlow<AnalyticsDetailsUiState>
        get() = _uiState

    init {
        observeConsentState()
        observeAnalyticsEnabled()
    }

    /**
     * Both observers change `_uiState` through `update`, which retries on contention, so one
     * field's change cannot drop the other's.
     */
    private fun observeConsentState() {
        Preferences.analyticsConsentState
            .asFlow()
            .onEach { consentState ->
                _uiState.update { it.copy(analyticsConsentState = consentState) }
            }
            .launchIn(viewModelScope)
    }

    private fun observeAnalyticsEnabled() {
        Preferences.analyticsEnabled
            .asFlow()
            .onEach { enabled ->
                _uiState.update { it.copy(isAnalyticsEnabled = enabled) }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Leaves `_uiState` untouched; the screen sees the new choice once the consent observer
     * receives it.
     */
    fun setConsentState(consentState: AnalyticsConsentState) {
        Preferences.analyticsConsentState.value = consentState
    }

    /**
     * Flips the stored preference (the switch row passes no value); the change reaches the UI
     * through the enabled observer.
     */
    fun refreshAnalyticsEnabled() {
        Preferences.analyticsEnabled.toggle()
    }
}
