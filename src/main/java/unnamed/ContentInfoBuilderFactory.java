/*
 * A static shortcut to the platform ContentInfo.Builder constructor, taking the clip data and the
 * int source constant in that order.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public abstract class ContentInfoBuilderFactory {
    /**
     * Creates a new object of {@link ContentInfo.Builder}.
     */
    public static ContentInfo.Builder create(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }
}
