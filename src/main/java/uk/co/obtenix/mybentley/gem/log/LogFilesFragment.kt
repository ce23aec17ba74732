/*
 * Shows the log files as a filterable list that supports swiping to delete, opening a file, and a
 * multi-select action mode for deleting, selecting all or sharing. Log files load on an IO
 * coroutine when the view is created. A long click starts the action mode and sets the shared
 * isEditMode flag, which then changes what clicks do and blocks swiping. Ending the action mode
 * clears every selection and edit mode together. A swipe only marks an item, and it is deleted
 * after a two-second undo window unless the user undoes it.
 */
package uk.co.obtenix.mybentley.gem.log

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.snackbar.Snackbar
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListFragment
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperAdapter
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperCallback
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeleteItemDecoration
import uk.co.obtenix.mybentley.databinding.LayoutListItemLogFileBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.gem.log.file.LogFileFragment
import uk.co.obtenix.mybentley.observables.bindCheckBox
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser

/**
 * The view model owns the log file list, and its filterViewModel.filteredItems gives the visible
 * rows, which adapter positions index into.
 */
class LogFilesFragment : FilterListFragment<LogFilesViewModel, LogFile>() {
    companion object {}

    override fun createViewHolder(
        parent: ViewGroup,
        position: Int,
        parentLifecycleOwner: LifecycleOwner
    ) =
        ViewHolder(
            LayoutListItemLogFileBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), parentLifecycleOwner
        )

    /**
     * Builds one ACTION_SEND_MULTIPLE intent that carries a content URI for every given file, then
     * opens the share chooser.
     */
    private fun shareFiles(files: List<LogFile>) {
        lifecycleScope.launch(Dispatchers.IO) {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            val uris = ArrayList<Uri?>()
            for (file in files) {
                // FileProvider throws if this authority has no configured provider or the file
                // lies outside its configured paths.
                val uri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    "uk.co.obtenix.mybentley.provider",
                    file.file
                )
                uris.add(uri)
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // A text wildcard type lets any app that accepts text streams receive the files.
            shareIntent.type = "text/*"
            startShareChooser(getApplicationContext(), shareIntent)
        }
    }

    /**
     * Read by the adapter, the click handlers and the checkboxes, so all rows switch mode together
     * when it changes.
     */
    private var isEditMode = mutableBindableOf(false)

    /**
     * Passed to startActionMode on a long click; it runs the action bar for bulk operations on
     * selected rows.
     */
    private val listChoiceListener = object : AbsListView.MultiChoiceModeListener {

        // Tracks only what the select-all button last set, not the real selection, so manual
        // toggles do not change it.
        private var allSelected: Boolean = false

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            isEditMode.value = true

            this@LogFilesFragment.hideKeyboardFromFragment()

            val menuInflater = mode?.menuInflater
            menuInflater?.inflate(R.menu.menu_log_files_action_mode, menu)
            return true
        }

        // Runs however the mode ends, including after sharing, so selections never leak into
        // normal browsing.
        override fun onDestroyActionMode(mode: ActionMode?) {
            viewModel.selectAll(false)
            isEditMode.value = false

            allSelected = false
        }

        // Returning false means the menu built in onCreateActionMode is never changed afterwards.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.action_delete_log_files -> {
                    viewModel.deleteSelectedLogFiles()
                    return true
                }
                R.id.action_select_all_log_files -> {
                    // Pressing the button first selects every file (false to true), and pressing
                    // it again deselects every file.
                    allSelected = !allSelected
                    viewModel.selectAll(allSelected)
                    return true
                }
                R.id.action_share_log_files -> {
                    // Only visible rows that are checked get shared, and the mode is then
                    // finished, which also clears the selection.
                    shareFiles(viewModel.filterViewModel.filteredItems.value.filter { l -> l.isSelected.value })
                    mode?.finish()
                    return true
                }
            }
            return false
        }

        override fun onItemCheckedStateChanged(
            mode: ActionMode?,
            position: Int,
            id: Long,
            checked: Boolean
        ) {
        }
    }

    override fun createAdapter(parentLifecycleOwner: LifecycleOwner) =
        Adapter(parentLifecycleOwner)

    override val title: String? get() {
        return filterQuery
    }

    override val titleText get() = getAppString(R.string.log_files_title)

    override val hint: String get() {
        return filterHint
    }

    private var filterQuery: String? = null

    private val filterHint = "Filter log files after name or start date"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Loading runs off the main thread and is started before the base class builds the view,
        // so it can overlap view creation.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.loadLogFiles()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = binding.recyclerView

        // Only a leftward swipe triggers removal, and the adapter decides per row whether swiping
        // is allowed.
        val swipeToDeletableItemTouchHelperCallback = SwipeToDeletableItemTouchHelperCallback(
            recyclerView.context,
            filterListAdapter as Adapter,
            ItemTouchHelper.LEFT
        )

        val swipeToDeleteTouchHelper = ItemTouchHelper(
            swipeToDeletableItemTouchHelperCallback
        )
        swipeToDeleteTouchHelper.attachToRecyclerView(recyclerView)

        val swipeColor = color(R.color.swipe_to_delete_background)

        recyclerView
            .addItemDecoration(SwipeToDeleteItemDecoration(swipeColor))
        recyclerView.applyRecyclerViewPaddingInsets()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Makes deletion two-phase, with showUndo marking the row and removeItem deleting it
     * after the undo window.
     */
    inner class Adapter(parentLifecycleOwner: LifecycleOwner) :
        FilterListAdapter(parentLifecycleOwner), SwipeToDeletableItemTouchHelperAdapter {

        /**
         * Set while a swipe removal is waiting, so only one removal can be pending at a time.
         */
        private var removePending = false

        /**
         * Blocks a second swipe during a pending removal and blocks swiping in edit mode, where
         * rows are being selected.
         */
        override fun isSwipeable(swipedPosition: Int): Boolean {
            return !removePending &&
                    !(isEditMode.value)
        }

        override fun isUndoEnabled() = true

        /**
         * Reads the item up front for the snackbar text, then waits as long as the snackbar is
         * shown before deciding.
         */
        override fun showUndo(position: Int) {
            lifecycleScope.launch {
                removePending = true
                var undone = false
                val removedItem = viewModel.filterViewModel.filteredItems.value[position]
                val snackBar = Snackbar.make(
                    binding.root,
                    "Removing ${removedItem.name}",
                    2000
                )
                // Undo rebinds the row so it slides back into view, clears the pending flag and
                // marks this removal as undone for the delayed check.
                snackBar.setAction("Undo") {
                    notifyItemChanged(position)
                    removePending = false
                    undone = true
                }.show()
                // Matches the snackbar's 2000 ms duration. For example, an undo tapped at 1500 ms
                // leaves undone true, and nothing is deleted.
                delay(2000L)
                // Only remove if the user did not undo within the snackbar's duration
                if (!undone) {
                    removeItem(position)
                }
            }
        }

        /**
         * Deletes through the view model by position and clears the pending flag so swiping works
         * again.
         */
        override fun removeItem(swipedPosition: Int) {
            viewModel.deleteLogFile(swipedPosition)
            removePending = false
            notifyItemRemoved(swipedPosition)
        }

        override fun isSwipeEnabled() = true
    }

    inner class ViewHolder(
        val itemBinding: LayoutListItemLogFileBinding,
        parentLifecycleOwner: LifecycleOwner
    ) :
        FilterListFragment.ViewHolder<LogFile>(itemBinding, parentLifecycleOwner) {


        /**
         * Binds the text fields and the checkbox and sets click behaviour, which depends on
         * isEditMode at click time rather than at bind time.
         */
        override fun bindData(
            item: LogFile,
            editModeViewState: EditModeViewState<*>?
        ) {
            super.bindData(item, editModeViewState)

            val checkBox = itemBinding.checkBox
            // Ties the checkbox to the item's isSelected, so select-all and toggleSelection show
            // up on screen.
            checkBox.bindCheckBox(viewLifecycleOwner, item.isSelected)

            itemBinding.fileNameValue.text = item.name
            itemBinding.createdValue.text = item.start
            itemBinding.modifiedValue.text = item.end
            itemBinding.fileSizeValue.text = item.size

            checkBox.bindVisibility(this, isEditMode)

            // In edit mode a tap toggles selection; otherwise it opens that file's detail screen.
            itemBinding.container.setOnClickListener { v ->
                if (isEditMode.value) {
                    toggleSelection(item)
                } else {
                    this@LogFilesFragment.hideKeyboardFromFragment()
                    pushFragment(LogFileFragment.newInstance(item))
                }
            }
            // Only outside edit mode does a long press start the action mode and select the
            // pressed row. The long press is always consumed, so no click follows it.
            itemBinding.container.setOnLongClickListener { v ->
                if (!isEditMode.value) {
                    activity?.startActionMode(
                        listChoiceListener
                    )
                    toggleSelection(item)
                }
                true
            }
        }

        /**
         * Flips the bound flag, and the checkbox binding updates the view.
         */
        fun toggleSelection(logFile: LogFile) {
            logFile.isSelected.value = !logFile.isSelected.value
        }
    }


}
