/*
 * Builds a function object that keeps a Density and, when invoked, passes it with a null second
 * argument to PlatformFontVariationSettings_androidKt.a, returning that call's result.
 */
package unnamed;

import androidx.compose.ui.text.font.PlatformFontVariationSettings_androidKt;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function1;

public final class FontSettingsLambda implements Function1 {
    public final Density density;

    public FontSettingsLambda(Density density) {
        this.density = density;
    }

    @Override
    public final Object invoke(Object settings) {
        Density density = this.density;
        NullCheck.requireNull(settings);
        // The settings argument goes only to NullCheck.requireNull, and this call always receives
        // null in its place.
        return PlatformFontVariationSettings_androidKt.a(density, null);
    }
}
