/*
 * Renders a collapsible list entry as a tappable header row above content that animates open and
 * closed. Tapping the header only calls toggleExpanded, so the caller owns the state and must pass
 * the new isExpanded value back in. That one flag drives both the chevron rotation and
 * ExpandableContent, whose enter and exit transitions each run for 300 ms. The item's own
 * isExpanded field is never read here.
 */
package de.ixmevex.compose.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import de.ixmevex.compose.R
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings

/**
 * Because visible defaults to true, calling this without that argument shows the content
 * immediately.
 */
@Composable
fun ExpandableContent(
    visible: Boolean = true,
    expandedContent: @Composable () -> Unit,
) {
    // The transitions are remembered, so they are built once and reused across recompositions. The
    // content grows downward from its top edge while fading in from 0.3 alpha, and both parts run
    // together over 300 ms.
    val enterTransition: EnterTransition = remember {
        expandVertically(
            expandFrom = Alignment.Top,
            animationSpec = tween(durationMillis = 300),
        ) + fadeIn(
            animationSpec = tween(durationMillis = 300),
            initialAlpha = 0.3f,
        )
    }
    // This mirrors the enter transition: the content shrinks toward its top edge while fading to
    // fully transparent.
    val exitTransition: ExitTransition = remember {
        shrinkVertically(
            shrinkTowards = Alignment.Top,
            animationSpec = tween(durationMillis = 300),
        ) + fadeOut(
            animationSpec = tween(durationMillis = 300),
            targetAlpha = 0.0f,
        )
    }

    AnimatedVisibility(
        visible = visible,
        enter = enterTransition,
        exit = exitTransition,
        modifier = Modifier,
        content = { expandedContent() },
    )
}

@Composable
fun ExpandableItem(item: ExpandableListItem, isExpanded: Boolean, showDivider: Boolean = true, toggleExpanded: () -> Unit) {
    // The angle springs to 180 degrees when expanded and back to 0 when collapsed, which flips the
    // chevron. A toggle in mid-animation retargets from the current angle instead of jumping.
    val angle: State<Float> = animateFloatAsState(
        targetValue = if (isExpanded) 180.0f else 0.0f,
        animationSpec = spring(stiffness = Spring.StiffnessMediumLow),
    )
    // The interaction source is remembered so it survives recomposition, and indication is null,
    // so a tap shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Because defaultMinSize comes before padding, the minimum height includes the 16-dp
        // padding. Since clickable comes after padding, only the area inside that padding responds
        // to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = listItemHeight)
                .padding(all = Spacings.spacing16)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                ) {
                    toggleExpanded()
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all the width the spacer and icon leave free, so long
            // titles wrap and never push the chevron out of the row.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                BentleyStringText(item.title, typography = BentleyTypography.content)
                val itemDescription = item.description
                // The description line appears only when the description is non-null.
                if (itemDescription != null) {
                    BentleyStringText(itemDescription, typography = BentleyTypography.subText)
                }
            }
            HorizontalSpacerM()
            BentleyIcon(
                id = R.drawable.ic_chevron_down,
                modifier = Modifier.rotate(degrees = angle.value),
            )
        }
        // The content's visibility follows the isExpanded parameter, not item.isExpanded.
        ExpandableContent(isExpanded, item.content)

        // The divider is placed after the content, so when the item is expanded it sits below the
        // revealed section.
        if (showDivider) {
            BentleyListIndentDivider()
        }
    }
}
