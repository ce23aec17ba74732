/*
 * The texts at the head of one alert tab: its title, a line under it and a centred description.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

class AlertTabContent(
    val title: String,
    val subtitle: String,
    val description: String,
)
