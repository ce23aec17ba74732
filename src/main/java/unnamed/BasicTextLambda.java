/*
 * Captures a full set of annotated-text, style and callback arguments so they can be replayed
 * later through a two-argument call that supplies a Composer and an Integer. The constructor only
 * copies references into final fields, and invoke forwards them in declaration order to
 * BasicTextKt.n, with its own two arguments appended. Every invocation therefore sees the same
 * snapshot, so different text or style needs a new instance.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.TextAutoSize;
import androidx.compose.foundation.text.modifiers.SelectionController;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BasicTextLambda implements Function2 {

    public final Modifier modifier;

    public final AnnotatedString text;

    public final Function1 callback;

    public final boolean firstFlag;

    public final Map contentMap;

    public final TextStyle style;

    public final int firstValue;

    public final boolean secondFlag;

    public final int secondValue;

    public final int thirdValue;

    public final FontFamily.Resolver fontFamilyResolver;

    public final SelectionController selectionController;

    public final ColorProducer color;

    public final Function1 secondCallback;

    public final TextAutoSize autoSize;

    /**
     * changed, changed1 and defaults are plain ints kept apart from the Integer given to invoke;
     * all of them reach BasicTextKt.n, the stored ones first.
     */
    public final int changed;

    public final int changed1;

    public final int defaults;

    /**
     * Arguments are stored exactly as given, with no null or range checks here.
     */
    public BasicTextLambda(Modifier modifier, AnnotatedString text, Function1 callback, boolean firstFlag, Map contentMap, TextStyle style, int firstValue, boolean secondFlag, int secondValue, int thirdValue, FontFamily.Resolver fontFamilyResolver, SelectionController selectionController, ColorProducer color, Function1 secondCallback, TextAutoSize autoSize, int changed, int changed1, int defaults) {
        this.modifier = modifier;
        this.text = text;
        this.callback = callback;
        this.firstFlag = firstFlag;
        this.contentMap = contentMap;
        this.style = style;
        this.firstValue = firstValue;
        this.secondFlag = secondFlag;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fontFamilyResolver = fontFamilyResolver;
        this.selectionController = selectionController;
        this.color = color;
        this.secondCallback = secondCallback;
        this.autoSize = autoSize;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArgument) {
        // composer must be a Composer and changedArgument an Integer, or the casts throw
        // ClassCastException before BasicTextKt.n runs; null passes both casts. Example: invoke(c,
        // 3) ends the argument list with changed, changed1, defaults, then c and 3.
        return BasicTextKt.n(this.modifier, this.text, this.callback, this.firstFlag, this.contentMap, this.style, this.firstValue, this.secondFlag, this.secondValue, this.thirdValue, this.fontFamilyResolver, this.selectionController, this.color, this.secondCallback, this.autoSize, this.changed, this.changed1, this.defaults, (Composer) composer, (Integer) changedArgument);
    }
}
