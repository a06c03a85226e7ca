package app.location2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import app.kobold.BaseActivity;
import app.location.GeoUtils;
import app.permissions.Permissions;

import com.google.common.base.Optional;

/**
 * Activity that owns the location view models. It tells LocationRequirementsViewModel when it is
 * resumed or paused and what the location permission and settings are; when that view model says
 * to, it starts or stops location updates from the platform and passes them to
 * CurrentLocationViewModel.
 */
public abstract class LocationActivity extends BaseActivity {

    public static final int REQUEST_CODE_LOCATION_PERMISSION = 7001;
    public static final long UPDATE_INTERVAL_MS = LocationConstants.INTERVAL_MS;

    private CurrentLocationViewModel locationViewModel;
    private LocationRequirementsViewModel locationRequirementsViewModel;
    @Nullable private LocationManager locationManager;
    private boolean receivingUpdates;

    private final LocationListener locationListener = location ->
            locationViewModel.updateLatLong(Optional.of(GeoUtils.fromLocation(location)));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationViewModel = ViewModelProviders.of(this).get(CurrentLocationViewModel.class);
        locationRequirementsViewModel = ViewModelProviders.of(this).get(LocationRequirementsViewModel.class);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationRequirementsViewModel.getStartOrEndLocationUpdates().observe(this, startOrEnd -> {
            // Absent means the inputs are not all known yet: nothing changes.
            if (startOrEnd != null && startOrEnd.isPresent()) {
                if (startOrEnd.get()) {
                    startLocationUpdates();
                } else {
                    stopLocationUpdates();
                }
            }
        });
        locationRequirementsViewModel.getPromptForLocationPermission().observe(this, prompt -> {
            if (prompt != null && prompt) {
                locationRequirementsViewModel.setLocationPermissionSystemPromptVisible(true);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission and settings may have changed while another app was in front.
        locationRequirementsViewModel.setLocationPermission(Optional.of(
                Permissions.forPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)));
        updateLocationSettings();
        locationRequirementsViewModel.onActivityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        locationRequirementsViewModel.onActivityPaused();
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            locationRequirementsViewModel.setLocationPermissionSystemPromptVisible(false);
            locationRequirementsViewModel.setLocationPermission(Optional.of(Permissions.fromResults(this,
                    permissions, grantResults, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})));
        }
    }

    @NonNull
    public CurrentLocationViewModel getLocationViewModel() {
        return locationViewModel;
    }

    /**
     * The location requirements of this activity's screens.
     */
    @NonNull
    public LocationRequirementsViewModel isFlurryEnabled() {
        return locationRequirementsViewModel;
    }

    private void updateLocationSettings() {
        boolean gps = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locationRequirementsViewModel.setLocationEnabled(gps || network);
        locationRequirementsViewModel.setLocationHighAccuracy(gps);
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (receivingUpdates || locationManager == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        receivingUpdates = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    locationListener.onLocationChanged(last);
                }
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, locationListener,
                        Looper.getMainLooper());
            }
        }
    }

    private void stopLocationUpdates() {
        if (receivingUpdates && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        receivingUpdates = false;
    }
}
