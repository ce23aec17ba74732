/*
 * A Function2 whose invoke casts its two arguments to a Composer and an Integer. It forwards them
 * to the settingContent function of GemFragment.SettingAdapter.TextViewHolder and returns that
 * result.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import uk.co.obtenix.mybentley.gem.GemFragment;
import uk.co.obtenix.mybentley.gem.TextGemSetting;

public final class GemTextViewHolderCall implements Function2 {
    public GemTextViewHolderCall(TextGemSetting textGemSetting) {
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object args, Object fc) {
        return GemFragment.SettingAdapter.TextViewHolder.settingContent(null, (Composer) args, ((Integer) fc).intValue());
    }
}
