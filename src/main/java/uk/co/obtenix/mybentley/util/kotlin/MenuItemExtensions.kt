/*
 * Gives every menu item icon a black tint, using the compat helper so that it works on older
 * platforms.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.MenuItemCompat

internal fun Menu.tintAllMenuItems(context: Context) {
    for (index in 0 until size()) {
        getItem(index)?.tintMenuItem(context)
    }
}

internal fun MenuItem.tintMenuItem(context: Context) {
    MenuItemCompat.setIconTintList(this, context.getColorStateList(android.R.color.black))
}
