/*
 * Lets a fragment add its own shared-element transition setup to a fragment transaction before
 * that transaction runs.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context

import androidx.fragment.app.FragmentTransaction

internal interface SharedElementTransitionFragment {

    fun applySharedElementTransition(context: Context, transaction: FragmentTransaction)

}
