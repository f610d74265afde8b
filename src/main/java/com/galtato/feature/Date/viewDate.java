/*
 * Shows one date passed in through Intent extras, lets the two people accept, reject, share or
 * confirm it, and fills in a driving travel time to the venue. onCreate fills the views from the
 * extras and then starts two chains: setTravelTime, which builds a Distance Matrix request for
 * GeoTask whose answer comes back through setDouble, and setButtons, which wires the click
 * handlers. The status icon opens sendDiag, which writes the accepted code under
 * dates/<dateId>/date. The manual-meet button opens meetDiag, then checkMeet runs a GeoFire
 * proximity search, and congratsDiag follows on success. One shared Dialog and the yup/nope fields
 * are reused by every dialog method, each of which swaps in its own layout first.
 */
package com.galtato.feature.Date;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galtato.feature.R;
import com.galtato.feature.Rating.AddThought;

import java.util.ArrayList;
import java.util.List;

public class viewDate extends AppCompatActivity implements GeoTask.Geo{

    CircularImageView maindp;
    TextView age,name, time, place, clothes, title, diagContent, travelTime;
    /**
     * accepted holds the date's accept code as text: "1" means accepted, and the dialogs write 3
     * for a rejection; createdBy is compared with the signed-in user's uid to tell the creator
     * apart.
     */
    DatabaseReference db;  String dateId; String accepted, createdBy;
    String dpURI;
    /**
     * Raw coordinate strings of the venue from the extras, pasted unchanged into the Distance
     * Matrix URL as the destination.
     */
    String longtitude, latitude;
    /**
     * yup and nope first point at activity views, but congratsDiag and meetDiag rebind them to
     * buttons inside whichever layout the shared dialog currently holds.
     */
    ImageButton share;  Button yup, nope;
    Dialog dialog; ImageButton acceptButton, rejectButton; ImageView status;
    ImageButton cross; ImageButton menu; ImageButton manualmeet;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * GeoFire keys currently inside the proximity query, filled by onKeyEntered and read once in
     * onGeoQueryReady; it is a field, so it outlives a single checkMeet call.
     */
    List<String> users = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_date);
        title = findViewById(R.id.viewDatetitle);
        name = findViewById(R.id.viewDateName);
        age = findViewById(R.id.viewDateAge);
        time = findViewById(R.id.viewDatetimecontent);
        place = findViewById(R.id.viewDateplacecontent);
        clothes = findViewById(R.id.viewDatedresscontent);
        diagContent = findViewById(R.id.acceptRejectstitle);
        travelTime = findViewById(R.id.viewDateTravelcontent);
        maindp = findViewById(R.id.dateDp);
        share = findViewById(R.id.viewDateShare);
        acceptButton = findViewById(R.id.accept);
        yup = findViewById(R.id.yup);
        nope = findViewById(R.id.nope);
        manualmeet = findViewById(R.id.manualmeet);
        status = findViewById(R.id.status);
        cross = findViewById(R.id.viewDateCross);
        menu = findViewById(R.id.dateMenu);
        dialog = new Dialog(this);
        db = FirebaseDatabase.getInstance().getReference().child("dates");
        // Every extra read here assumes getExtras() is non-null; the date fields below are read
        // with get().toString(), so they may arrive as non-String values but must be present, or
        // toString throws.
        dpURI = getIntent().getExtras().getString("matchPic");


        title.setText(getIntent().getExtras().getString("title"));
        age.setText(getIntent().getExtras().getString("age"));
        // The trailing ", " separates name and age on screen; the share text strips commas back
        // out of this view.
        name.setText(getIntent().getExtras().getString("matchName") + ", ");
        time.setText(getIntent().getExtras().getString("time"));
        place.setText(getIntent().getExtras().getString("place"));
        clothes.setText(getIntent().getExtras().getString("dress"));
        dateId = getIntent().getExtras().get("dateid").toString();
        createdBy = getIntent().getExtras().get("createdby").toString();
        accepted = getIntent().getExtras().get("accepted").toString();
        // Only the exact string "1" counts as accepted; any other value leaves the layout's
        // default status image.
        if (accepted.equals("1")){
            status.setImageResource(R.drawable.approved);
        }

        Glide.with(this).load(dpURI).thumbnail(0.4f).into(maindp);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Both coordinates must be stored before the location callback in setTravelTime runs,
        // because that callback reads these fields instead of the extras.
        longtitude = getIntent().getExtras().getString("longitude");

        latitude = getIntent().getExtras().getString("latitude");

        Log.d("TIMECALC", "1");

        setTravelTime();

        setButtons();
    }

    /**
     * The dateUID parameter is passed on to congratsDiag; the hasMet write uses the dateId field
     * instead.
     */
    private void checkMeet(final String matchID, final String myUID, final String dateUID){
        try{
           // Uses the last cached fix only; a null location (no fix yet) ends the check silently,
           // with no toast.
           mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
               @Override
               public void onSuccess(Location location) {
                   if (location == null) {
                       return;
                   }
                   // GeoFire radii are in kilometres, so 0.18 means anyone within about 180 metres
                   // of this device counts as present.
                   double radius = 0.18; //kilometres
                   double lat = location.getLatitude();
                   double lng = location.getLongitude();

                   // The GeoFire tree is split by gender, and the preference "p3" (default "Male")
                   // picks which subtree is searched, so the match is only found if stored under
                   // that gender.
                   String targetGender = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("p3", "Male");
                   Log.d("GEOLOCATION", targetGender);
                   DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("GeoFire").child(targetGender);

                   GeoFire geoFire = new GeoFire(ref);
                   final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), radius);


                   geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                       @Override
                       public void onKeyEntered(String key, GeoLocation location) {
                           users.add(key);
                           Log.d("ALARM", key);
                       }

                       @Override
                       public void onKeyExited(String key) {
                           users.remove(key);
                       }

                       @Override
                       public void onKeyMoved(String key, GeoLocation location) {

                       }

                       @Override
                       public void onGeoQueryReady() {
                                   if(users.contains(matchID)){
                                       Log.d("ALARM", "they're both here!");

                                       // Success marks the meeting in three places: on the date
                                       // record and on each user's hasMet map keyed by the other
                                       // uid, which is what setButtons later checks.
                                       DatabaseReference dateref = FirebaseDatabase.getInstance().getReference().child("dates").child(dateId).child("date").child("hasMet");
                                       DatabaseReference mymatchref = FirebaseDatabase.getInstance().getReference().child("users").child(matchID).child("hasMet").child(myUID);
                                       DatabaseReference myref = FirebaseDatabase.getInstance().getReference().child("users").child(myUID).child("hasMet").child(matchID);

                                       dateref.setValue(true);
                                       mymatchref.setValue(true);
                                       myref.setValue(true);

                                       geoQuery.removeAllListeners();
                                       congratsDiag(matchID, myUID, dateUID);
                                   }
                                   else{
                                   geoQuery.removeAllListeners();
                                   Toast.makeText(getApplicationContext(), "Failed: You and your match are not close enough", Toast.LENGTH_LONG).show();
                                   }

                       }

                       @Override
                       public void onGeoQueryError(DatabaseError error) {
                           Log.d("GeoError", error.getMessage());

                       }
                   });
                   Log.d("ALARM" , "FINISH QUERY");

               }
           });


        }catch (SecurityException e){

        }
    }

    private void setTravelTime(){
        try{
            Log.d("TIMECALC", "2");
            // Runs asynchronously; the travel-time view keeps its layout text until GeoTask
            // reports back through setDouble.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>(){
                @Override
                public void onSuccess(Location location) {
                    if (location == null) {
                        return;
                    }
                    String currentLong = String.valueOf(location.getLongitude());
                    String currentLat = String.valueOf(location.getLatitude());
                    String destinationLat = latitude;
                    String destinationLong = longtitude;
                    String url;
                    // Coordinates are joined as "lat,long"; for example a fix of 51.5, -0.12 gives
                    // origins=51.5,-0.12, and the destination uses the same order from the stored
                    // extras.
                    String originString = currentLat+","+currentLong;
                    String destinationString = destinationLat+","+destinationLong;

                    Log.d("TIMECALC", "3");
                    // Requests a driving route that avoids tolls, with French-language output;
                    // only the duration is used, parsed in setDouble.
                    url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="+originString+"&destinations="+destinationString+"&mode=driving&language=fr-FR&avoid=tolls&key=YOUR_API_KEY";
                    Log.d("TRaVELCON", url);
                    // GeoTask is given this activity as its GeoTask.Geo callback, which is how
                    // setDouble receives the result.
                    new GeoTask(viewDate.this).execute(url);
                }


            });
        }catch (SecurityException e){

        }
    }

    private void setButtons(){
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDiag();
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The menu button is wired but its handler is empty.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri datepic = Uri.parse(dpURI);
                // The match name comes from the view, which ends in ", ", so removing commas
                // leaves "Name " and the text reads "...with Name on <time> at <place>".
                String text = "Prime8\n\n" +
                        "Just so you know...i'm going on a date with "
                        + name.getText().toString().replace(",", "")
                        +"on "+ time.getText().toString()
                        + " at " + place.getText().toString() + " " +
                        "wish me luck!\n\n" +
                        "try dating with Prime8 on the google app store now!";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,text );
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Share your date..."));
            }
        });

        // matchUID and the current uid must both be non-null, since they become child path
        // segments.
        String matchUID = getIntent().getExtras().getString("matchUID");
        String myUID = FirebaseAuth.getInstance().getUid();

        // The manual-meet button is shown only while the match has no hasMet entry for this user,
        // which is the same entry checkMeet writes on success.
        final DatabaseReference userhasMetRef = FirebaseDatabase.getInstance().getReference().child("users").child(matchUID).child("hasMet").child(myUID);

        userhasMetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    manualmeet.setVisibility(View.GONE);
                }
                else{
                    manualmeet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        manualmeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Checked against the in-memory field, so an acceptance made in sendDiag during
                 // this session enables the confirm without reloading.
                 if(accepted.equals("1")){
                    meetDiag();
                }else{
                    Toast.makeText(getApplicationContext(), "You're date needs to be accepted before you can confirm your meet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void congratsDiag(final String matchUID, final String myUid, String dateUid) {
        // Replaces whatever layout the shared dialog held; yup and nope are rebound so that here
        // they mean verify and leave thoughts.
        dialog.setContentView(R.layout.diag_congratulations);
        yup = dialog.findViewById(R.id.verifybtn);
        nope = dialog.findViewById(R.id.thoughtsbtn);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final DatabaseReference matchref = FirebaseDatabase.getInstance().getReference().child("users").child(matchUID);

        matchref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // The verify button is hidden once the match's verified flag is already true; any
               // other value, including a missing node, leaves it visible.
               if (Boolean.TRUE.equals(dataSnapshot.child("verified").getValue())){
                    yup.setVisibility(View.GONE);
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseReference targetref = FirebaseDatabase.getInstance().getReference().child("users").child(matchUID);
                // Records who vouched under verification/by/<myUid> and sets the match's overall
                // verified flag, so a single verification is enough to set the flag.
                DatabaseReference targetverificationref = targetref.child("verification").child("by").child(myUid);
                targetverificationref.setValue(true);
                targetref.child("verified").setValue(true);
                Toast.makeText(getApplicationContext(), "You have verified your match", Toast.LENGTH_LONG).show();
                yup.setVisibility(View.GONE);
            }
        });

        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddThought receives both uids in the extras bundle; the dialog is dismissed
                // first so it does not stay on screen behind the new activity.
                Intent toThoughts = new Intent(getApplicationContext(), AddThought.class);
                Bundle thoughetbundle = new Bundle();
                thoughetbundle.putString("matchUID", matchUID);
                thoughetbundle.putString("myUID", myUid);
                toThoughts.putExtras(thoughetbundle);
                dialog.dismiss();
                startActivity(toThoughts);
            }
        });

        dialog.show();
    }

    private void meetDiag(){
        dialog.setContentView(R.layout.diag_manualmeet);
        yup = dialog.findViewById(R.id.yup);
        nope = dialog.findViewById(R.id.nope);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uids are read again at click time instead of being captured, then the
                // proximity check starts; its result arrives later as a toast or the
                // congratulations dialog.
                String matchUID = getIntent().getExtras().getString("matchUID");
                String myUID = FirebaseAuth.getInstance().getUid();
                checkMeet(matchUID, myUID, dateId);
                dialog.dismiss();
            }
        });

        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Chooses the dialog content by role and state: the creator's branch always runs first, and
     * the accepted checks follow it.
     */
    private void sendDiag(){
        dialog.setContentView(R.layout.diag_acceptorreject);
        acceptButton = dialog.findViewById(R.id.accept);
        rejectButton = dialog.findViewById(R.id.reject);
        Log.d("accepted", accepted);

        diagContent = dialog.findViewById(R.id.acceptRejectstitle);
        // The creator cannot accept their own date, so both buttons are hidden behind a waiting
        // message.
        if(createdBy.equals(FirebaseAuth.getInstance().getUid())){

            diagContent.setText(R.string.acceptrejectholding);
            acceptButton.setVisibility(View.INVISIBLE);
            rejectButton.setVisibility(View.INVISIBLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

        // Once accepted, the creator may only cancel, and cancelling writes the rejection code 3.
        if(createdBy.equals(FirebaseAuth.getInstance().getUid()) && accepted.equals("1")){
            acceptButton.setVisibility(View.INVISIBLE);
            rejectButton.setVisibility(View.VISIBLE);

            diagContent.setText(R.string.acceptrejectaccepted);

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    db.child(dateId).child("date").child("accepted").setValue(3);
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

        else if(accepted.equals("1")){

            acceptButton.setVisibility(View.INVISIBLE);
            diagContent.setText(R.string.acceptrejectaccepted);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();//accepted dialog
        }

        else{
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    db.child(dateId).child("date").child("accepted").setValue(1);
                    // Updates the local copy at once so the manual-meet check and later dialogs
                    // see the acceptance without re-reading the database.
                    accepted = "1";
                    status.setImageResource(R.drawable.approved);
                    manualmeet.setEnabled(true);
                    dialog.dismiss();
                }
            });

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    db.child(dateId).child("date").child("accepted").setValue(3);
                    status.setImageResource(R.drawable.rejected);
                    // Disabling the status icon stops this dialog from being reopened after a
                    // rejection in this session.
                    status.setEnabled(false);
                    dialog.dismiss();
                }
            });

           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

    }

    @Override
    public void setDouble(String time) {
        String timeString;
        Double timeDouble = Double.parseDouble(time.split(",")[0]);
        timeDouble = timeDouble/60;
        Double minsDouble = timeDouble%60;
        timeDouble = timeDouble/60;
        // Both parts are truncated, not rounded; for example "5430" gives 90.5 minutes, so 30 mins
        // and 1.508 hours, which displays as "1 hr 30 mins".
        timeString = (int)timeDouble.doubleValue()+" hr "+(int)minsDouble.doubleValue()+" mins";

        Log.d("TRAVELCON", timeString);
        travelTime.setText(timeString);
    }
}
