/*
 * Single umbrella contract combining event handling, fragment, dialog, progress, system UI and
 * banner presentation, so one object can be passed around as the screen's presenter.
 */
package uk.co.obtenix.mybentley.fragment

import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.common.progress.ProgressManager
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting

interface UIPresenting : EventHandler,
    FragmentPresenting,
    DialogPresenting,
    ProgressManager.Delegate,
    SystemUIManaging,
    BannerPresenting
