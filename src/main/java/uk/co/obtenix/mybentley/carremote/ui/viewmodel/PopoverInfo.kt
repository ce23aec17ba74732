/*
 * Holds the title, message, icon and optional accessibility text for a popover.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

import android.graphics.drawable.Drawable

data class PopoverInfo(val title: String?, val message: String?, val drawable: Drawable?, val contentDescription: String? = null)
