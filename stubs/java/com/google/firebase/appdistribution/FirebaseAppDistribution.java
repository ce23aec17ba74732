/*
 * Stand-in for Firebase App Distribution's API (firebase-appdistribution-api is not served):
 * the one call the app makes, which asks whether a newer tester build exists and installs it.
 */
package com.google.firebase.appdistribution;

import com.google.android.gms.tasks.Task;

public interface FirebaseAppDistribution {
    Task<Void> updateIfNewReleaseAvailable();
}
