package com.galtato.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class Alarm extends BroadcastReceiver {

    Context context;
    double longitude = 0.0;
    double latitude = 0.0;
    String matchID = "";
    String myUID = "";
    String dateUID = "";
    String sexPref = "";
    List<String> users = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALARM", "RING RING");

        // Missing extras read as 0.0 for the doubles and null for the strings.
        longitude = intent.getExtras().getDouble("longitude");
        latitude = intent.getExtras().getDouble("latitude");
        matchID = intent.getExtras().getString("matchUID");
        myUID = intent.getExtras().getString("myUID");
        dateUID = intent.getExtras().getString("dateUID");
        sexPref = intent.getExtras().getString("sexPref");

        // Each person is indexed under their own sex: the match under sexPref, me under mySex.
        checkMeet(longitude, latitude, matchID, myUID, dateUID, sexPref);
        checkMeet(longitude, latitude, matchID, myUID, dateUID, intent.getExtras().getString("mySex"));
        // The queries have only been started here; results arrive later through the listener
        // callbacks.
        Log.d("ALARM", "CHECK MEET COMPLETE");

    }

    private void checkMeet(double longitude, double latitude, String matchUID, String myUID, String dateUID, String sexPref) {

        try {

            // Searches one sex's index; both queries gather what they find into users.
            DatabaseReference geofireRef = FirebaseDatabase.getInstance().getReference().child("GeoFire")
                    .child(sexPref);

            GeoFire geofire = new GeoFire(geofireRef);

            // Query a 1 km radius around the date location
            GeoQuery geoQuery = geofire.queryAtLocation(new GeoLocation(latitude, longitude), 1.0);
                    geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                        @Override
                        public void onKeyEntered(String key, GeoLocation location) {
                            users.add(key);
                            Log.d("ALARM", key);

                        }

                        @Override
                        public void onKeyExited(String key) {
                            // Keeps users limited to keys currently inside the radius.
                            users.remove(key);
                        }

                        @Override
                        public void onKeyMoved(String key, GeoLocation location) {
                        }

                        @Override
                        public void onGeoQueryReady() {
                            // Both users are within the area: mark the date as met
                            if ((users.contains(matchUID)) && (users.contains(myUID))) {
                                Log.d("ALARM", "they're both here!");

                                FirebaseDatabase.getInstance().getReference().child("dates").child(dateUID).child("date")
                                        .child("hasMet").setValue(true);

                            }
                            // The check runs once, when the query is ready; its listeners are
                            // removed either way so the query stops.
                            geoQuery.removeAllListeners();
                        }

                        @Override
                        public void onGeoQueryError(DatabaseError error) {
                            Log.d("GeoError", error.getMessage());
                        }
                    });

        } catch (Exception e){

        }

    }
}
