/*
 * Stores the arguments of an AnnotatedString text call and replays them through BasicTextKt.b when
 * invoked with a Composer and an Integer. The stored values are text, modifier, style, a callback,
 * three ints, a flag, a content map, a ColorProducer and a TextAutoSize, along with changed, changed1 and
 * defaults. The fields are final and set once, so each invocation forwards the same values.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.TextAutoSize;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BasicTextLambda3 implements Function2 {

    public final AnnotatedString text;

    public final Modifier modifier;

    public final TextStyle style;

    public final Function1 callback;

    public final int firstValue;

    public final boolean flag;

    public final int secondValue;

    public final int thirdValue;

    /**
     * The map is stored by reference, so entries its owner adds or removes are visible to later
     * invocations.
     */
    public final Map contentMap;

    public final ColorProducer color;

    public final TextAutoSize autoSize;

    public final int changed;

    public final int changed1;

    public final int defaults;

    public BasicTextLambda3(AnnotatedString text, Modifier modifier, TextStyle style, Function1 callback, int firstValue, boolean flag, int secondValue, int thirdValue, Map contentMap, ColorProducer color, TextAutoSize autoSize, int changed, int changed1, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.callback = callback;
        this.firstValue = firstValue;
        this.flag = flag;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.contentMap = contentMap;
        this.color = color;
        this.autoSize = autoSize;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArgument) {
        // Wrong argument types throw ClassCastException from the casts. The invoke-time Integer
        // comes last, after changed, changed1 and defaults.
        return BasicTextKt.b(this.text, this.modifier, this.style, this.callback, this.firstValue, this.flag, this.secondValue, this.thirdValue, this.contentMap, this.color, this.autoSize, this.changed, this.changed1, this.defaults, (Composer) composer, (Integer) changedArgument);
    }
}
