/*
 * Lets the user propose a date to a match, whose uid and name arrive as Intent extras. The user
 * picks a moment in a dialog, which keeps only a time strictly in the future. A place comes back
 * from the Play Services place picker, and the user also chooses a dress code and types a title.
 * Those callbacks fill the fields dateVar, lattitude, longtitude and the place label, which submit
 * reads. When all inputs are present, submit writes the date under a new Firebase push key, links
 * it to both users, schedules an alarm broadcast for the chosen moment and closes the screen.
 */
package com.galtato.feature.Date;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galtato.feature.Alarm;
import com.galtato.feature.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

//Date arrange class with the following:
//1) A date dialog for date and time picker
//2) A place picker object
//3) A submit button saving data into a DateObject

public class dateArrange extends AppCompatActivity {

    //***Global del***
    private Button set, doit, dontdoit;
    /**
     * Its selected item is read only in submit, as the dress code.
     */
    private Spinner spinner;

    //***Firebase***
    private FirebaseAuth auth;
    /**
     * Root reference of the realtime database; push keys for new dates are generated from it.
     */
    private DatabaseReference dateDb;
    private TextView dateBtn, place, dateP,
            pitcher, userId, matchId, placeP;
    /**
     * First bound from the activity layout, then replaced by the dialog's own picker each time
     * dateDiag runs.
     */
    private SingleDateAndTimePicker dateAndTimePicker;
    /**
     * A single Dialog is reused for every opening of the date picker.
     */
    private Dialog epicDiag;
    private EditText editText;
    /**
     * Request code that onActivityResult matches to recognise the place picker's result.
     */
    private final int PLACE_PICKER_REQUEST = 1;
    /**
     * Set only from a place picker result and 0.0 until then.
     */
    private double longtitude, lattitude;
    /**
     * Stays null until a future moment is confirmed in the dialog; submit refuses to save while it
     * is null.
     */
    private Date dateVar;
    /**
     * The match's uid, used as the recipient of the date, as a user node and as an alarm extra.
     */
    String matchIdString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_arrange);

        //Firebase
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dateDb = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();


        //Display
        matchIdString = getIntent().getExtras().getString("matchId");


        // Created once here; dateDiag fills and shows it on each opening.
        epicDiag = new Dialog(dateArrange.this);

        pitcher = findViewById(R.id.randomsayingDate);
        pitcher.setText(primer());

        userId = findViewById(R.id.userIdDate);
        // Shows "default" when no userName has been stored in the default preferences.
        userId.setText(prefs.getString("userName","default"));

        matchId = findViewById(R.id.matchIdDate);
        matchId.setText(getIntent().getExtras().getString("name"));

        //Main activity
        dateP = findViewById(R.id.dateId);
        placeP = findViewById(R.id.placeid);
        editText = findViewById(R.id.titleArrange);
        dateBtn = findViewById(R.id.dateBtn);
        dateAndTimePicker = findViewById(R.id.dtp);
        place = findViewById(R.id.placeBtn);
        set = findViewById(R.id.set);
        doit = findViewById(R.id.doit);
        dontdoit = findViewById(R.id.dontdoit);
        spinner = findViewById(R.id.dateSpinner);
        // Must run after spinner is found above, because it sets that view's adapter.
        spinner();


        //**Date button listener**
        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date label and this button both open the same dialog.
                dateDiag();

            }
        });
        //**Date button listener**
        dateP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDiag();

            }
        });
        //**Place button listener**
        placeP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                try {
                    // The picked place comes back through onActivityResult with
                    // PLACE_PICKER_REQUEST.
                    startActivityForResult(builder.build(dateArrange.this),PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    // When Play Services can't build the picker, the error is only logged and the
                    // screen shows nothing to the user.
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        //**Place button listener**
        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                try {
                    startActivityForResult(builder.build(dateArrange.this),PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Saves only if validation in submit passes; otherwise a toast names the first
                    // missing field.
                    submit();



            }
        });

        dontdoit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Leaves without saving anything.
                    finish();



            }
        });



    }


    //Date dialog
    //Takes in date and time picker
    private void dateDiag() {

        // Inflating the layout again gives new picker and Set button objects on every opening, so
        // listeners from earlier openings stay with the discarded views.
        epicDiag.setContentView(R.layout.diag_datetime);
        dateAndTimePicker = epicDiag.findViewById(R.id.dtp);

        Calendar calendar = Calendar.getInstance();
        // The picker starts at the current moment.
        dateAndTimePicker.setDefaultDate(calendar.getTime());

        set = epicDiag.findViewById(R.id.set);


        dateAndTimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final String displayed, final Date date) {



                // The Set handler is attached again on every change, each time capturing the
                // latest displayed text and Date, so a tap acts on the last value scrolled to.
                set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Calendar calendar = Calendar.getInstance();
                        // Only a moment strictly after now is accepted. Otherwise the dialog stays
                        // open and dateVar and the label keep their previous value.
                        if(date.after(calendar.getTime())){
                            dateP.setText(displayed);
                            dateVar = date;
                            epicDiag.dismiss();
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"Pick a date and time in the future", Toast.LENGTH_LONG).show();
                        }


                    }
                });
            }
        });

        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        epicDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        epicDiag.show();


    }

    @Override
    //Places place picker object into view
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled picker, or a result for another request, leaves the previous place and
        // coordinates unchanged.
        if(resultCode == RESULT_OK && requestCode == PLACE_PICKER_REQUEST ){
            Place place = PlacePicker.getPlace(dateArrange.this,data);

           String placeN = String.valueOf(place.getName());
            lattitude = place.getLatLng().latitude;
            longtitude = place.getLatLng().longitude;
            // This label also tells submit whether a place has been chosen.
            placeP.setText(placeN);


        }

    }

    //Spinner for dress code
    private void spinner(){



        //layout for spinner
        String[] dressCodes = { "To impress", "Smart Casual", "Casual", "Sporty", "Risqué"};
        // The same item layout serves both the closed spinner and its drop-down rows.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item2, dressCodes);
        adapter.setDropDownViewResource(R.layout.spinner_item2);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // Preselects the first code, so submit always finds a selected item.
        spinner.setSelection(0);

        // The listener does nothing; the choice is read later through getSelectedItem.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }


        });


    }
    private void submit(){
        String placepicker = placeP.getText().toString();
        String title = editText.getText().toString();
        // Upper-cases only the first character, so "picnic night" becomes "Picnic night"; an empty
        // title is kept as it is, because substring(0,1) would throw on it.
        String capitalisedTitle = title.isEmpty() ? title : title.substring(0,1).toUpperCase()+title.substring(1);
        // The place is checked before the title and the date, so only the first missing field is
        // reported and the screen stays open.
        if(placepicker.isEmpty()){
            Toast.makeText(this,"Please select a place", Toast.LENGTH_LONG).show();
        }
        else if(title.isEmpty()){
            Toast.makeText(this,"Please enter a title", Toast.LENGTH_LONG).show();
        }
        else if(dateVar == null){
            Toast.makeText(this,"Please select a date", Toast.LENGTH_LONG).show();
        }
        else if(!placepicker.isEmpty() && !title.isEmpty()){
            // The key is generated on the device and reused as the date's node name, the users'
            // index entries and the alarm's dateUID.
            String dateID = dateDb.push().getKey();

            DateObject dateObject = new DateObject(longtitude,lattitude,capitalisedTitle,spinner.getSelectedItem().toString(),dateVar,placeP.getText().toString(),2L);

            // The alarm is scheduled before the database writes, using the same key.
            setAlarm(longtitude,lattitude,dateVar,matchIdString,auth.getUid(),dateID);

            dateDb.child("dates").child(dateID).child("createdby").setValue(auth.getCurrentUser().getUid());
            dateDb.child("dates").child(dateID).child("sentTo").setValue(matchIdString);
            // The three fields are written by separate setValue calls, each on its own path under
            // the same date node.
            dateDb.child("dates").child(dateID).child("date").setValue(dateObject);


            DatabaseReference addDateAcceptance = FirebaseDatabase.getInstance().getReference();

            // Both users get an index entry pointing at the new date, with the value true.
            addDateAcceptance.child("users").child(auth.getUid()).child("dates").child(dateID).setValue(true);
            addDateAcceptance.child("users").child(matchIdString).child("dates").child(dateID).setValue(true);
            // Closes the screen straight after the writes are issued, without waiting for them to
            // complete.
            finish();
        }

    }

    private void setAlarm(double longitude, double latitude, Date dateTime, String matchUID, String myUID, String dateUID){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dateArrange.this);
        // Falls back to "Male" when p3 (the match's sex) or p4 (my own) has never been stored.
        String sexualPreference = prefs.getString("p3", "Male");

        // The broadcast goes to Alarm, carrying the coordinates, both uids, the date key and the
        // two sex values.
        Intent intent = new Intent(dateArrange.this, Alarm.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        bundle.putString("matchUID",  matchUID);
        bundle.putString("myUID", myUID);
        bundle.putString("dateUID", dateUID);
        bundle.putString("sexPref" , sexualPreference);
        bundle.putString("mySex", prefs.getString("p4", "Male"));
        intent.putExtras(bundle);
        // The calendar only converts the picked Date to epoch milliseconds, which equal
        // dateTime.getTime().
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dateTime.getTime());

        // Each date has its own request code, so its alarm stands beside the others with its own extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                dateArrange.this, dateUID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Log.d("ALARM","Setting alarm");
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device; on Android 4.4 and
        // later, set() lets the system deliver the alarm somewhat late.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pendingIntent);
        Log.d("ALARM","Setting time " + cal.getTimeInMillis());
    }


    //Provides a random saying or quote
    private String primer(){
        List<String> list = new ArrayList<>();

        list.add("Sitting in a tree...K.I.S.S.ING");
        list.add("A kiss is a lovely trick designed by nature to stop speech when words become superfluous.");
        list.add("Relationships are pretty cool...but have you heard of pizza?");
        list.add("Do you have any raisins? No? How about a date?");


        // Shuffling and then taking the first element picks one of the four sayings at random on
        // each call.
        Collections.shuffle(list);

        return list.get(0);
    }




}
