// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices): the
// real client needs the Play services app, so this one asks Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
