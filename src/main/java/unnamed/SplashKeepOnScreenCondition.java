/*
 * A SplashScreen keep-on-screen condition that never keeps the splash screen on screen.
 */
package unnamed;

import androidx.core.splashscreen.SplashScreen;

public final class SplashKeepOnScreenCondition implements SplashScreen.KeepOnScreenCondition {
    @Override
    public boolean shouldKeepOnScreen() {
        return false;
    }
}
