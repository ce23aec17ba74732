/*
 * Tags are the fully qualified Java class name, so all instances of one fragment class share a
 * tag.
 */
package uk.co.obtenix.mybentley.fragment

import androidx.fragment.app.Fragment

object FragmentTagProvider {
    fun getTagForFragment(fragment: Fragment): String {
        return getTagForClass(fragment::class.java)
    }

    fun getTagForClass(fragmentClass: Class<*>): String {
        return fragmentClass.name
    }
}
