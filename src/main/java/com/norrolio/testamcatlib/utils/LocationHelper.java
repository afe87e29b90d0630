package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Delivers location updates of the fused location provider to a callback while its screen lives.
 * Added as an observer to the screen's lifecycle, it connects at once; removeUpdates stops it.
 * The location permissions must already be granted.
 */
public class LocationHelper implements DefaultLifecycleObserver, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface EasyLocationCallback {
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    private final Context context;
    private final long interval;
    private final long fastestInterval;
    private final EasyLocationCallback callback;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationProviderClient;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location != null) {
                callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
            }
        }
    };

    private LocationHelper(Builder builder) {
        this.context = builder.context;
        this.interval = builder.interval;
        this.fastestInterval = builder.fastestInterval;
        this.callback = builder.callback;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        callback.onGoogleAPIClient(googleApiClient, "Connected");
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);
        try {
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            callback.onGoogleAPIClient(googleApiClient, "Location permission missing: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        callback.onGoogleAPIClient(googleApiClient, "Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        callback.onGoogleAPIClient(googleApiClient, "Connection failed: " + connectionResult.getErrorMessage());
    }

    public void removeUpdates() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        callback.onLocationUpdateRemoved();
    }

    public static class Builder {
        private final Context context;
        private long interval;
        private long fastestInterval;
        private EasyLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }

        public Builder setListener(EasyLocationCallback callback) {
            this.callback = callback;
            return this;
        }

        public LocationHelper build() {
            return new LocationHelper(this);
        }
    }
}
