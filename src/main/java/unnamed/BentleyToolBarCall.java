/*
 * A Function2 capturing the arguments of a toolbar app bar call: edit mode flag, colors, title,
 * navigation icon, edit mode state, navigation click callback, action content and a mutable edit state. On invoke
 * it forwards them in that order to the app bar function of the toolbar widgets class. The
 * Composer and int it receives are added as the last two arguments.
 */
package unnamed;

import androidx.compose.material3.TopAppBarColors;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import de.ixmevex.compose.widgets.BentleyToolBarKt;
import de.ixmevex.compose.widgets.EditModeState;
import de.ixmevex.compose.widgets.NavigationIcon;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class BentleyToolBarCall implements Function2 {
    public final Function3 actions;
    public final TopAppBarColors colors;
    /**
     * The MutableState is held by reference, so the code that created it and the forwarded call
     * work on the same state object.
     */
    public final MutableState editState;
    public final boolean editMode;
    public final EditModeState editModeState;
    public final NavigationIcon navigationIcon;
    public final Function0 onNavigationClick;
    public final String title;

    public BentleyToolBarCall(boolean editMode, TopAppBarColors colors, String title, NavigationIcon navigationIcon, EditModeState editModeState, Function0 onNavigationClick, Function3 actions, MutableState editState) {
        this.editMode = editMode;
        this.colors = colors;
        this.title = title;
        this.navigationIcon = navigationIcon;
        this.editModeState = editModeState;
        this.onNavigationClick = onNavigationClick;
        this.actions = actions;
        this.editState = editState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o2) {
        // The first argument must be a Composer and the second an Integer. Other types throw
        // ClassCastException, and a null second argument throws NullPointerException on unboxing.
        return BentleyToolBarKt.BentleyToolbarAppBar(this.editMode, this.colors, this.title, this.navigationIcon, this.editModeState, this.onNavigationClick, this.actions, this.editState, (Composer) o, ((Integer) o2).intValue());
    }
}
