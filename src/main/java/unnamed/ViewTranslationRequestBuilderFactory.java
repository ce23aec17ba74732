/*
 * Creates a ViewTranslationRequest.Builder for the given AutofillId and virtual child id, passing
 * both straight to the platform constructor.
 */
package unnamed;

import android.view.autofill.AutofillId;
import android.view.translation.ViewTranslationRequest;

public abstract class ViewTranslationRequestBuilderFactory {
    /**
     * Creates a new object of {@link ViewTranslationRequest.Builder}.
     */
    public static ViewTranslationRequest.Builder create(AutofillId id, long virtualId) {
        return new ViewTranslationRequest.Builder(id, virtualId);
    }
}
