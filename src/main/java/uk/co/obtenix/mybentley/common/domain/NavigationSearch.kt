/*
 * Navigation target with no data that selects the search step.
 */
package uk.co.obtenix.mybentley.common.domain

class NavigationSearch : NavigationTarget()
