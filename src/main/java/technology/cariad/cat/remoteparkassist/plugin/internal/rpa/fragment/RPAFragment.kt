/*
 * Hosts the remote park assist screen in a Fragment, the older path of RPAStarter.start, and
 * connects it to the RPAContentController contract as RPACompose does for Compose hosts. Its view
 * is a ComposeView that renders RPAContent with the latest screen view model. While the view
 * exists, the window callbacks are installed, the display metrics and view size are reported, and
 * lifecycle and focus changes go to updateRPALifecycle. Destroying the fragment stops the RPA.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPAWindowCallbackDecorator
import technology.cariad.cat.remoteparkassist.plugin.util.DeviceDisplaySize
import technology.cariad.cat.remoteparkassist.plugin.util.getDisplayHeight
import technology.cariad.cat.remoteparkassist.plugin.util.getDisplayWidth
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel

@Deprecated("Use RPAStarter.startWithCompose")
internal class RPAFragment : Fragment(), RPAContentController {

    // The legacy view model works on the instance shared through RPARunningManager, so this one
    // sees the session that RPAStarter.start started.
    override val rpaViewModel: RPAViewModel = LegacyRPAViewModelForFragmentOnly()

    override val deviceDisplayWidthInPx: Float?
        get() = context?.getDisplayWidth()?.toFloat()

    override val deviceDisplayHeightInPx: Float?
        get() = context?.getDisplayHeight()?.toFloat()

    override var windowCallback: RPAWindowCallbackDecorator? = null

    override val rpaScreenViewModel = MutableStateFlow<RPAScreenViewModel?>(null)

    override val windowHasFocus = MutableStateFlow(true)

    private val lifecycleObserver = LifecycleEventObserver { owner, _ ->
        updateRPALifecycle(windowHasFocus.value, owner.lifecycle.currentState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                val screenViewModel by rpaScreenViewModel.collectAsStateWithLifecycle()
                RPAContent(rpaViewModel = rpaViewModel, rpaScreenViewModel = screenViewModel)
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpWindowCallbacks(requireActivity().window)
        rpaViewModel.updateDisplayMetrics(metrics = resources.displayMetrics)
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val activity = activity ?: return@addOnLayoutChangeListener
            rpaViewModel.updateDisplayCalculationInDp(
                rpaViewSize = Size(v.width, v.height),
                deviceDisplaySize = DeviceDisplaySize.fromContext(context = activity),
                isInMultiWindowMode = activity.isInMultiWindowMode
            )
        }
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Unlike RPACompose, the focus change is passed on at once, as there is no composition that
     * observes windowHasFocus.
     */
    override fun windowFocusChanged(hasFocus: Boolean) {
        super.windowFocusChanged(hasFocus)
        updateRPALifecycle(hasFocus, viewLifecycleOwner.lifecycle.currentState)
    }

    override fun onDestroyView() {
        viewLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        tearDownWindowCallbacks(requireActivity().window)
        super.onDestroyView()
    }

    override fun onDestroy() {
        rpaViewModel.stopRPAImmediately()
        super.onDestroy()
    }
}
