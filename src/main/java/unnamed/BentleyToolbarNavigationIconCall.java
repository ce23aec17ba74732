/*
 * A Function2 holding a navigation icon, an edit mode state and a click callback. On invoke it forwards them to the
 * navigation icon wrapper function of the toolbar widgets class, adding the Composer and int it is
 * given as the final arguments.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import de.ixmevex.compose.widgets.BentleyToolBarKt;
import de.ixmevex.compose.widgets.EditModeState;
import de.ixmevex.compose.widgets.NavigationIcon;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BentleyToolbarNavigationIconCall implements Function2 {
    public final NavigationIcon navigationIcon;
    public final Function0 onClick;
    public final EditModeState editModeState;

    public BentleyToolbarNavigationIconCall(NavigationIcon navigationIcon, EditModeState editModeState, Function0 onClick) {
        this.navigationIcon = navigationIcon;
        this.editModeState = editModeState;
        this.onClick = onClick;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o2) {
        // The second argument is unboxed from Integer, so null there throws NullPointerException.
        // A first argument that is not a Composer throws ClassCastException.
        return BentleyToolBarKt.BentleyToolbarNavigationIconWrapper(this.navigationIcon, this.editModeState, this.onClick, (Composer) o, ((Integer) o2).intValue());
    }
}
