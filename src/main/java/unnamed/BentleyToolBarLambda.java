/*
 * Holds an edit mode state, content and a MutableState and forwards them, with the RowScope, Composer and Integer of a
 * three-argument call, to BentleyToolBarKt.c.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import de.ixmevex.compose.widgets.BentleyToolBarKt;
import de.ixmevex.compose.widgets.EditModeState;

import kotlin.jvm.functions.Function3;

public final class BentleyToolBarLambda implements Function3 {

    public final EditModeState editModeState;

    public final Function3 content;

    /**
     * Shared by reference, so writes made elsewhere are visible to every later invoke.
     */
    public final MutableState modeState;

    public BentleyToolBarLambda(EditModeState editModeState, Function3 content, MutableState modeState) {
        this.editModeState = editModeState;
        this.content = content;
        this.modeState = modeState;
    }

    @Override
    public final Object invoke(Object rowScope, Object composer, Object changed) {
        return BentleyToolBarKt.c(this.editModeState, this.content, this.modeState, (RowScope) rowScope, (Composer) composer, (Integer) changed);
    }
}
