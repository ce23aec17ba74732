/*
 * Extends LifecycleOwner with one destroy method that implementers must supply.
 */
package uk.co.obtenix.mybentley.util.kotlin

import androidx.lifecycle.LifecycleOwner

interface DestroyableLifecycleOwner : LifecycleOwner {
  fun destroy()
}
