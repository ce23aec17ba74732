/*
 * Starts a Typeface.CustomFallbackBuilder from the given FontFamily, creating a new builder on
 * each call.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;

public abstract class CustomFallbackBuilderFactory {
    public static Typeface.CustomFallbackBuilder createBuilder(FontFamily fontFamily) {
        return new Typeface.CustomFallbackBuilder(fontFamily);
    }
}
