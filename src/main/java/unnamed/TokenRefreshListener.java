/*
 * Implements FirebaseInstanceIdInternal.NewTokenListener and keeps a FirebaseMessaging reference
 * that is set once at construction. onNewToken receives the token string, and its body contains no
 * statements.
 */
package unnamed;

import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

public final class TokenRefreshListener implements FirebaseInstanceIdInternal.NewTokenListener {
    public final FirebaseMessaging messaging;

    public TokenRefreshListener(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public final void onNewToken(String token) {
    }
}
