/*
 * Marker for navigation destinations; it is Serializable so targets can travel inside intents.
 */
package uk.co.obtenix.mybentley.common.domain

import java.io.Serializable

interface AppNavigationEventTarget : Serializable
