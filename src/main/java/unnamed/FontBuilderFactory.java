/*
 * Static helper that returns a new Font.Builder initialized from an existing Font.
 */
package unnamed;

import android.graphics.fonts.Font;

public abstract class FontBuilderFactory {
    public static Font.Builder createBuilder(Font font) {
        return new Font.Builder(font);
    }
}
