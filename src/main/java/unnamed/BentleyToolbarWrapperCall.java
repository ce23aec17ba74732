/*
 * A Function2 capturing the arguments of a toolbar wrapper call: title text, modifier, enabled and
 * visible flags, navigation icon, click callback, edit mode state, action content, and title and subtitle resource
 * ids. On invoke it forwards them by position to the wrapper function of the toolbar widgets
 * class, followed by the Composer and int it receives.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import de.ixmevex.compose.widgets.BentleyToolBarKt;
import de.ixmevex.compose.widgets.EditModeState;
import de.ixmevex.compose.widgets.NavigationIcon;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class BentleyToolbarWrapperCall implements Function2 {
    public final Function3 actions;
    public final EditModeState editModeState;
    public final boolean enabled;
    public final NavigationIcon navigationIcon;
    public final Function0 onNavigationClick;
    public final int subtitleResId;
    public final String title;
    /**
     * titleResId and subtitleResId are plain ints passed by position, so swapping them in the
     * forwarded call would compile without error.
     */
    public final int titleResId;
    public final boolean visible;
    public final Modifier modifier;

    public BentleyToolbarWrapperCall(String title, Modifier modifier, boolean enabled, NavigationIcon navigationIcon, Function0 onNavigationClick, EditModeState editModeState, Function3 actions, boolean visible, int titleResId, int subtitleResId) {
        this.title = title;
        this.modifier = modifier;
        this.enabled = enabled;
        this.navigationIcon = navigationIcon;
        this.onNavigationClick = onNavigationClick;
        this.editModeState = editModeState;
        this.actions = actions;
        this.visible = visible;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o2) {
        // A non-Composer first argument throws ClassCastException, and a null second argument
        // throws NullPointerException when unboxed from Integer.
        return BentleyToolBarKt.BentleyToolbarWrapper(this.title, this.modifier, this.enabled, this.navigationIcon, this.onNavigationClick, this.editModeState, this.actions, this.visible, this.titleResId, this.subtitleResId, (Composer) o, ((Integer) o2).intValue());
    }
}
