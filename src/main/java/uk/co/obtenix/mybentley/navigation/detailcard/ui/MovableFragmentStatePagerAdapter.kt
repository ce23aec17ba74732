/*
 * Base of pagers whose fragments can change position when their item list is replaced: it keeps
 * one fragment state per page and only the current page resumed, and subclasses report moved or
 * removed items through getItemPosition.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

@Suppress("DEPRECATION")
abstract class MovableFragmentStatePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
