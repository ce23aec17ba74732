/*
 * Checks for new app releases through Firebase App Distribution, but only in strict-mode or test
 * builds. A separately named Firebase app is built from values held in Secrets when the object is
 * first used. Other builds get a stub, so update checks do nothing. Failures are logged as
 * warnings rather than thrown.
 */
package uk.co.obtenix.mybentley.appdistribution

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.appdistribution.FirebaseAppDistribution
import com.google.firebase.appdistribution.internal.FirebaseAppDistributionStub
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.backend.Secrets

object InAppUpdatingManager {

    /**
     * Created on first access to the object. The stub is never called, because checkForUpdates
     * repeats the same enabled check.
     */
    private val appDistribution = createAppDistribution()

    fun checkForUpdates() {
        if (isDistributionEnabled()) {
            appDistribution.updateIfNewReleaseAvailable()
                .addOnFailureListener { e -> onUpdateError(e) }
        }
    }

    private fun onUpdateError(e: Exception) {
        L.logWarn { describeUpdateError(e) }
    }

    private fun describeUpdateError(e: Exception) =
        "firebaseAppDistribution: updateIfNewReleaseAvailable(): Failed to update the app over firebase with error='$e'"

    private fun isDistributionEnabled(): Boolean {
        return BentleyApplication.isStrictMode() || BentleyApplication.isTestBuild()
    }

    private fun createAppDistribution(): FirebaseAppDistribution {
        val options =
            FirebaseOptions.Builder()
                .setApiKey(Secrets.firebaseQMApiKey)
                .setApplicationId(Secrets.firebaseQMApplicationId)
                .setProjectId(Secrets.firebaseQMProjectId)
                .build()

        return if (isDistributionEnabled()) {
            // A named secondary app keeps these options apart from the default Firebase app.
            val app =
                FirebaseApp.initializeApp(
                    ApplicationContextProvider.applicationContext,
                    options,
                    "bentleyDistributionFirebaseApp"
                )
            app[FirebaseAppDistribution::class.java]
        } else {
            FirebaseAppDistributionStub()
        }
    }
}
