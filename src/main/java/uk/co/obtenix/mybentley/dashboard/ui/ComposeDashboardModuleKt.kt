/*
 * Hosts a view-based dashboard module inside Compose. For each module, a lifecycle owner derived
 * from the surrounding one is remembered. It is destroyed when that module leaves composition or
 * is replaced. The module's view is built inside a FrameLayout through AndroidView, using that
 * owner and the current UI presenting handle.
 */
package uk.co.obtenix.mybentley.dashboard.ui

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.util.kotlin.destroyableLifecycleOf

@Composable
fun ViewDashboardModuleWrapper(modifier: Modifier = Modifier, module: ViewDashboardModule)
{
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // Keyed on module, so a new module gets a fresh owner instead of reusing one that may already
    // be destroyed.
    val destroyableLifecycleOwner = remember(module) {
        lifecycleOwner.destroyableLifecycleOf()
    }
    
    // Runs dispose on leaving composition or when module changes, ending the owner's lifecycle.
    DisposableEffect(module) {
        object : DisposableEffectResult
        {
            override fun dispose()
            {
                destroyableLifecycleOwner.destroy()
            }
        }
    }
    
    // Recreate the hosted view when the module changes
    key(module) {
        val uiPresenting = LocalUIPresenting.current
        
        AndroidView(
            { context ->
                val layout = FrameLayout(context)
                // Clipping is turned off here and on the parent, so the module's content may draw
                // outside the frame's bounds.
                layout.clipChildren = false
                layout.clipToPadding = false
                layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.addView(
                    module.createView(layout, destroyableLifecycleOwner, uiPresenting)
                )
                layout
            },
            modifier = modifier
                .testTag(module.javaClass.name)
                .fillMaxWidth(),
            update = { layout ->
                (layout.parent as? ViewGroup)?.clipChildren = false
            }
        )
    }
}
