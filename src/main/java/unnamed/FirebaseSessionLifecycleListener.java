/*
 * A Firebase app lifecycle listener type that keeps a final reference to the
 * SessionsActivityLifecycleCallbacks passed in at construction.
 */
package unnamed;

import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks;

public final class FirebaseSessionLifecycleListener implements FirebaseAppLifecycleListener {
    public final SessionsActivityLifecycleCallbacks callbacks;

    public FirebaseSessionLifecycleListener(SessionsActivityLifecycleCallbacks sessionsActivityLifecycleCallbacks) {
        this.callbacks = sessionsActivityLifecycleCallbacks;
    }
}
