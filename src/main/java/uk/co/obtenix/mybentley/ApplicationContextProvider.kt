/*
 * Stores the application and base contexts passed to setContexts; reading applicationContext
 * before that call throws, since it is lateinit.
 */
package uk.co.obtenix.mybentley

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object ApplicationContextProvider {
  lateinit var applicationContext: Context
    private set

  private lateinit var baseContext: Context

  fun setContexts(applicationContext: Context, baseContext: Context) {
    this.applicationContext = applicationContext
    this.baseContext = baseContext
  }
}
