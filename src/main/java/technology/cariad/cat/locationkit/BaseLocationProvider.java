/*
 * Wraps the Android LocationManager to answer a one-off location query and to run periodic updates
 * that are forwarded to a single caller-supplied listener. addLocationListener must be called
 * before requestUpdates, which otherwise returns without registering anything. requestUpdates
 * registers a fresh internal listener and keeps it in updateListener, and removeUpdates later
 * unregisters that same object. The internal listener reads externalListener at each callback, so
 * replacing it redirects delivery without re-registering.
 */
package technology.cariad.cat.locationkit;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import technology.cariad.cat.logger.L;

public final class BaseLocationProvider implements LocationProvider {

    public static final L.ModuleName logModule = new L.ModuleName("LocationKit");
    public final Context context;
    /**
     * The forwarding listener currently registered with the system, or null when no updates are
     * running; removeUpdates needs this exact instance.
     */
    public LocationListener updateListener;
    /**
     * Receives forwarded callbacks; only one is held at a time.
     */
    public LocationListener externalListener = null;

    public BaseLocationProvider(final Context context) {
        this.updateListener = null;

        this.context = context;
    }

    @Override
    public Location getLocation() {
        // Returns null without permission, when no manager is available, when neither provider has
        // a fix, or when the lookup throws.
        if (!hasLocationPermission()) {
            return null;
        }

        LocationManager locationManager = getLocationManager();

        if (locationManager == null) {
            return null;
        }

        try {
            // GPS is tried first; the network provider is only consulted when GPS has no cached
            // fix.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation != null) {
                return lastLocation;
            }

            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return lastLocation;

        } catch (Exception e) {
            L.logError(logModule, e, new L.Message() {
                @NonNull
                @Override
                public String onPrintMessage() {
                    return "getLastLocation(): Failed to get last location.";
                }
            });
        }
        return null;
    }

    public final Criteria createCriteria(LocationRequestType locationRequestType) {
        Criteria criteria = new Criteria();

        // A null request type throws NullPointerException at this switch; any other value outside
        // the two named cases falls to default with no accuracy or power preference.
        switch (locationRequestType) {
            case HIGH_ACCURACY:
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                break;

            case LOW_POWER:
                criteria.setAccuracy(Criteria.NO_REQUIREMENT);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                break;

            default:
                criteria.setAccuracy(Criteria.NO_REQUIREMENT);
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                break;
        }
        return criteria;
    }

    public final LocationListener createLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Checked on every callback, so events arriving while no external listener is set
                // are dropped.
                if (externalListener != null) {
                    externalListener.onLocationChanged(location);
                }
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                if (externalListener != null) {
                    externalListener.onProviderDisabled(provider);
                }
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                if (externalListener != null) {
                    externalListener.onProviderEnabled(provider);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (externalListener != null) {
                    externalListener.onStatusChanged(provider, status, extras);
                }
            }
        };
    }

    public final LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    /**
     * Returns if there is an availabe provider for location updates.
     *
     * @return true when GPS provider or Network provider is enabled otherwise false.
     */
    public boolean isLocationProviderEnabled() {
        LocationManager locationManager = getLocationManager();

        // False when the manager is unavailable; either provider being enabled is enough.
        return locationManager != null &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Checks whether app user has granted fine or coarse location to the app.
     *
     * @return true when ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION has been granted, otherwise false.
     */
    public boolean hasLocationPermission() {
        return LocationUtil.hasLocationPermission(context);
    }

    @Override
    public void requestUpdates(LocationRequestType locationRequestType, long minTimeMs, float minDistanceMeter, Looper loop) {
        // Each failed precondition returns silently, so callers get no signal that updates did not
        // start.
        if (!isLocationProviderEnabled() ||
                !hasLocationPermission() ||
                (externalListener == null)) {
            return;
        }

        LocationManager locationManager = getLocationManager();

        if (locationManager == null) {
            L.logInfo(logModule, new L.Message() {

                @NonNull
                @Override
                public String onPrintMessage() {
                    return "startLocationUpdates(): Location service not found.";
                }
            });
            return;
        }

        LocationListener listener = createLocationListener();

        // The new listener is registered before the old one is removed, and its callbacks run on
        // the given Looper's thread.
        locationManager.requestLocationUpdates(minTimeMs, minDistanceMeter, createCriteria(locationRequestType), listener, loop);

        // Removing the previous registration here means repeated calls keep a single active
        // listener instead of stacking them.
        if (updateListener != null) {
            locationManager.removeUpdates(updateListener);
        }

        updateListener = listener;
    }

    @NonNull
    @Override
    public String getName() {
        return "BaseLocationProvider";
    }


    @Override
    public void removeUpdates() {
        // Without permission this returns early and leaves updateListener set, so a later call
        // after permission is granted can still unregister it.
        if (!hasLocationPermission() ||
                (updateListener == null)) {
            return;
        }

        LocationManager locationManager = getLocationManager();

        if (locationManager == null) {
            L.logInfo(logModule, new L.Message() {
                @NonNull
                @Override
                public String onPrintMessage() {
                    return "startLocationUpdates(): Location service not found.";
                }
            });
            return;
        }

        locationManager.removeUpdates(updateListener);
        // Clearing the field makes a second call a no-op.
        updateListener = null;
    }

    @Override
    public void addLocationListener(LocationListener locationListener) {
        // Replaces any earlier listener; passing null stops forwarding but leaves the system
        // registration in place.
        externalListener = locationListener;
    }
}
