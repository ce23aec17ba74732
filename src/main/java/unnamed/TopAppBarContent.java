/*
 * Captures every argument of a top app bar call and replays them whenever it is invoked as a
 * two-argument function with a Composer and an Integer. The constructor stores each value in a
 * final field, and invoke forwards them all in a fixed order to AppBarKt.g, appending the two
 * invoke arguments. Every invocation therefore sees the same captured inputs.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.TopAppBarColors;
import androidx.compose.material3.TopAppBarScrollBehavior;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TopAppBarContent implements Function2 {
    public final Modifier modifier;
    public final Function2 title;
    public final TextStyle titleTextStyle;
    public final Function2 smallTitle;
    public final TextStyle smallTitleTextStyle;
    public final Alignment.Horizontal titleHorizontalAlignment;
    public final Function2 navigationIcon;
    public final Function3 actions;
    /**
     * The height is forwarded as is, and no unit conversion happens here.
     */
    public final float height;
    public final WindowInsets windowInsets;
    public final TopAppBarColors colors;
    public final TopAppBarScrollBehavior scrollBehavior;
    /**
     * changed, changed1 and defaults are int values that this class never reads or alters. They
     * are only forwarded to AppBarKt.g.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    public TopAppBarContent(Modifier modifier, Function2 title, TextStyle titleTextStyle, Function2 smallTitle,
            TextStyle smallTitleTextStyle, Alignment.Horizontal titleHorizontalAlignment, Function2 navigationIcon,
            Function3 actions, float height, WindowInsets windowInsets, TopAppBarColors colors,
            TopAppBarScrollBehavior scrollBehavior, int changed, int changed1, int defaults) {
        this.modifier = modifier;
        this.title = title;
        this.titleTextStyle = titleTextStyle;
        this.smallTitle = smallTitle;
        this.smallTitleTextStyle = smallTitleTextStyle;
        this.titleHorizontalAlignment = titleHorizontalAlignment;
        this.navigationIcon = navigationIcon;
        this.actions = actions;
        this.height = height;
        this.windowInsets = windowInsets;
        this.colors = colors;
        this.scrollBehavior = scrollBehavior;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // The casts require composer to be a Composer and changedFlags to be an Integer. Any other
        // type throws ClassCastException before AppBarKt.g runs.
        return AppBarKt.g(modifier, title, titleTextStyle, smallTitle, smallTitleTextStyle, titleHorizontalAlignment,
                navigationIcon, actions, height, windowInsets, colors, scrollBehavior, changed, changed1, defaults,
                (Composer) composer, (Integer) changedFlags);
    }
}
