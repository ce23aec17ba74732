/*
 * Base of pagers whose fragments can change position when their item list is replaced: it keeps
 * one fragment state per page and only the current page resumed, and subclasses report moved or
 * removed items through getItemPosition. A page's fragment and saved state stay with that page:
 * notifyDataSetChanged moves each shown page to the position getItemPosition gives it, and a page
 * dropped there (POSITION_NONE) takes its state with it, as do pages off the screen, whose new
 * position cannot be told. A new page at a freed position thus starts afresh, where
 * FragmentStatePagerAdapter would hand it the state of the page that stood there before.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.PagerAdapter

abstract class MovableFragmentStatePagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private var transaction: FragmentTransaction? = null
    /** The fragment of each page on the screen, by position. */
    private var fragments = mutableMapOf<Int, Fragment>()
    /** The state of each page taken off the screen, by position, kept until the items change. */
    private val savedStates = mutableMapOf<Int, Fragment.SavedState>()
    private var primaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    override fun notifyDataSetChanged() {
        fragments = fragments.values.associateByTo(mutableMapOf()) { getItemPosition(it) }.apply { remove(POSITION_NONE) }
        savedStates.clear()
        super.notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        fragments[position] ?: getItem(position).also { fragment ->
            savedStates.remove(position)?.let { fragment.setInitialSavedState(it) }
            fragment.setMenuVisibility(false)
            fragments[position] = fragment
            transaction().add(container.id, fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        // Only a page still at its position leaves its state there.
        if (fragments[position] == fragment) {
            fragments.remove(position)
            if (fragment.isAdded) fragmentManager.saveFragmentInstanceState(fragment)?.let { savedStates[position] = it }
        }
        transaction().remove(fragment)
        if (fragment == primaryItem) primaryItem = null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment != primaryItem) {
            primaryItem?.let {
                it.setMenuVisibility(false)
                transaction().setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
            fragment.setMenuVisibility(true)
            transaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            primaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        val committing = transaction ?: return
        transaction = null
        committing.commitNowAllowingStateLoss()
    }

    override fun isViewFromObject(view: View, obj: Any) = (obj as Fragment).view == view

    override fun saveState(): Parcelable = Bundle().apply {
        savedStates.forEach { (position, state) -> putParcelable("s$position", state) }
        fragments.forEach { (position, fragment) -> if (fragment.isAdded) fragmentManager.putFragment(this, "f$position", fragment) }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        val bundle = state as? Bundle ?: return
        bundle.classLoader = loader
        bundle.keySet().forEach { key ->
            val position = key.drop(1).toInt()
            if (key.startsWith("s")) savedStates[position] = bundle.getParcelable(key)!!
            else fragmentManager.getFragment(bundle, key)?.let { it.setMenuVisibility(false); fragments[position] = it }
        }
    }

    private fun transaction() = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
}
