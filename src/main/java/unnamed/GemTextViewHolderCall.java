/*
 * A Function2 whose invoke casts its two arguments to a Composer and an Integer. It forwards them
 * to the settingContent function of GemFragment.SettingAdapter.TextViewHolder, after the text setting
 * given to the constructor, and returns that result.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import uk.co.obtenix.mybentley.gem.GemFragment;
import uk.co.obtenix.mybentley.gem.TextGemSetting;

public final class GemTextViewHolderCall implements Function2 {
    public final TextGemSetting textGemSetting;

    public GemTextViewHolderCall(TextGemSetting textGemSetting) {
        this.textGemSetting = textGemSetting;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object args, Object fc) {
        return GemFragment.SettingAdapter.TextViewHolder.settingContent(this.textGemSetting, (Composer) args, ((Integer) fc).intValue());
    }
}
