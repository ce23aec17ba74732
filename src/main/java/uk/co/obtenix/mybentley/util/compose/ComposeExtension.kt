/*
 * Compose UI for a login prompt. columnLambda draws a column with one row, holding a themed banner
 * text and an icon button whose click calls startLogin, which hands off to LoginManager. rowLambda
 * is an empty RowScope content block.
 */
package uk.co.obtenix.mybentley.util.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.c
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.kotlin.composeString

val rowLambda: @Composable RowScope.() -> Unit =
    {
    }

@Composable
fun columnLambda() {
    Column(
        modifier = Modifier.c(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.h(),
            horizontalArrangement = Arrangement.g(),
            verticalAlignment = Alignment.i()
        ) {
            // weight(1f) gives the text the row width left over after the button, and the
            // horizontal padding keeps it away from its neighbours.
            BentleyStringText(
                composeString(R.string.login_banner_text),
                textStyle = BentleyTypography.defaultStyle.withColor(
                    BentleyTheme.colors.textColor()
                ),
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Spacings.spacing16)
            )
            // The label comes from a string resource and the tint from the theme, so both follow
            // the current locale and color scheme.
            BentleyIconButton(
                drawableRes = R.drawable.icon,
                clicked = { startLogin() },
                tintColor = BentleyTheme.colors.iconTint(),
                textLabel = composeString(R.string.login_button_label),
            )
        }
    }
}

/**
 * Called from the button's click handler; all login work happens in LoginManager.
 */
fun startLogin() {
    LoginManager.startLogin()
}
