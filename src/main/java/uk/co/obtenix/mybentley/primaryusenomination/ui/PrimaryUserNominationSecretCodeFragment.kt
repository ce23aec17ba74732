/*
 * Shows a vehicle secret code in a toolbar screen, with an intro text above it and a note below
 * it, followed by a how-to-set row. The info button in that row opens the nomination explanation
 * fragment for the same main unit type. Both values arrive as constructor properties, normally
 * through create. The HowToSet and VehicleSecretCode composables are called only from the content
 * lambda in onCreateView, in a fixed order that gives the vertical layout.
 */
package uk.co.obtenix.mybentley.primaryusenomination.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySingleLineListItem
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerM
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.vehicle.MainUnitType

class PrimaryUserNominationSecretCodeFragment(
    private val vehicleSecretCode: String,
    private val mainUnitType: MainUnitType?,
) : BaseFragment() {
    /**
     * Builds the view with bentleyComposeViewForBaseFragment, so the screen is Compose content
     * hosted in this BaseFragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(title = composeString(R.string.primary_user_nomination_secret_code_title)) {
            // This horizontal padding applies to every child, so the full-width code and the list
            // row below are inset by spacing16 on both sides.
            Column(
                modifier = Modifier.padding(horizontal = Spacings.spacing16)
            ) {
                VerticalSpacer2XL()
                BentleyStringText(
                    text = composeString(R.string.primary_user_nomination_secret_code_intro),
                    typography = BentleyTypography.labelLight,
                )
                // The code sits between the intro and the note, and its own spacers and dividers
                // separate it from both texts.
                VehicleSecretCode(vehicleSecretCode)
                BentleyStringText(
                    text = composeString(R.string.primary_user_nomination_secret_code_note),
                    typography = BentleyTypography.labelLight,
                )
                VerticalSpacer2XL()
                HowToSet()
            }
        }
    }

    /**
     * The list item turns off its own divider and uses zero horizontal padding. The column already
     * supplies the inset, and the explicit Dividers above and below frame the row.
     */
    @Composable
    fun HowToSet() {
        Divider()

        BentleySingleLineListItem(
            title = composeString(R.string.primary_user_nomination_how_to_set),
            showBottomContent = false,
            horizontalPadding = 0.dp,
            typography = BentleyTypography.statusText,
        ) {
            // uiPresenting may be null. In that case the tap presents nothing.
            BentleyIconButton(
                icon = R.drawable.ic_info,
                contentDescription = composeString(R.string.primary_user_nomination_how_to_set_info_description),
                color = BentleyTheme.colors.primary,
                onClick = {
                    uiPresenting?.presentFragmentModally(
                        PrimaryUserNominationFragment.create(mainUnitType)
                    )
                },
            )
        }

        Divider()
    }

    /**
     * The parameter shadows the property of the same name, and the caller passes that property.
     * The output is a 2XL spacer, a divider, the code centred in h1 with 16 of vertical padding, a
     * second divider and a medium spacer.
     */
    @Composable
    fun VehicleSecretCode(vehicleSecretCode: String) {
        VerticalSpacer2XL()
        Divider()

        BentleyStringText(
            text = vehicleSecretCode,
            modifier = Modifier
                .padding(vertical = Spacings.spacing16)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.h1,
        )

        Divider()

        VerticalSpacerM()
    }

    companion object {
        /**
         * The factory only forwards both values to the constructor by name.
         */
        fun create(
            vehicleSecretCode: String,
            mainUnitType: MainUnitType?,
        ) = PrimaryUserNominationSecretCodeFragment(
            vehicleSecretCode = vehicleSecretCode,
            mainUnitType = mainUnitType,
        )
    }
}
