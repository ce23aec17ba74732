package uk.co.obtenix.mybentley.common.domain

/**
 * Parameterless navigation target extending NavigationTarget.
 */
class CarFinder : NavigationTarget()
