/*
 * The plain-String counterpart of the deferred text call. It captures text, modifier, style, a
 * callback, three ints, a flag, a ColorProducer and a TextAutoSize, plus changed and defaults, and replays them
 * through BasicTextKt.o when given a Composer and an Integer. The object never changes after
 * construction, so every invocation forwards identical stored arguments.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.TextAutoSize;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.text.TextStyle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BasicTextLambda2 implements Function2 {

    public final String text;

    public final Modifier modifier;

    public final TextStyle style;

    public final Function1 callback;

    public final int firstValue;

    public final boolean flag;

    public final int secondValue;

    public final int thirdValue;

    public final ColorProducer color;

    public final TextAutoSize autoSize;

    public final int changed;

    public final int defaults;

    public BasicTextLambda2(String text, Modifier modifier, TextStyle style, Function1 callback, int firstValue, boolean flag, int secondValue, int thirdValue, ColorProducer color, TextAutoSize autoSize, int changed, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.callback = callback;
        this.firstValue = firstValue;
        this.flag = flag;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.color = color;
        this.autoSize = autoSize;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArgument) {
        // Casts throw ClassCastException for a wrong Composer or Integer type. The invoke-time
        // Integer follows the stored changed and defaults in the argument list.
        return BasicTextKt.o(this.text, this.modifier, this.style, this.callback, this.firstValue, this.flag, this.secondValue, this.thirdValue, this.color, this.autoSize, this.changed, this.defaults, (Composer) composer, (Integer) changedArgument);
    }
}
