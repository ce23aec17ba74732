/*
 * Navigation target that keeps the whole incoming Intent for later reading.
 */
package uk.co.obtenix.mybentley.common.domain

import android.content.Intent

class ShareLocation(val intent: Intent) : NavigationTarget()
