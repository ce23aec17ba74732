/*
 * A full-width row that inflates a labeled radio button into itself and acts as a Checkable, with
 * its checked state taken from the radio button. Clicking the radio button calls performClick on
 * the row, so one click listener on the row handles both.
 */
package uk.co.obtenix.mybentley.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RadioButton
import uk.co.obtenix.mybentley.databinding.LayoutRadioButtonRowBinding

class RadioButtonRow(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Checkable {

    /**
     * Set by inflate, which init calls. Each later call to inflate adds another child and points
     * this field at the new button.
     */
    lateinit var radioButton: RadioButton

    init {
        inflate()
    }

    fun inflate(radioButtonText: String? = null) {
        LayoutRadioButtonRowBinding.inflate(LayoutInflater.from(context), this, false).apply {
            addView(root)
            label.text = radioButtonText
            this@RadioButtonRow.radioButton = radioButton
            radioButton.setOnClickListener(::onRowClick)
        }
    }

    private fun onRowClick(view: View) {
        performClick()
    }

    /**
     * Always returns new match-parent by wrap-content params, whatever the parent assigned.
     */
    override fun getLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    override fun isChecked() = radioButton.isChecked

    override fun setChecked(value: Boolean) {
        radioButton.isChecked = value
    }

    override fun toggle() {
        radioButton.isChecked = !radioButton.isChecked
    }
}
