/*
 * Starts a VibrationAttributes.Builder seeded from the given AudioAttributes, returning a fresh
 * builder on every call.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.VibrationAttributes;

public abstract class VibrationAttributesBuilderFactory {
    public static VibrationAttributes.Builder createBuilder(AudioAttributes audioAttributes) {
        return new VibrationAttributes.Builder(audioAttributes);
    }
}
