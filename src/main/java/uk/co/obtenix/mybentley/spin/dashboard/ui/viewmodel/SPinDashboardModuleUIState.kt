package uk.co.obtenix.mybentley.spin.dashboard.ui.viewmodel

data class SPinDashboardModuleUIState(
    val isVisible: Boolean,
    val isLoading: Boolean,
    val hasError: Boolean
)
