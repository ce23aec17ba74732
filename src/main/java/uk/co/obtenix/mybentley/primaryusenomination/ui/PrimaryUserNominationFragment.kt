/*
 * Shows step-by-step instructions for nominating a primary user of a vehicle, choosing one set of
 * steps from the main unit type given at construction. onCreateView wraps everything in the theme
 * and a titled toolbar, then branches on that type to one of four show functions. Each show
 * function passes its own step rows to primaryUserInformation, which places them between a shared
 * first step and a closing note. Every step is drawn by instructionRow, which pairs a step label
 * with instruction text that can end in a small inline icon.
 */
package uk.co.obtenix.mybentley.primaryusenomination.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.em
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.theme.Theme
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.HorizontalSpacerXS
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerS
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.vehicle.MainUnitType

/**
 * unitType is a constructor property that only onCreateView reads, to decide which step list to
 * render.
 */
class PrimaryUserNominationFragment(private val unitType: MainUnitType?) : BaseFragment() {

    companion object {

        /**
         * Leaving out the argument gives a null unit type, which takes the fallback branch in
         * onCreateView.
         */
        fun create(
                mainUnitType: MainUnitType? = null,
        ): PrimaryUserNominationFragment {
            return PrimaryUserNominationFragment(mainUnitType)
        }
    }

    // region UI

    @Composable
    fun instructionRow(stringId: Int, inlineStringId: Int, trailingIcon: Int? = null) {
        // Builds the instruction text. The placeholder marker is appended only when trailingIcon
        // is given, so its alternate text "[trailingIcon]" is never added without the matching map
        // entry below.
        val text = buildAnnotatedString {
            append(composeString(inlineStringId))
            if (trailingIcon != null) {
                // This id must equal the key in trailingContent. Otherwise the marker has no
                // content to draw and only the alternate text can show.
                appendInlineContent("trailingIconContent", "[trailingIcon]")
            }
        }
        // The placeholder reserves a 1.5 em square, centred on the text line. The icon fills that
        // height and is padded on its start side by spacing4, so the icon's size follows the font
        // scale rather than fixed pixels.
        val trailingContent = if (trailingIcon != null) {
            mapOf(
                    "trailingIconContent" to InlineTextContent(
                            Placeholder(
                                    width = 1.5.em,
                                    height = 1.5.em,
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter),
                            children = {
                                BentleyIcon(
                                        id = trailingIcon,
                                        modifier = Modifier
                                                .fillMaxHeight()
                                                .padding(start = Spacings.spacing4),
                                )
                            })
            )
        } else {
            // With no icon the text has no inline marker, so an empty map is enough and nothing is
            // looked up.
            emptyMap()
        }
        // The label and the instruction sit side by side, separated by an extra-small spacer and
        // centred vertically, so a two-line instruction stays level with its label.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            BentleyStringText(
                    text = composeString(stringId),
                    modifier = Modifier.weight(1f),
                    typography = BentleyTypography.labelLight,
            )

            HorizontalSpacerXS()
            BentleyText(
                    text = text,
                    modifier = Modifier.weight(1f),
                    typography = de.ixmevex.bentleyui.theme.BentleyTypography.mediumNormal,
                    inlineContent = trailingContent
            )
        }
    }

    @Composable
    fun primaryUserInformation(content: @Composable ColumnScope.() -> Unit) {
        // The order is fixed: a large top gap, step 1, the caller's steps, a small gap, then the
        // note. Because step 1 is always drawn here, callers start their labels at step 2.
        Column(
                modifier = Modifier.padding(Spacings.spacing16),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacer2XL()
            instructionRow(R.string.primary_user_nomination_step_label_1, R.string.primary_user_nomination_first_step)
            // The content runs in ColumnScope, so the caller's rows stack below step 1 in the same
            // column.
            content()
            VerticalSpacerS()
            BentleyStringText(text = composeString(R.string.primary_user_nomination_note), typography = BentleyTypography.subText)
        }
    }

    @Composable
    fun showMib2() = primaryUserInformation {
        instructionRow(R.string.primary_user_nomination_step_label_2, R.string.primary_user_nomination_mib2_step_2, R.drawable.ic_primary_user_nomination_mib2_step_2)
        instructionRow(R.string.primary_user_nomination_step_label_3, R.string.primary_user_nomination_mib2_step_3, R.drawable.ic_primary_user_nomination_mib2_step_3)
        instructionRow(R.string.primary_user_nomination_step_label_4, R.string.primary_user_nomination_mib2_step_4)
        instructionRow(R.string.primary_user_nomination_step_label_5, R.string.primary_user_nomination_mib2_step_5)
    }

    @Composable
    fun showMib2New() = primaryUserInformation {
        instructionRow(R.string.primary_user_nomination_step_label_2, R.string.primary_user_nomination_mib2_new_step_2, R.drawable.ic_primary_user_nomination_mib2_step_2)
        instructionRow(R.string.primary_user_nomination_step_label_3, R.string.primary_user_nomination_mib2_new_step_3, R.drawable.ic_primary_user_nomination_mib2_new_step_3)
        instructionRow(R.string.primary_user_nomination_step_label_4, R.string.primary_user_nomination_mib2_new_step_4)
        instructionRow(R.string.primary_user_nomination_step_label_5, R.string.primary_user_nomination_mib2_new_step_5)
        instructionRow(R.string.primary_user_nomination_step_label_6, R.string.primary_user_nomination_mib2_new_step_6)
    }

    @Composable
    fun showMib3() = primaryUserInformation {
        instructionRow(R.string.primary_user_nomination_step_label_2, R.string.primary_user_nomination_mib3_step_2)
        instructionRow(R.string.primary_user_nomination_step_label_3, R.string.primary_user_nomination_mib3_step_3, R.drawable.ic_primary_user_nomination_mib3_step_3)
        instructionRow(R.string.primary_user_nomination_step_label_4, R.string.primary_user_nomination_mib3_step_4)
    }

    @Composable
    fun showValidation() = primaryUserInformation {
        instructionRow(R.string.primary_user_nomination_step_label_2, R.string.primary_user_nomination_validation_step_2)
    }

    /**
     * The theme is applied outermost, so the toolbar and every instruction row pick up its colours
     * and typography.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            bentleyComposeViewForBaseFragment(inflater) {
                Theme {
                    ToolbarContent(title = composeString(R.string.primary_user_nomination_title)) {
                        // Without a known main unit type the validation instructions are shown
                        when (unitType) {
                            MainUnitType.MIB3 -> showMib3()
                            MainUnitType.MIB2 -> showMib2()
                            MainUnitType.MIB2New -> showMib2New()
                            null -> showValidation()
                        }
                    }
                }
            }

    // endregion
}
