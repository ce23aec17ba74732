/*
 * Builds a scrollable showcase of the button widgets: primary, secondary and tertiary text
 * buttons, active and disabled variants, and a row of two icon buttons. onCreateView wraps
 * ButtonExamples in a toolbar screen. Every click handler is empty, so the screen only displays
 * the widgets. BentleyButton is imported twice, once as the composable and once under the alias
 * BentleyButtonType, which is used only to reach the Secondary and Tertiary colour values.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.horizontalPadding16
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyButton as BentleyButtonType
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.HorizontalSpacerM
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class UIComposeElementsButtonsFragment : BaseFragment() {
	override val title get() = screenTitle
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = bentleyComposeViewForBaseFragment(inflater) {
		ToolbarContent(
			title = "UI Compose Elements Buttons"
		) {
			ButtonExamples()
		}
	}

	companion object {}

	@Composable
	fun ButtonExamples() {
		// verticalScroll with rememberScrollState keeps the scroll position across recompositions.
		// It also lets the column scroll when the stacked buttons are taller than the screen.
		Column(
			modifier = Modifier.verticalScroll(rememberScrollState()),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			VerticalSpacerL()
			// Buttons without buttonColors use the widget's default colours, which this screen
			// labels primary. Passing enabled = false gives the inactive variant.
			BentleyButton(
				onClick = {},
				text = "Primary Button Active",
				modifier = Modifier.horizontalPadding16()
			)
			VerticalSpacerM()
			BentleyButton(
				onClick = {},
				enabled = false,
				text = "Primary Button Inactive",
				modifier = Modifier.horizontalPadding16()
			)
			VerticalSpacerM()
			BentleyButton(
				onClick = {},
				buttonType = BentleyButtonType.Secondary,
				text = "Secondary Button Active",
				modifier = Modifier.horizontalPadding16()
			)
			VerticalSpacerM()
			BentleyButton(
				onClick = {},
				buttonType = BentleyButtonType.Secondary,
				enabled = false,
				text = "Secondary Button Inactive",
				modifier = Modifier.horizontalPadding16()
			)
			VerticalSpacerM()
			BentleyButton(
				onClick = {},
				buttonType = BentleyButtonType.Toolbar,
				text = "Tertiary Button (Light)",
				modifier = Modifier.horizontalPadding16()
			)
			VerticalSpacerM()
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top
			) {
				// The two icons come from different resource classes: the first from the app's R
				// and the second from the widget library's R. Both content descriptions are app
				// strings read by accessibility services.
				BentleyIconButton(
					icon = R.drawable.iconFirst,
					onClick = {},
					modifier = Modifier.horizontalPadding16(),
					contentDescription = composeString(R.string.iconFirstDescription)
				)
				HorizontalSpacerM()
				BentleyIconButton(
					icon = de.ixmevex.compose.R.drawable.iconSecond,
					onClick = {},
					modifier = Modifier.horizontalPadding16(),
					contentDescription = composeString(R.string.iconSecondDescription)
				)
			}
			VerticalSpacerM()
		}
	}

	/**
	 * Never assigned, so title is null here as well.
	 */
	private val screenTitle: String? = null
}
