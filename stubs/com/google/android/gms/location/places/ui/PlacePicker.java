// Stand-in for Google Places' PlacePicker (not served by the registry). IntentBuilder.build gives an
// intent for the picker screen (action ACTION_PICK_PLACE, package com.google.android.gms); the app
// starts it for a result. A run plays the picker: it answers RESULT_OK with an Intent holding the
// extras EXTRA_NAME (String), EXTRA_LATITUDE and EXTRA_LONGITUDE (double), which getPlace reads.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";

    /** The picker's answer, or null when the intent holds none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) return null;
        LatLng at = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        String name = data.getStringExtra(EXTRA_NAME);
        return new Place(name != null ? name : at.latitude + "," + at.longitude, at);
    }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE).setPackage("com.google.android.gms");
        }
    }
}
