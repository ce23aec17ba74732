/*
 * Stand-in for the API's no-op implementation that builds without the App Distribution SDK
 * use: there is never a newer build, so the update check completes at once.
 */
package com.google.firebase.appdistribution.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appdistribution.FirebaseAppDistribution;

public class FirebaseAppDistributionStub implements FirebaseAppDistribution {
    @Override
    public Task<Void> updateIfNewReleaseAvailable() {
        return Tasks.forResult(null);
    }
}
