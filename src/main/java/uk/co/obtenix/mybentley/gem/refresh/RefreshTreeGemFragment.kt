/*
 * Shows the app's refresh tree as an indented list of nodes and lets a tester trigger refreshes
 * and read each node's last refresh outcome. The view model flattens the tree into `refreshNodes`,
 * and the adapter binds one `RefreshItem` per entry. Each holder listens to its node's
 * `refreshBindable`, and each change recolors the row's badge and rewrites its status line.
 * Toolbar actions refresh the root node, while a long press refreshes only the pressed node. Both
 * use the trigger picked from `refreshActions`.
 */
package uk.co.obtenix.mybentley.gem.refresh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.bind
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentGemRefreshtreeBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemRefreshElementBinding
import uk.co.obtenix.mybentley.errorhandling.toTechnicalError
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.PaddedDividerDecoration
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.refresh.CompoundRefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.LastRefreshState
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.asRefreshTreeNode

class RefreshTreeGemFragment : ToolBarViewModelFragment<RefreshTreeGemViewModel>() {

    override val titleText: String
        get() = getAppString(R.string.q3)

    private var subtitle: String? = null

    fun getSubtitle(): String? = subtitle

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated detached from `container`, so the base class decides where the
        // returned root view is attached.
        val binding = FragmentGemRefreshtreeBinding.inflate(inflater, container, false).apply {

            with(recyclerView) {
                layoutManager = LinearLayoutManager(context)
                adapter = Adapter()
                applyRecyclerViewPaddingInsets()
                // The callback returns true for every position, so a divider is drawn after every
                // row.
                addItemDecoration(PaddedDividerDecoration(inflater.context, 1, ::isDividerVisible))
            }

        }
        return binding.root
    }

    companion object {
        private fun isDividerVisible(holder: RecyclerView.ViewHolder) = true
    }

    override fun configureToolbar(toolbar: Toolbar) {
        super.configureToolbar(toolbar)
        // Both menu actions refresh the whole tree through the view model, not a single row's
        // node.
        toolbar.inflateMenu(R.menu.c)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.g5 -> {
                    val refreshActions = viewModel.refreshActions
                    // The dialog lists the labels in the same order as `refreshActions`, so the
                    // chosen index `which` picks the matching trigger. Passing -1 starts the
                    // dialog with no item checked.
                    AlertDialog.Builder(toolbar.context, R.style.a)
                        .setTitle("Choose a refresh")
                        .setSingleChoiceItems(
                            refreshActions.map { it.label }.toTypedArray(),
                            -1
                        ) { dialog, which ->
                            viewModel.triggerRefresh(refreshActions[which].trigger)
                            dialog.dismiss()
                        }
                        .show()
                    true
                }

                R.id.h5 -> {
                    // After a fixed 5000 ms wait it forces a refresh of the root. `NonCancellable`
                    // keeps the wait and the refresh running even if the launching scope is
                    // cancelled first.
                    launch(NonCancellable) {
                        delay(5000L)
                        viewModel.triggerRefresh(RefreshTrigger.Forced)
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * The row count and contents come from `refreshNodes`, which is built once when the view model
     * is created, so the adapter never needs a data-change notification.
     */
    private inner class Adapter : RecyclerView.Adapter<RefreshItem>() {

        override fun getItemCount(): Int {
            return viewModel.refreshNodes.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RefreshItem {
            val layoutInflater = LayoutInflater.from(context)
            return RefreshItem(
                LayoutListItemRefreshElementBinding.inflate(
                    layoutInflater,
                    viewGroup,
                    false
                ).root
            )
        }

        /**
         * Rebinding a recycled holder moves its state listener from the old node to the new one.
         */
        override fun onBindViewHolder(refreshItem: RefreshItem, position: Int) {
            with(viewModel.refreshNodes[position]) {
                refreshItem.bindViewModel(this)
            }
        }
    }

    /**
     * Each holder keeps the node view model it shows and one listener instance, so that exact
     * listener can be removed again on rebind.
     */
    private inner class RefreshItem(private val view: View) : RecyclerView.ViewHolder(view) {

        private val binding = LayoutListItemRefreshElementBinding.bind(view)

        // Updates the state text and badge whenever the node's refresh state changes
        private val stateListener: () -> Unit = {
            val lastRefreshState = viewModel?.node?.refreshBindable?.value
            val stateDescription = binding.refreshStatus
            val stateBadge = binding.refreshIcon
            when (lastRefreshState) {
                is LastRefreshState.Refreshing -> {
                    stateDescription.visibility = View.VISIBLE
                    stateDescription.setTextColor(view.context.getColor(R.color.i))
                    stateBadge.visibility = View.GONE
                }

                is LastRefreshState.Succeeded -> {
                    stateDescription.visibility = View.VISIBLE
                    stateDescription.setTextColor(view.context.getColor(R.color.s))
                    stateBadge.visibility = View.VISIBLE
                    stateBadge.imageTintList = getApplicationContext().getColorStateList(R.color.s)
                }

                is LastRefreshState.Skipped -> {
                    stateDescription.visibility = View.VISIBLE
                    stateDescription.setTextColor(view.context.getColor(R.color.e))
                    stateBadge.visibility = View.VISIBLE
                    stateBadge.imageTintList = getApplicationContext().getColorStateList(R.color.e)
                }

                is LastRefreshState.Failed -> {
                    stateDescription.visibility = View.VISIBLE
                    stateDescription.setTextColor(view.context.getColor(R.color.m))
                    stateBadge.visibility = View.VISIBLE
                    stateBadge.imageTintList = getApplicationContext().getColorStateList(R.color.m)
                }

                // A node with no state yet, or no node at all, gets a visible badge in the Skipped
                // tint and a hidden description, though the text is still set below.
                LastRefreshState.NotRefreshed, null -> {
                    stateBadge.visibility = View.VISIBLE
                    stateBadge.imageTintList = getApplicationContext().getColorStateList(R.color.e)
                    stateDescription.visibility = View.GONE
                }

                is LastRefreshState.CompoundResult -> {
                    // A compound node takes its text color and badge tint from its aggregated
                    // result's state, mapped by the two color helpers at the end of this class.
                    stateDescription.visibility = View.VISIBLE
                    stateDescription.setTextColor(colorForResult(lastRefreshState.refreshResult))
                    stateBadge.visibility = View.VISIBLE
                    stateBadge.imageTintList =
                        getApplicationContext().getColorStateList(colorResIdForResult(lastRefreshState.refreshResult))
                }
            }
            stateDescription.text = buildStatusText()
        }

        private var viewModel: RefreshItemGemViewModel? = null
        fun bindViewModel(viewModel: RefreshItemGemViewModel) {
            // The listener must come off the previous node before rebinding, or a recycled holder
            // would keep updating its views from a node it no longer shows.
            this.viewModel?.node?.refreshBindable?.removeObserver(stateListener)
            this.viewModel = viewModel
            // The binding is tied to the fragment's view lifecycle scope rather than the holder,
            // so it lasts as long as the fragment's view.
            viewModel.node?.refreshBindable?.bind(true, viewLifecycleOwner.lifecycleScope, stateListener)

            binding.refreshTitle.text = viewModel.description

            // The indent grows by 15 dp per tree level, so depth 0 gives 15 dp and depth 2 gives
            // 45 dp.
            binding.refreshSpace.minimumWidth = 15.dpToPx(view.context) * (viewModel.depth + 1)

            binding.container.setOnLongClickListener {
                // This uses the fragment's view model for the action list, but refreshes only this
                // row's node instead of the root.
                val refreshActions = this@RefreshTreeGemFragment.viewModel.refreshActions

                AlertDialog.Builder(view.context, R.style.a)
                    .setTitle("Choose a refresh")
                    .setSingleChoiceItems(refreshActions.map { it.label }.toTypedArray(), -1) { dialog, which ->
                        viewModel.node.refreshAsync(refreshActions[which].trigger)
                        dialog.dismiss()
                    }
                    .show()
                return@setOnLongClickListener true
            }
            // A plain tap shows the same status text as the row, in a dialog titled with the
            // node's title.
            binding.container.setOnClickListener {
                showStatusDialog()
            }
        }

        /**
         * A compound node recurses through its child components, and any other node counts as a
         * leaf, so the result holds only leaf nodes from every depth below.
         */
        private fun RefreshTreeNode.flattenLeafNodes(): List<RefreshTreeNode> {
            return when (this) {
                is CompoundRefreshTreeNode -> childComponents.flatMap { it.asRefreshTreeNode.flattenLeafNodes() }
                else -> listOf(this)
            }
        }

        /**
         * The text is read on demand from the node's current state, so the row and the dialog
         * always show the latest value.
         */
        fun buildStatusText(): String {
            val lastRefreshState = viewModel?.node?.refreshBindable?.value
            return when (lastRefreshState) {
                LastRefreshState.Refreshing -> "refreshing..."
                LastRefreshState.NotRefreshed -> "not refreshed"
                is LastRefreshState.Skipped -> "skipped: ${lastRefreshState.reason}"
                is LastRefreshState.Failed ->
                    "failed: ${lastRefreshState.error?.toTechnicalError()}"

                null -> "null"
                is LastRefreshState.Succeeded -> "success: ${lastRefreshState.duration.toFloat() / 1000} s"
                is LastRefreshState.CompoundResult -> {
                    val leafNodes = viewModel?.node!!.flattenLeafNodes()
                    val allCount = leafNodes.size
                    val successCount =
                        leafNodes.count { it.refreshBindable.value is LastRefreshState.Succeeded }
                    val failedCount =
                        leafNodes.count { it.refreshBindable.value is LastRefreshState.Failed }
                    // Skipped is whatever is neither succeeded nor failed. For example, 5 leaves
                    // with 3 succeeded and 1 failed give "5: 1 failed, 3 succeeded, 1 skipped".
                    val skippedCount = allCount - successCount - failedCount
                    "$allCount: $failedCount failed, $successCount succeeded, $skippedCount skipped"
                }
            }
        }

        private fun showStatusDialog() {
            AlertDialog.Builder(view.context, R.style.a)
                .setTitle(viewModel?.description)
                .setMessage(buildStatusText())
                .show()
        }

        /**
         * This returns a resolved color value for `setTextColor`. `colorResIdForResult` returns
         * the matching resource id for a tint list, and both map each state to the same resource.
         */
        @ColorInt
        private fun colorForResult(result: RefreshResult): Int {
            return when (result.state) {
                RefreshResult.State.SUCCESS -> view.context.getColor(R.color.s)
                RefreshResult.State.FAILED -> view.context.getColor(R.color.m)
                RefreshResult.State.SKIPPED -> view.context.getColor(R.color.e)
            }
        }

        private fun colorResIdForResult(result: RefreshResult): Int {
            return when (result.state) {
                RefreshResult.State.SUCCESS -> R.color.s
                RefreshResult.State.FAILED -> R.color.m
                RefreshResult.State.SKIPPED -> R.color.e
            }
        }
    }
}
