/*
 * Adds an edit mode to toolbar fragments: a toolbar item switches editMode on, and an observer on
 * editMode starts or finishes a contextual action mode. The action mode shows one accept item
 * whose enabled and visible state follows actionItemEnabled and actionItemVisible. Ending edit
 * mode sets editMode back to false. The accepted flag records whether editing ended through the
 * accept item, so finishEditMode tells subclasses which way it ended.
 */
package uk.co.obtenix.mybentley.ui.editmode

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.constantBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.util.kotlin.tintAllMenuItems

abstract class EditModeFragment<T : ViewModel> : ToolBarViewModelFragment<T>() {

    private lateinit var editItem: MenuItem

    /**
     * Reset when the action mode is created and set by finishEditMode; onDestroyActionMode checks
     * it so an accepted edit is not finished again as cancelled.
     */
    private var accepted = false

    val editMode = mutableBindableOf(false)
    protected open val editable = true

    open val editItemVisible = constantBindable(value = true)

    open val actionItemEnabled = computedBindable { true }

    open val actionItemVisible = computedBindable { true }

    override fun configureToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.g)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.k5 -> {
                    editMode.value = true
                    true
                }

                else -> false
            }
        }

        editItem = toolbar.menu.findItem(R.id.k5)
        // Read only once, when the toolbar is built; later changes to editItemVisible are not
        // applied to the item here.
        editItem.isVisible = editItemVisible.value
    }

    /**
     * While editing, back cancels editing and returns true to consume the press; otherwise false
     * leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean =
        if (editMode.value) {
            finishEditMode(false)
            true
        } else {
            false
        }

    /**
     * Overrides should call super, since clearing editMode here is what makes editModeObserver
     * finish the action mode.
     */
    open fun finishEditMode(accepted: Boolean) {
        this.accepted = accepted
        editMode.value = false
    }

    private val actionModeCallback = object : ActionMode.Callback {
        private var menuItem: MenuItem? = null

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.h, menu)
            context?.let { menu.tintAllMenuItems(it) }
            menuItem = menu.findItem(R.id.l5)

            actionItemEnabled.addLifecycleObserverNotifying(viewLifecycleOwner, true, enabledObserver)
            actionItemVisible.addLifecycleObserverNotifying(viewLifecycleOwner, true, visibleObserver)

            accepted = false

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.l5 -> {
                    finishEditMode(true)
                }
            }
            return true
        }

        // Also runs when the action mode closes some way other than the accept item; accepted is
        // then false, so edit mode ends as cancelled.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionItemEnabled.removeObserver(enabledObserver)
            actionItemVisible.removeObserver(visibleObserver)

            if (!accepted) {
                finishEditMode(false)
            }
        }

        private fun updateEnabled() {
            menuItem?.isEnabled = actionItemEnabled.value
        }

        private val enabledObserver = { updateEnabled() }

        private fun updateVisible() {
            menuItem?.isVisible = actionItemVisible.value
        }

        private val visibleObserver = { updateVisible() }
    }

    /**
     * Kept as a property so onViewCreated and onDestroyView pass the very same lambda instance.
     */
    private val editModeObserver: () -> Unit = {
        if (editMode.value) {
            startActionMode(actionModeCallback)
        } else {
            finishActionMode()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editMode.addLifecycleObserverNotifying(viewLifecycleOwner, true, editModeObserver)
    }

    override fun onDestroyView() {
        editMode.removeObserver(editModeObserver)
        super.onDestroyView()
    }
}
