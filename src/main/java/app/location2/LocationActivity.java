/*
 * Bridges the location view models and LocationUpdateService. onCreate fetches
 * CurrentLocationViewModel and LocationRequirementsViewModel from the activity's provider and
 * observes two outputs of the latter: a start-or-stop decision, which drives startLocationUpdates
 * and stopLocationUpdates, and a prompt flag, which opens the system permission dialog. onResume,
 * onPause and the permission result feed the view model's inputs back in. The receivingUpdates
 * flag and the service connection are shared state: binding attaches locationCallback, which
 * forwards each coordinate to CurrentLocationViewModel and stops updates on failure or disconnect.
 */
package app.location2;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import app.kobold.BaseActivity;
import app.location.Coordinate;
import app.messaging.ConnectionManager;
import app.permissions.Permissions;

import com.google.common.base.Optional;
import com.pellerex.kobold.service.LocationUpdateService;

/**
 * Activity that owns the location view models. It tells LocationRequirementsViewModel when it is
 * resumed or paused and what the location permission and settings are; when that view model says
 * to, it starts and binds LocationUpdateService, or unbinds and stops it, and passes the locations
 * that service tracks to CurrentLocationViewModel.
 */
public abstract class LocationActivity extends BaseActivity {

    /**
     * Identifies the fine-location request so onRequestPermissionsResult handles only its own
     * result.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 7001;
    private static final String TAG = LocationActivity.class.getSimpleName();

    private CurrentLocationViewModel locationViewModel;
    private LocationRequirementsViewModel locationRequirementsViewModel;
    @Nullable private LocationManager locationManager;
    @Nullable private ConnectionManager locationUpdates;
    /**
     * True from a start that passed its checks until the next stop; it makes repeated starts and
     * stops no-ops and tells a late service connection whether to attach the listener.
     */
    private boolean receivingUpdates;

    private final ConnectionManager.ConnectionCallback locationCallback = new ConnectionManager.ConnectionCallback() {
        @Override
        public void track(@NonNull Coordinate coordinate) {
            // Each tracked coordinate reaches the view model wrapped as a present Optional.
            locationViewModel.updateLatLong(Optional.of(coordinate));
        }

        @Override
        public void onFailure(@NonNull Throwable error) {
            Log.w(TAG, "Location updates failed", error);
            // Resets receivingUpdates and unbinds, so the flag does not block a later start.
            stopLocationUpdates();
        }

        @Override
        public void onDisconnected() {
            stopLocationUpdates();
        }
    };

    private final ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Binding is asynchronous: if stopLocationUpdates ran before the connection arrived,
            // the flag is false and no listener is attached.
            if (receivingUpdates) {
                locationUpdates = ((LocationUpdateService.LocalBinder) binder).getService();
                locationUpdates.addListener(locationCallback);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationUpdates = null;
        }
    };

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
                // Marked visible before the dialog opens; onRequestPermissionsResult marks it
                // hidden again when the result with REQUEST_CODE_LOCATION_PERMISSION comes back.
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
        // Permission and settings are set before onActivityResumed, so the view model has fresh
        // inputs when it learns the activity is in front.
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
        // Unbinds and stops the service while the activity is still valid; does nothing when
        // updates were not running.
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            locationRequirementsViewModel.setLocationPermissionSystemPromptVisible(false);
            // Rebuilds the permission state from the dialog's results for fine location.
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
        // With no LocationManager both providers count as off. Example: GPS off and network on
        // gives enabled true and high accuracy false; GPS on alone gives both true.
        boolean gps = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locationRequirementsViewModel.setLocationEnabled(gps || network);
        locationRequirementsViewModel.setLocationHighAccuracy(gps);
    }

    private void startLocationUpdates() {
        // Without a granted fine-location permission nothing starts and receivingUpdates stays
        // false, so a later start can try again.
        if (receivingUpdates
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        receivingUpdates = true;
        LocationUpdateService.startLocationService(this);
        // The overload taking locationServiceConnection leads to onServiceConnected, which
        // attaches locationCallback.
        LocationUpdateService.startLocationService(this, locationServiceConnection);
    }

    private void stopLocationUpdates() {
        if (!receivingUpdates) {
            return;
        }
        receivingUpdates = false;
        // The listener is removed only when the service has already connected; otherwise the flag
        // reset keeps onServiceConnected from adding it.
        if (locationUpdates != null) {
            locationUpdates.removeListener(locationCallback);
            locationUpdates = null;
        }
        LocationUpdateService.stopLocationService(this, locationServiceConnection);
        LocationUpdateService.stopLocationService(this);
    }
}
