/*
 * Alerts entry under car remote, optionally continuing to one alert screen.
 */
package uk.co.obtenix.mybentley.common.domain

class Alerts(val next: AlertsTarget?) : CarRemoteTarget()
