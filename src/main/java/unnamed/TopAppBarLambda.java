/*
 * Captures the arguments of a top app bar call and replays them through AppBarKt.c when called
 * with a Composer and an Integer. The stored values are three content lambdas, the modifier,
 * height, window insets, colors, scroll behavior, and the changed and defaults ints. The fields are final, so every
 * replay uses the same content and colors.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.TopAppBarColors;
import androidx.compose.material3.TopAppBarScrollBehavior;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TopAppBarLambda implements Function2 {

    public final Function2 content;

    public final Modifier modifier;

    public final Function2 secondContent;

    public final Function3 scopedContent;

    /**
     * A float passed through unchanged; no unit conversion happens here.
     */
    public final float height;

    public final WindowInsets windowInsets;

    public final TopAppBarColors colors;

    public final TopAppBarScrollBehavior scrollBehavior;

    public final int changed;

    public final int defaults;

    public TopAppBarLambda(Function2 content, Modifier modifier, Function2 secondContent, Function3 scopedContent, float height, WindowInsets windowInsets, TopAppBarColors colors, TopAppBarScrollBehavior scrollBehavior, int changed, int defaults) {
        this.content = content;
        this.modifier = modifier;
        this.secondContent = secondContent;
        this.scopedContent = scopedContent;
        this.height = height;
        this.windowInsets = windowInsets;
        this.colors = colors;
        this.scrollBehavior = scrollBehavior;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArgument) {
        // Wrong argument types throw ClassCastException, and the Integer follows changed and
        // defaults.
        return AppBarKt.c(this.content, this.modifier, this.secondContent, this.scopedContent, this.height, this.windowInsets, this.colors, this.scrollBehavior, this.changed, this.defaults, (Composer) composer, (Integer) changedArgument);
    }
}
