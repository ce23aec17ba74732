/*
 * Firebase Provider whose get always returns the shared immutable Collections.EMPTY_SET, never a
 * new set.
 */
package unnamed;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class EmptySetProvider implements Provider {
    @Override
    public final Object get() {
        return Collections.EMPTY_SET;
    }
}
