/*
 * Releases a resource according to its type. AutoCloseable is closed, ExecutorService goes to
 * ExecutorShutdownHelper.shutdownAndAwait, TypedArray is recycled and MediaMetadataRetriever is
 * released. Anything else, null included, ends in IllegalArgumentException. Every failure is
 * rethrown unchanged through sneakyThrow, so checked exceptions from close escape without being
 * declared.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public abstract class ResourceCloser {
    public static void closeQuietly(Object obj) {
        try {
            // This branch is checked first, so a type that is also AutoCloseable never reaches the
            // later branches.
            if (obj instanceof AutoCloseable) {
                ((AutoCloseable) obj).close();
                return;
            }
            if (obj instanceof ExecutorService) {
                ExecutorShutdownHelper.shutdownAndAwait((ExecutorService) obj);
                return;
            }
            if (obj instanceof TypedArray) {
                ((TypedArray) obj).recycle();
                return;
            }
            if (obj instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) obj).release();
                return;
            }
            IllegalArgumentThrower.throwIllegalArgument(obj);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
