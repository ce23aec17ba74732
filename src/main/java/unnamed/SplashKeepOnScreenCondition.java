/*
 * A SplashScreen keep-on-screen condition type that declares no members of its own.
 */
package unnamed;

import androidx.core.splashscreen.SplashScreen;

public final class SplashKeepOnScreenCondition implements SplashScreen.KeepOnScreenCondition {
}
