/*
 * Open base view model that combines AndroidX ViewModel, lifecycle observer callbacks and the
 * app's marker interface.
 */
package uk.co.obtenix.mybentley.common.ui.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver

open class AndroidViewModel : androidx.lifecycle.ViewModel(), DefaultLifecycleObserver, ViewModel
