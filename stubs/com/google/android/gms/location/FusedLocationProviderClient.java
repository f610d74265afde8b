// Stand-in for Google Play services' FusedLocationProviderClient: getLastLocation answers, later on the
// main thread, with Android's LocationManager last known location (GPS, then network), null if none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Asks Android's LocationManager for its last known GPS fix, then network fix, instead of Play
 * services' fused provider.
 */
public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                source.setResult(location);
            } catch (RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
