/*
 * Shows a screen with two pickers stacked in a column: a duration picker, then an hours picker in
 * time mode. Each picker's current value lives in remembered Compose state that its change
 * callback overwrites, so the selection survives recomposition but is not read anywhere else on
 * the screen.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.ixmevex.compose.widgets.DurationPicker
import de.ixmevex.compose.widgets.DurationPickerParameters
import de.ixmevex.compose.widgets.HoursPicker
import de.ixmevex.compose.widgets.NumberPickerHours
import de.ixmevex.compose.widgets.VerticalSpacerM
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.resolvePluralString

class GEMTimePickerFragment : BaseFragment() {
	override val title get() = screenTitle
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = bentleyComposeViewForBaseFragment(inflater) {
		ToolbarContent(
			title = composeString(R.string.timePickerTitle)
		) {
			Column(
				modifier = Modifier,
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				// The parameters are rebuilt on every recomposition, but the duration state below
				// takes their minTime only once, because remember runs its lambda only on the
				// first composition.
				val durationPickerParameters = DurationPickerParameters(9, 4386, 5)
				val durationPickerValue = remember { mutableStateOf(durationPickerParameters.minTime) }
				// The picker is controlled: it shows value and reports edits through
				// valueDidChange, so without the write-back to the state the displayed duration
				// would never change; the unit labels use the plural form chosen for a count of 2.
				DurationPicker(
					parameters = durationPickerParameters,
					duration = durationPickerValue.value,
					onDurationChange = { durationPickerValue.value = it },
					secondHint = resolvePluralString(R.plurals.hoursPlural, 2),
					thirdHint = resolvePluralString(R.plurals.minutesPlural, 2),
					firstHint = composeString(R.string.durationPickerLabel)
				)
				VerticalSpacerM()
				val numberPickerValue =
					remember {
						mutableStateOf(
							NumberPickerHours(5, 10)
						)
					}
				val context = LocalContext.current
				// The design system's HoursPicker has no 12/24-hour switch, so the device setting
				// (DateFormat.is24HourFormat(context)) is not applied.
				HoursPicker(
					hours = numberPickerValue.value,
					onHoursChange = {
						numberPickerValue.value = it
					}
				)
			}
		}
	}

	companion object

	/**
	 * A val set to null, so getTitle always returns null; the toolbar text is passed to
	 * ToolbarContent instead.
	 */
	private val screenTitle: String? = null
}
