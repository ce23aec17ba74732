/*
 * Supplies device locations through the Google Play fused location client and hands them to a
 * single LocationListener. getLocation returns the last known fix right away, while requestUpdates
 * turns a LocationRequestType into a LocationRequest and registers a callback that forwards each
 * result to the stored listener. One callback and one listener are kept in fields and shared by
 * every method. Callers must call addLocationListener before requestUpdates, and removeUpdates
 * stops delivery. Every entry point first checks location permission, Play services availability
 * and an enabled GPS or network provider, and quietly does nothing when a check fails.
 */
package de.ixmevex.google.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

import technology.cariad.cat.locationkit.LocationProvider;
import technology.cariad.cat.locationkit.LocationRequestType;
import technology.cariad.cat.locationkit.LocationUtil;
import technology.cariad.cat.logger.L;

/**
 * Implementation of [LocationProvider] that calls into the Google Play services API.
 *
 * @param context a [Context].
 */
public final class GooglePlayLocationProvider implements LocationProvider {
    /**
     * Module tag passed to every log call from this provider.
     */
    public static final L.ModuleName moduleName = new L.ModuleName("GoogleLocation");

    /**
     * 1000 ms, the interval used for HIGH_ACCURACY requests.
     */
    public static final long highAccuracyIntervalMillis =
            TimeUnit.SECONDS.toMillis(1);

    /**
     * 2000 ms, the interval for LOW_POWER requests and for any other request type.
     */
    public static final long lowPowerIntervalMillis =
            TimeUnit.SECONDS.toMillis(2);
    @NonNull
    public final FusedLocationProviderClient fusedLocationClient;
    @NonNull
    public final Context context;
    /**
     * The callback currently registered with the fused client. startLocationUpdates2 replaces it
     * and removeUpdates clears it.
     */
    @Nullable
    public LocationCallback locationCallback = null;
    /**
     * The single receiver of updates. While it is null, startLocationUpdates2 registers nothing.
     */
    @Nullable
    public LocationListener locationListener = null;

    /**
     * Implementation of [LocationProvider] that calls into the Google Play services API.
     *
     * @param context a [Context].
     */
    public GooglePlayLocationProvider(@NonNull Context context) {
        this.context = context;
        this.fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context);
    }

    @Nullable
    @Override
    public Location getLocation() {
        // Without permission or an enabled provider, returns null before touching the client.
        if (!hasLocationPermission() || !isLocationEnabled()) {
            return null;
        }

        final Task<Location> locationTask = fusedLocationClient.getLastLocation();
        // When the task is not complete, the result is awaited. On the main thread the wait is
        // refused and null is returned instead.

        // Any exception from getResult or the wait also ends in a null return, so callers only
        // ever see a Location or null.
        try {
            return locationTask.isComplete() ? locationTask.getResult() : Tasks.await(locationTask);
        } catch (Exception e) {
            // There is nothing we can do here.
        }
        return null;
    }

    /**
     * Maps the type to an interval and priority. For example, HIGH_ACCURACY gives 1000 ms at high
     * accuracy priority, and any type not listed falls to 2000 ms at balanced priority. A null
     * type throws NullPointerException from the switch.
     */
    public final LocationRequest createLocationRequest(@NonNull LocationRequestType type) {
        final long interval;
        final int priority;
        switch (type) {
            case LOW_POWER:
                interval = lowPowerIntervalMillis;
                priority = Priority.PRIORITY_LOW_POWER;
                break;
            case HIGH_ACCURACY:
                interval = highAccuracyIntervalMillis;
                priority = Priority.PRIORITY_HIGH_ACCURACY;
                break;
            default:
                interval = lowPowerIntervalMillis;
                priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
        }

        // The same interval is passed both to the builder and as the minimum update interval.
        return
                new LocationRequest.Builder(priority, interval).setMinUpdateIntervalMillis(interval).build();
    }

    @Override
    public void requestUpdates(@NonNull LocationRequestType requestType, long minTime, float minDistance, @Nullable Looper looper) {
        // Starts from the type's request, then copies it into a new builder where the interval and the
        // minimum update interval both receive minTime and the minimum update distance is set to minDistance.
        LocationRequest locationRequest = createLocationRequest(requestType);
        locationRequest =        new LocationRequest.Builder(locationRequest)
                .setIntervalMillis(minTime)
                .setMinUpdateIntervalMillis(minTime)
                .setMinUpdateDistanceMeters(minDistance)
                .build();

        startLocationUpdates2(locationRequest, looper);
    }

    @Override
    public String getName() {
        return "GooglePlayLocationProvider";
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates2(@NonNull LocationRequest locationRequest, @Nullable Looper looper) {
        // A failed check returns without registering anything, and any callback already registered
        // stays active.
        if (!hasLocationPermission() || !isLocationEnabled()) {
            return;
        }

        // Registration needs a listener, so addLocationListener must come first.
        final LocationListener listener = this.locationListener;
        if (listener == null) {
            return;
        }

        // Each call makes a new callback, so an earlier one can be removed on its own.
        final LocationCallback localLocationCallback =  createLocationCallback();
        // Registration runs asynchronously. The success and failure handlers only log, and the method
        // goes on without waiting for them.
        fusedLocationClient
                .requestLocationUpdates(locationRequest, localLocationCallback, looper)
                .addOnSuccessListener((task) -> L.logVerbose(moduleName, () -> "startLocationUpdates(): Successfully registered listener."))
                .addOnFailureListener((e) -> L.logError(moduleName, e, () -> "startLocationUpdates(): Failed to register listener."));

        // The previous callback is only removed once the new one has been handed over.
        final LocationCallback oldLocationCallback = this.locationCallback;
        // After repeated calls only the newest callback is kept in the field, so removeUpdates
        // needs to remove just that one.
        if (oldLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(oldLocationCallback);
        }
        this.locationCallback = localLocationCallback;
    }

    @NonNull
    public final LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull com.google.android.gms.location.LocationResult result) {
                // Only the last location of a result batch is forwarded, and a null location is
                // dropped.
                final Location location = result.getLastLocation();

                // The field is read each time a result arrives, so a listener set later through
                // addLocationListener gets the following updates.
                final LocationListener l = locationListener;
                if (l != null && location != null) {
                    l.onLocationChanged(location);
                }
            }

            // Availability changes are ignored.
            @Override
            public void onLocationAvailability(@NonNull LocationAvailability availability) {
            }
        };
    }

    public boolean isLocationEnabled() {
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Short-circuit order checks Play services first. A missing LocationManager, or both GPS
        // and network providers off, means disabled.
        return isGooglePlayServicesAvailable()
                && locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isGooglePlayServicesAvailable() {
        final int availabilityStatus =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS counts as unavailable.
        return availabilityStatus == ConnectionResult.SUCCESS;
    }

    @Override
    public void removeUpdates() {
        // The listener is kept, so a later requestUpdates can start delivery again without a new
        // addLocationListener.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = null;
    }

    @Override
    public void addLocationListener(@NonNull LocationListener locationListener) {
        // Replaces any earlier listener and registers nothing by itself.
        this.locationListener = locationListener;
    }

    public boolean hasLocationPermission() {
        return LocationUtil.hasLocationPermission(context);
    }
}
