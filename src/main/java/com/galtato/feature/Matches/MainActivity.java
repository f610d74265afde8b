/*
 * Runs the main matching screen. On each resume it copies the signed-in user's profile values into
 * shared preferences, saves the device's last location to GeoFire under the user's own sex, and
 * queries GeoFire under iSex for nearby user ids within the preferred distance. Each id's record
 * is then read from the users node and filtered by age range, existing matches, blocks and
 * dislikes, and optionally by verification. Records that pass are added to the static userList
 * that MatchesAdapter displays. setActiveMatch shows index 0; the like and dislike buttons consume
 * index 0, write connection flags and spend likes counted in preference p2. A mutual like opens a
 * match dialog, and running out of likes offers a 20-like purchase through the billing processor.
 */
package com.galtato.feature.Matches;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.glide.slider.library.SliderLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceAlignmentEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.galtato.feature.Chat.ChatActivity;
import com.galtato.feature.Date.DateManager;
import com.galtato.feature.Login;
import com.galtato.feature.R;
import com.galtato.feature.messagesPackage.VerticalSpaceItemDecoration;
import com.galtato.feature.messagesPackage.messagesActivity;
import com.galtato.feature.viewProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IBillingHandler so the billing processor created in onCreate reports purchases and
 * errors back to this activity through onProductPurchased and onBillingError.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * These two buttons are first looked up in the activity layout. matchedDiag later reassigns
     * them to the buttons inside the match dialog, so after a match they refer to dialog views.
     */
    Button keepHunting, sendMessage;
    /**
     * Buttons of the no-likes, rating and verification dialogs. Each dialog builder reassigns ok,
     * so it points at the button of the dialog built last.
     */
    Button buy20, upgrade, ok;
    /**
     * Single slot shared by every dialog this activity opens. Each builder overwrites it, and
     * onProductPurchased dismisses whatever it holds when a purchase completes.
     */
    Dialog diag;
    /**
     * Like sendMessage and keepHunting, these are first taken from the activity layout and then
     * replaced by the match dialog's image views in matchedDiag.
     */
    CircularImageView matchImage,userImage;
    TextView verificationDiag;
    RoundedImageView verificationImage;
    SliderLayout sliderLayout;
    /**
     * Their click listeners are installed by setButtons once a match is on screen; until then only
     * the fade-in animations run on them.
     */
    ImageButton like,dislike,primeness;
    /**
     * chatDiag, dressDiag, dateDiag and likenessDiag are reassigned to the rating dialog's views
     * every time showDiag runs.
     */
    ImageView dropdownclicker,dateDiag,dressDiag,chatDiag,likenessDiag,noneleft,badge,likestatus,verifiedImage;
    ImageButton tagImage;
    LinearLayout heightLayout,topbarlayout,wantslayout;
    /**
     * True while the top bar is raised. Both the profile area and the dropdown arrow flip it, then
     * choose animatetopbarup or animatetopbardown from its old value.
     */
    boolean clicker;
    ImageView topbar;
    TextView mainName,mainAge,matchTag,mainhFor,mainHeight;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter matchesAdapter;
    private RecyclerView.LayoutManager mMessagesLayoutManager;
    /**
     * Request codes for the location and storage permission prompts issued in onCreate and
     * onResume.
     */
    static final int REQUEST_LOCATION = 3;
    static final int REQUEST_EXTERNAL = 4;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Assigned in onCreate only when isIabServiceAvailable returns true; otherwise it stays null.
     */
    BillingProcessor bp;
    /**
     * Application id handed to FacebookSdk before the Facebook logout in toSignOut.
     */
    protected String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Licence key passed to the BillingProcessor constructor in onCreate.
     */
    protected final String licence = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    FirebaseAuth auth;
    /**
     * mySex and iSex are loaded from preferences p4 and p3 and refreshed from the database by
     * getSex. verifiedPicture holds the verification photo URL of the match currently shown; the
     * verification dialog reads it when opened.
     */
    String mySex,iSex,currentUser,verifiedPicture = "";
    /**
     * Default shared preferences. getSex writes keys p1 to p5, and p2 holds the remaining likes
     * count. The code also reads p6 as the verified-only switch, p9 and p10 as the age bounds, and
     * distance as the search radius.
     */
    SharedPreferences prefs;
    /**
     * In-memory copy of the likes count. The like and dislike handlers test it against zero, and
     * it is reloaded from p2 before each decrement.
     */
    int likesLeft;
    /**
     * userDb points at the users node, notificationsReference at notifications, and rootRef at the
     * database root.
     */
    DatabaseReference userDb,notificationsReference,rootRef;
    BoomMenuButton boomMenuButton;
    PopupMenu optionMenu;
    /**
     * Static, so the same list object outlives any single activity instance. It is handed to
     * MatchesAdapter and changed in place. Index 0 is the match that the like, dislike and rating
     * buttons act on.
     */
    static List<matchObject> userList = new ArrayList<matchObject>();
    /**
     * Default Glide options applied to each image load in this class.
     */
    RequestOptions requestOptions = new RequestOptions();
    /**
     * Nearby user ids collected by the GeoFire query. It is cleared at the start of each location
     * callback and may be replaced by a 50-element sublist.
     */
    List<String> uidList = new ArrayList<>();

    /**
     * Reads the FirebaseAuth instance at construction, so auth is set before any lifecycle method,
     * including onPause, uses it.
     */
    public MainActivity() {
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Permissions are requested one at a time. Storage is asked for only once location is already
     * granted, and onResume repeats the same check, so the storage prompt comes on a later resume.
     * After the billing and location clients are created, this binds the views, builds the boom
     * menu, wires the top-bar toggles and sets up the match RecyclerView, whose adapter shares the
     * static userList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts with the top bar lowered, which matches the zero translation the views begin
        // with.
        clicker = false;
        // Cached once here. The fetch filters use it to skip the user's own id and to check the
        // candidate's matches, blockedBy and dislikeBy nodes.
        currentUser = FirebaseAuth.getInstance().getUid();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userDb = FirebaseDatabase.getInstance().getReference().child("users");
        notificationsReference = FirebaseDatabase.getInstance().getReference().child("notifications");
        notificationsReference.keepSynced(true);
        rootRef = FirebaseDatabase.getInstance().getReference();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL);
        }

        // When the Play billing service is missing, bp is never created; the log records which
        // case happened.
        boolean isAvailable = BillingProcessor.isIabServiceAvailable(this);
        Log.d("Billing",String.valueOf(isAvailable));
        if(isAvailable){
            bp = new BillingProcessor(getApplicationContext(), licence, this);
        }

        // Shared by onResume, which saves the last location, and getUserList, which searches
        // around it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        like = findViewById(R.id.like);
        dislike = findViewById(R.id.dislike);
        primeness = findViewById(R.id.primenessButton);
        sendMessage = findViewById(R.id.messageMatch);
        keepHunting = findViewById(R.id.KeepHunting);
        dropdownclicker = findViewById(R.id.dropdownclicker);

        // Needs only the bmb view, so it can run before the remaining views are looked up.
        generateMenu();

        topbar = findViewById(R.id.lowerBartop);
        topbarlayout = findViewById(R.id.userProfile);
        heightLayout = findViewById(R.id.heightlayout);
        badge = findViewById(R.id.badgeImage);

        mainhFor = findViewById(R.id.hfor);
        mainName = findViewById(R.id.mainName);
        // Starts at zero; getSex and onPause later load it from the database and from p2.
        likesLeft = 0;
        mainAge = findViewById(R.id.mainAge);
        mainHeight = findViewById(R.id.height);

        matchTag = findViewById(R.id.tagline);
        tagImage = findViewById(R.id.tagImage);
        // Tapping the tag image runs animateTag, which fades the tagline in and then out.
        tagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateTag();
            }
        });

        // Hidden until setActiveMatch shows a verified match.
        verifiedImage = findViewById(R.id.verifiedImage);
        verifiedImage.setVisibility(View.INVISIBLE);


        // Tapping the profile area toggles the top bar. The dropdown arrow below runs the same
        // toggle, so both share clicker and stay in step.
        topbarlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clicker){
                    clicker = false;
                    animatetopbardown();
                }else{
                    clicker = true;
                    animatetopbarup();
                }
            }
        });

        dropdownclicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clicker){
                    clicker = false;
                    animatetopbardown();
                }else{
                    clicker = true;
                    animatetopbarup();
                }
            }
        });

        likestatus = findViewById(R.id.status);

        matchImage = findViewById(R.id.matchPicMatch);
        userImage = findViewById(R.id.userPic);
        sliderLayout = findViewById(R.id.slider);
        wantslayout = findViewById(R.id.wantslayout);
        noneleft = findViewById(R.id.noneleft);

        chatDiag = findViewById(R.id.conversationImage);
        dressDiag = findViewById(R.id.dressImage);
        dateDiag = findViewById(R.id.dateImage);
        likenessDiag = findViewById(R.id.likenessImage);

        // Nested scrolling is off and the size is declared fixed, so adapter changes do not resize
        // the RecyclerView itself.
        mRecyclerView = findViewById(R.id.recyclerMain);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        // PagerSnapHelper snaps the list so one item at a time rests in view.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        // The layout manager refuses vertical scrolling, so the user cannot move through the list.
        // The visible item changes only when the code removes entries from userList and notifies
        // the adapter.
        mMessagesLayoutManager = new LinearLayoutManager(this){

            @Override
            public boolean canScrollVertically() {
                return false;

            }
        };

        mRecyclerView.setLayoutManager(mMessagesLayoutManager);
        // The adapter receives the static userList returned by getDataSetMatches. Every add,
        // remove and shuffle in this class therefore shows up once notifyDataSetChanged runs.
        matchesAdapter = new MatchesAdapter(getDataSetMatches(), MainActivity.this);
        mRecyclerView.setAdapter(matchesAdapter);
        // Puts a spacing of 10 between items through the shared decoration class.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // Fades in the lower bar, the three action buttons, the dropdown arrow, the badge and the
        // profile area as the screen opens, each with its own loaded Animation.
        ImageView lowerbar = findViewById(R.id.lowerBar);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        lowerbar.startAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        like.startAnimation(animation2);

        Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        dislike.startAnimation(animation3);

        Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        primeness.startAnimation(animation4);

        Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        dropdownclicker.startAnimation(animation5);

        Animation animation6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        badge.startAnimation(animation6);

        Animation animation7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        topbarlayout.startAnimation(animation7);
    }



    /**
     * Returns the shared static list itself; this is what links the adapter to the activity's
     * changes.
     */
    private List<matchObject> getDataSetMatches() {
        return userList;
    }

    /**
     * getSex starts an asynchronous read, so the mySex and iSex values read from preferences just
     * below are the ones stored on an earlier run, or "Male" on a first run. The database values
     * reach preferences only after that read returns. The last location is then written to
     * GeoFire/<mySex>/<uid>, and getUserList starts the nearby search under GeoFire/<iSex>.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSex();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL);
        }
        try{
            mySex = prefs.getString("p4","Male");
            iSex = prefs.getString("p3","Male");

            // getLastLocation can deliver null when no fix is cached. getLatitude then throws a
            // NullPointerException, and the catch shows the enable-location toast instead of
            // saving.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    String userID = auth.getUid();
                    try{
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // getUserList reads GeoFire/<iSex>, so this entry is found by users whose
                        // iSex equals this user's sex.
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("GeoFire").child(mySex);
                        GeoFire geoFire = new GeoFire(ref);
                        // The completion listener only prints the outcome; a failed save does not
                        // stop the search started below.
                        geoFire.setLocation(userID, new GeoLocation(latitude, longitude), new GeoFire.CompletionListener() {
                            @Override
                            public void onComplete(String key, DatabaseError error) {
                                if (error != null) {
                                    System.err.println("There was an error saving the location to GeoFire: " + error);
                                } else {
                                    System.out.println("Location saved on server successfully!");
                                }
                            }
                        });
                    }catch(NullPointerException e){
                        Toast.makeText(getApplicationContext(),"Please enable location services and restart the app",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
        catch(SecurityException e){};
        // Runs even when the location call above threw, because the SecurityException catch is
        // empty. getUserList has its own catch for the same exception.
        getUserList();
    }

    /**
     * Pushes the likes count kept in preference p2 (default 50) to users/<uid>/likesLeft, so
     * decrements made by like and dislike reach the database. The catch logs a
     * NullPointerException as a signed-out user.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            likesLeft = prefs.getInt("p2",50);
            Log.d("LIKES", " UpdateLikes:" + String.valueOf(likesLeft));
            userDb.child(auth.getUid()).child("likesLeft").setValue(likesLeft);
        }catch (NullPointerException e){
            Log.d("LIKES","User logged out");
    }
    }

    /**
     * Maps a badge name to its white icon by exact, case-sensitive match. Any other value shows
     * the nowhite icon, including the "." default that fetchInformation stores and the empty
     * string that fetchVerifiedInformation leaves.
     */
    public void setBadge(String string){
        Log.d("badge",string);
        if(string.equals("Sporty")){
            badge.setImageResource(R.drawable.sportywhite);
        }
        else if(string.equals("Foodie")){
            badge.setImageResource(R.drawable.foodiewhite);
        }
        else if(string.equals("Geeky")){
            badge.setImageResource(R.drawable.geekywhite);
        }
        else if(string.equals("Professional")){
            badge.setImageResource(R.drawable.professionalwhite);
        }
        else if(string.equals("Prime")){
            badge.setImageResource(R.drawable.primewhite);
        }
        else{
            badge.setImageResource(R.drawable.nowhite);
        }
    }


    /**
     * Chains two animations: the fade-out starts from the fade-in's end callback, so the tagline
     * appears and then disappears.
     */
    private void animateTag(){
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in_status);
        matchTag.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_status);
                matchTag.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns the same nine views that animatetopbarup moves to translationY 0 over 500 ms and
     * turns the arrow back to 0 degrees. The badge visibility set by animatetopbarup is left as it
     * is.
     */
    private void animatetopbardown(){
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(topbar, "translationY", 0);
        animation2.setDuration(500);
        animation2.start();

        ObjectAnimator animation6 = ObjectAnimator.ofFloat(topbarlayout, "translationY", 0);
        animation6.setDuration(500);
        animation6.start();

        ObjectAnimator animation7 = ObjectAnimator.ofFloat(verifiedImage, "translationY", 0);
        animation7.setDuration(500);
        animation7.start();

        ObjectAnimator animation3 = ObjectAnimator.ofFloat(dropdownclicker, "translationY", 0);
        animation3.setDuration(500);
        animation3.start();

        ObjectAnimator animation4 = ObjectAnimator.ofFloat(heightLayout, "translationY", 0);
        animation4.setDuration(500);
        animation4.start();

        ObjectAnimator animation5 = ObjectAnimator.ofFloat(badge, "translationY", 0);
        animation5.setDuration(500);
        animation5.start();

        ObjectAnimator animation8 = ObjectAnimator.ofFloat(wantslayout, "translationY", 0);
        animation8.setDuration(500);
        animation8.start();

        ObjectAnimator animation9 = ObjectAnimator.ofFloat(matchTag, "translationY", 0);
        animation9.setDuration(500);
        animation9.start();

        ObjectAnimator animation10 = ObjectAnimator.ofFloat(tagImage, "translationY", 0);
        animation10.setDuration(500);
        animation10.start();

        dropdownclicker.animate().rotation(0).start();



    }

    /**
     * Slides nine top-bar views up by 120 pixels over 500 ms and rotates the dropdown arrow 180
     * degrees. translationY is in pixels, so the physical distance depends on screen density. The
     * badge is made visible before it moves.
     */
    private void animatetopbarup(){
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(topbar, "translationY", -120);
        animation1.setDuration(500);
        animation1.start();

        ObjectAnimator animation7 = ObjectAnimator.ofFloat(verifiedImage, "translationY", -120);
        animation7.setDuration(500);
        animation7.start();

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(topbarlayout, "translationY", -120);
        animation2.setDuration(500);
        animation2.start();

        ObjectAnimator animation4 = ObjectAnimator.ofFloat(heightLayout, "translationY", -120);
        animation4.setDuration(500);
        animation4.start();

        ObjectAnimator animation5 = ObjectAnimator.ofFloat(dropdownclicker, "translationY", -120);
        animation5.setDuration(500);
        animation5.start();

        badge.setVisibility(View.VISIBLE);
        ObjectAnimator animation6 = ObjectAnimator.ofFloat(badge, "translationY", -120);
        animation6.setDuration(500);
        animation6.start();

        ObjectAnimator animation8 = ObjectAnimator.ofFloat(wantslayout, "translationY", -120);
        animation8.setDuration(500);
        animation8.start();

        ObjectAnimator animation9 = ObjectAnimator.ofFloat(matchTag, "translationY", -120);
        animation9.setDuration(500);
        animation9.start();

        ObjectAnimator animation10 = ObjectAnimator.ofFloat(tagImage, "translationY", -120);
        animation10.setDuration(500);
        animation10.start();

        dropdownclicker.animate().rotation(180).start();


    }



    /**
     * Adds four circle buttons to the boom menu in this order: profile, date manager, messages and
     * sign out. Each listener ignores the index it is given and calls its own navigation method.
     * Clicking the menu button calls boom() to expand the buttons, which are placed along the top.
     */
    private void generateMenu(){
        boomMenuButton =findViewById(R.id.bmb);


        SimpleCircleButton.Builder button1 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.profile)
                .normalColorRes(R.color.white_smoke)
                .pieceColorRes(R.color.cornflower_blue)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        toProfile();
                    }
                });

        boomMenuButton.addBuilder(button1);

        SimpleCircleButton.Builder button2 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.heartoption)
                .normalColorRes(R.color.white_smoke)
                .pieceColorRes(R.color.light_pink)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        toDate();
                    }
                });

        boomMenuButton.addBuilder(button2);


        SimpleCircleButton.Builder button3 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.mailoption)
                .normalColorRes(R.color.white_smoke)
                .pieceColorRes(R.color.cornflower_blue)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        toMessages();
                    }
                });

        boomMenuButton.addBuilder(button3);


        SimpleCircleButton.Builder button4 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.signout)
                .normalColorRes(R.color.white_smoke)
                .pieceColorRes(R.color.light_pink)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        toSignOut();
                    }
                });

        boomMenuButton.addBuilder(button4);
        boomMenuButton.setButtonPlaceAlignmentEnum(ButtonPlaceAlignmentEnum.Top);
        boomMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boomMenuButton.boom();
            }
        });
    }

    /**
     * Reads the signed-in user's record once. It copies firstname, photo1URI, the likes count,
     * iSex, sex and the upgraded flag into the preference keys userName and p1 to p5, and updates
     * the mySex, iSex and likesLeft fields. An upgraded account gets 999999 likes instead of its
     * stored likesLeft; for example, upgraded=true with likesLeft 3 stores p2=999999.
     */
    private void getSex(){
        final DatabaseReference mDbRef = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid());
        mDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    String myName = dataSnapshot.child("firstname").getValue().toString();
                    String myDp = dataSnapshot.child("photo1URI").getValue().toString();
                    int myLike;
                    // Only a Boolean true counts as upgraded; a missing node or the string "true"
                    // falls through to the stored likesLeft.
                    if(Boolean.TRUE.equals(dataSnapshot.child("upgraded").getValue())) {
                        myLike = 999999;
                    }else{
                        myLike = Integer.valueOf(dataSnapshot.child("likesLeft").getValue().toString());
                    }

                    iSex = dataSnapshot.child("iSex").getValue().toString();
                    Log.d("LIKES"," Like1UPDATE:" + String.valueOf(myLike));
                    mySex = dataSnapshot.child("sex").getValue().toString();
                    // Stored in p5 as the text "true" or "false".
                    String myUpgrade = String.valueOf(Boolean.TRUE.equals(dataSnapshot.child("upgraded").getValue()));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName",myName);
                    editor.putString("p1",myDp);
                    editor.putInt("p2",myLike);
                    likesLeft = myLike;
                    editor.putString("p3",iSex);
                    editor.putString("p4",mySex);
                    editor.putString("p5",myUpgrade);
                    editor.apply();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the match dialog with the liked user's photo and the current user's photo from p1.
     * Its view lookups overwrite the activity fields matchImage, userImage, sendMessage and
     * keepHunting. Send message opens the chat with the matched user and then closes the dialog;
     * keep hunting only closes it.
     */
    private void matchedDiag(String matchImageUri, String userImageUri,String matchName,String matchAge,String uid){

        diag =new Dialog(this);
        diag.setContentView(R.layout.diag_match);
        matchImage = diag.findViewById(R.id.matchPicMatch);
        userImage = diag.findViewById(R.id.userPic);
        sendMessage = diag.findViewById(R.id.messageMatch);
        keepHunting = diag.findViewById(R.id.KeepHunting);

        Glide.with(this).load(matchImageUri).apply(requestOptions).into(matchImage);
        Glide.with(this).load(userImageUri).apply(requestOptions).into(userImage);

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChat(matchName,matchAge,matchImageUri,uid);
                diag.dismiss();
            }
        });

        keepHunting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diag.dismiss();
            }
        });

        // A transparent window background replaces the default dialog background, so only the
        // layout's own drawing shows.
        diag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diag.show();
    }

    /**
     * Picks the rating icon for the match at index 0 from its oRating. Exactly 0 maps to icon 0,
     * [1,2) to [4,5) map to icons 1 to 4, and exactly 5 maps to icon 5; every other value uses
     * primate0main. For example, 3.6 gives primate3main, while 0.5 and 5.2 both give primate0main.
     * It reads userList.get(0), so the list must be non-empty when it runs.
     */
    private void setPrimnessbutton(){
        primeness.setVisibility(View.VISIBLE);
        double oRating = userList.get(0).getoRating();
        Log.d("oRating",String.valueOf(oRating));
        if(oRating == 0){
            primeness.setImageResource(R.drawable.primate0main);
        }
        else if(oRating >= 1 && oRating < 2){
            primeness.setImageResource(R.drawable.primate1main);
        }
        else if(oRating >= 2 && oRating < 3){
            primeness.setImageResource(R.drawable.primate2main);
        }
        else if(oRating >= 3 && oRating < 4){
            primeness.setImageResource(R.drawable.primate3main);
        }
        else if(oRating >= 4 && oRating < 5){
            primeness.setImageResource(R.drawable.primate4main);
        }
        else if(oRating == 5){
            primeness.setImageResource(R.drawable.primate5main);
        }else{
            primeness.setImageResource(R.drawable.primate0main);
        }
    }

    /**
     * Offers three ways out when likes are used up. buy20 starts the Play purchase of product
     * likes20, whose result comes back through onActivityResult to onProductPurchased. upgrade
     * opens the profile screen without closing the dialog, and ok closes it.
     */
    private void noLikesDiag() {

        diag =new Dialog(this);
        diag.setContentView(R.layout.diag_nolikes);
        buy20 = diag.findViewById(R.id.buy20);
        buy20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses bp, which exists only when billing was available in onCreate.
                bp.purchase(MainActivity.this,"likes20");
            }
        });

        upgrade = diag.findViewById(R.id.upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toProfile();
            }
        });

        ok = diag.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diag.dismiss();
            }
        });

        diag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diag.show();
    }

    /**
     * Shows one icon per rating. Each rating is compared with 0 to 4 exactly; any other value,
     * including 5, larger numbers or negatives, falls to the else branch and shows primate5main.
     * The caller truncates ratings to int, so 2.9 arrives as 2.
     */
    private void showDiag(int chatRating, int dressRating, int dateRating, int likenessRating) {

        diag =new Dialog(this);
        diag.setContentView(R.layout.diag_userprimeness);
        chatDiag = diag.findViewById(R.id.conversationImage);
        dressDiag = diag.findViewById(R.id.dressImage);
        dateDiag = diag.findViewById(R.id.dateImage);
        likenessDiag = diag.findViewById(R.id.likenessImage);

        if(chatRating == 0){ chatDiag.setImageResource(R.drawable.primate0main); }
        else if(chatRating == 1) { chatDiag.setImageResource(R.drawable.primate1main); }
        else if(chatRating == 2) { chatDiag.setImageResource(R.drawable.primate2main); }
        else if(chatRating == 3) { chatDiag.setImageResource(R.drawable.primate3main); }
        else if(chatRating == 4) { chatDiag.setImageResource(R.drawable.primate4main); }
        else {chatDiag.setImageResource(R.drawable.primate5main); }

        if(dressRating == 0){ dressDiag.setImageResource(R.drawable.primate0main);}
        else if(dressRating == 1) { dressDiag.setImageResource(R.drawable.primate1main); }
        else if(dressRating == 2) { dressDiag.setImageResource(R.drawable.primate2main); }
        else if(dressRating == 3) { dressDiag.setImageResource(R.drawable.primate3main); }
        else if(dressRating == 4) { dressDiag.setImageResource(R.drawable.primate4main); }
        else {dressDiag.setImageResource(R.drawable.primate5main); }

        if(dateRating == 0){ dateDiag.setImageResource(R.drawable.primate0main); }
        else if(dateRating == 1) { dateDiag.setImageResource(R.drawable.primate1main); }
        else if(dateRating == 2) { dateDiag.setImageResource(R.drawable.primate2main); }
        else if(dateRating == 3) { dateDiag.setImageResource(R.drawable.primate3main); }
        else if(dateRating == 4) { dateDiag.setImageResource(R.drawable.primate4main); }
        else {dateDiag.setImageResource(R.drawable.primate5main); }

        if(likenessRating == 0){ likenessDiag.setImageResource(R.drawable.primate0main); }
        else if(likenessRating == 1) { likenessDiag.setImageResource(R.drawable.primate1main); }
        else if(likenessRating == 2) { likenessDiag.setImageResource(R.drawable.primate2main); }
        else if(likenessRating == 3) { likenessDiag.setImageResource(R.drawable.primate3main); }
        else if(likenessRating == 4) { likenessDiag.setImageResource(R.drawable.primate4main); }
        else {likenessDiag.setImageResource(R.drawable.primate5main); }

        ok = diag.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diag.dismiss();
            }
        });
        diag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diag.show();
    }

    /**
     * Switches the screen to its empty state: hides the list, name, age, verified tick and rating
     * button, and shows the noneleft image. setActiveMatch reverses these when a match is shown.
     */
    private void noneLeft(){
        mRecyclerView.setVisibility(View.INVISIBLE);
        mainName.setVisibility(View.INVISIBLE);
        mainAge.setVisibility(View.INVISIBLE);
        verifiedImage.setVisibility(View.INVISIBLE);
        noneleft.setVisibility(View.VISIBLE);
        primeness.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks for a mutual like by reading users/<likedUserId>/connections/like/<me>, the mirror of
     * the flag the like button has just written under the current user. If that node exists, the
     * match dialog opens, one chat id is saved under connections/matches of both users, and a
     * request notification is pushed for the liked user. Nothing happens when the other user has
     * not liked back or the read is cancelled.
     */
    private void isConnectionMatch(String likedUserId, String photoOfUser, String nameOfUser,String ageOfUser){
        DatabaseReference currentUserConnectionDb = userDb.child(likedUserId).child("connections").child("like").child(auth.getUid());
        currentUserConnectionDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Toast.makeText(MainActivity.this,"new Connection",Toast.LENGTH_LONG).show();
                    // show both profile pictures in the match dialog
                    String userImageUrl = prefs.getString("p1","default");
                    matchedDiag(photoOfUser,userImageUrl,nameOfUser,ageOfUser,likedUserId);

                    // push().getKey() only generates a unique key locally. Nothing is written
                    // under chat here; the key is stored on both match entries so that both sides
                    // refer to the same chat.
                    String chatid = FirebaseDatabase.getInstance().getReference().child("chat").push().getKey();
                    // The snapshot path is users/<likedUserId>/connections/like/<me>. The three
                    // getParent calls go to like, then connections, then the likedUserId node, so
                    // the key logged and used below equals likedUserId.
                    Log.d("matchbetween",auth.getUid() + " " + dataSnapshot.getRef().getParent().getParent().getParent().getKey());

                    // Writing matches on both sides also removes each user from the other's later
                    // fetches, because the fetch filters skip records whose connections/matches
                    // contains the current user.
                    userDb.child(auth.getUid()).child("connections").child("matches").child(dataSnapshot.getRef().getParent().getParent().getParent().getKey()).child("ChatId").setValue(chatid);
                    userDb.child(dataSnapshot.getRef().getParent().getParent().getParent().getKey()).child("connections").child("matches").child(auth.getUid()).child("ChatId").setValue(chatid);

                    // The notification holds the sender's uid and the type request; the completion
                    // listener only logs success.
                    HashMap map = new HashMap();
                    map.put("from",auth.getUid());
                    map.put("type","request");
                    notificationsReference.child(likedUserId).push().setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Log.d("DbInput","notification added");
                            }
                        }
                    });

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Works only when the GPS provider is enabled; otherwise it shows a toast. With a last known
     * location, it starts a GeoFire circle query under GeoFire/<iSex> with the radius from
     * preference distance (default 300, in the kilometres GeoFire uses). Keys that enter the
     * circle are collected in uidList until onGeoQueryReady, which then fetches each id except the
     * user's own.
     */
    private void getUserList(){
        try {
            // A NullPointerException or SecurityException anywhere in this setup is caught and
            // ignored at the end, leaving both lists as they were.
            final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // No fix yet: the location callback in onResume has already asked to enable it.
                        if (location == null) {
                            return;
                        }
                        // Cleared inside the callback, so ids from an earlier resume do not mix
                        // with this query's results.
                        uidList.clear();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        int distance = prefs.getInt("distance", 300);
                        Log.d("DISTANCEPREF", String.valueOf(distance));
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("GeoFire").child(iSex);
                        GeoFire geoFire = new GeoFire(ref);
                        // GeoFire calls onKeyEntered for each key already inside the circle before
                        // it calls onGeoQueryReady.
                        final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(latitude, longitude), distance);
                        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                            @Override
                            public void onKeyEntered(String key, GeoLocation location) {
                                uidList.add(key);
                                Log.d("MATCHES", "User: " + key);
                            }

                            @Override
                            public void onKeyExited(String key) {
                                // Keys that leave the circle before ready are dropped, so only ids
                                // still inside get fetched.
                                uidList.remove(key);
                            }

                            @Override
                            public void onKeyMoved(String key, GeoLocation location) {
                            }

                            @Override
                            public void onGeoQueryReady() {
                                // One search a resume: the next resume starts a new query.
                                geoQuery.removeAllListeners();
                                Log.d("MATCHES", "Generate");
                                Log.d("MATCHES", String.valueOf(uidList.size()));

                                // pick from uidList randomly if > 50

                                String verifiedString = prefs.getString("p6", "2");

                                // The shared list is emptied before the new fetches add to it.
                                userList.clear();
                                int userListSize = uidList.size();

                                // With more than 50 ids, the shuffled list is cut to its first 50.
                                // For example, 73 nearby ids become 50 random ones, and at most 50
                                // fetches start. subList returns a view backed by the shuffled
                                // list, and uidList now refers to that view.
                                if (userListSize > 50) {
                                    Log.d("MATCHES50", "ABOVE 50");
                                    Collections.shuffle(uidList);
                                    uidList = uidList.subList(0, 50);
                                    Log.d("MATCHES50", String.valueOf(uidList.size()));
                                    for (int i = 0; i < uidList.size(); i++) {
                                        if (!uidList.get(i).equals(currentUser)) {

                                            // the settings decide whether only verified users are shown

                                            if (verifiedString.equals("1")) {
                                                Log.d("VERIFICATION", "RUNNING VERIFIED");
                                                fetchVerifiedInformation(uidList.get(i));
                                            }else {
                                                Log.d("VERIFICATION", "RUNNING UNVERIFIFED");
                                                fetchInformation(uidList.get(i));
                                            }
                                        }
                                    }
                                } else {
                                    matchesAdapter.notifyDataSetChanged();
                                    // none left until a fetched user passes the filters (setActiveMatch)
                                    noneLeft();

                                    Log.d("VERIFICATION", "VERIFIED VALUE" + verifiedString);

                                    // Each fetch answers asynchronously, so candidates arrive one
                                    // at a time, and each accepted record calls setActiveMatch
                                    // again.
                                    for (int i = 0; i < uidList.size(); i++) {
                                        if (!uidList.get(i).equals(currentUser)) {

                                            if (verifiedString.equals("1")) {
                                                Log.d("VERIFICATION", "RUNNING VERIFIED");
                                                fetchVerifiedInformation(uidList.get(i));
                                            } else {
                                                Log.d("VERIFICATION", "RUNNING UNVERIFIFED");
                                                fetchInformation(uidList.get(i));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onGeoQueryError(DatabaseError error) {
                                // Query errors are only logged; uidList and userList keep what
                                // they held.
                                Log.d("GeoError", error.getMessage());
                            }
                        });

                    }
                });
            }else{
                Toast.makeText(getApplicationContext(), "Please enable location services and restart the app", Toast.LENGTH_LONG).show();
            }
        }catch(NullPointerException | SecurityException e) {}

    // This runs before any location callback, so it logs the size left over from the previous
    // query.
    Log.d("MATCHES",String.valueOf(uidList.size()));
    }

    /**
     * Loads one candidate record and adds it to userList only if every filter passes. The
     * candidate's connections/matches, blockedBy and dislikeBy nodes must not contain the current
     * user; its sex must equal iSex; its age must lie within p9 to p10 (defaults 18 and 60,
     * inclusive); and all five ratings under overall must exist. Missing optional fields become
     * empty strings, while badge, hfor and tag get fallback texts. Each accepted record refreshes
     * the adapter and calls setActiveMatch.
     */
    private void fetchInformation(String uid){
        Log.d("MATCHES","fetch");
        // The bounds are parsed once, before the read starts, so the values in effect at call time
        // apply to this candidate.
        int lowerAge = Integer.valueOf(prefs.getString("p9","18"));
        int upperAge = Integer.valueOf(prefs.getString("p10","60"));

        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    if(dataSnapshot.exists()){

                        // Age is parsed before any filter. A record with no age throws a
                        // NullPointerException here, which the outermost catch logs, so that
                        // candidate is skipped.
                        int ageValue = Integer.valueOf(dataSnapshot.child("age").getValue().toString());

                        // dislikeBy is written by the dislike button and matches by
                        // isConnectionMatch, so a candidate drops out after either has happened.
                        if(!dataSnapshot.child("connections").child("matches").hasChild(currentUser) && !dataSnapshot.child("connections").child("blockedBy").hasChild(currentUser) && !dataSnapshot.child("connections").child("dislikeBy").hasChild(currentUser)){
                            // Compares with the current iSex field, which getSex may already have
                            // refreshed. The age check is inclusive: with bounds 18 and 60, both
                            // 18 and 60 pass. A null sex value throws, and the outer catch handles
                            // it.
                            if(dataSnapshot.child("sex").getValue().equals(iSex) && ageValue >= lowerAge && ageValue <= upperAge){
                                Log.d("debuga",dataSnapshot.child("sex").getValue().toString());
                                Log.d("MATCHES","START");

                                String firstname = "";
                                String height = "";
                                String verified = "";
                                String photo1URI = "";
                                String photo2URI = "";
                                String photo3URI = "";
                                String photo4URI = "";
                                String uid = "";
                                String sex = "";
                                String verifiedPhoto = "";
                                String badge = "";
                                String hfor = "";
                                // Ratings start at 0.0, but the reads below either replace them or
                                // abort the record.
                                double oRating = 0.0, chatRating = 0.0, dressRating = 0.0, dateRating = 0.0, likenessRating = 0.0;
                                String tag ="";

                                String age = "";

                                try{
                                    if(dataSnapshot.child("firstname").getValue() != null){ firstname = dataSnapshot.child("firstname").getValue().toString(); }
                                        if(dataSnapshot.child("age").getValue() != null){ age = dataSnapshot.child("age").getValue().toString(); }

                                        // if retrieving any value fails, the values are not stored in database -> fail the process
                                        try{
                                            if(dataSnapshot.child("height").getValue() != null) { height = dataSnapshot.child("height").getValue().toString(); }
                                            if(dataSnapshot.child("verified").getValue() != null) { verified = dataSnapshot.child("verified").getValue().toString(); }
                                            if(dataSnapshot.child("photo1URI").getValue() != null) { photo1URI = dataSnapshot.child("photo1URI").getValue().toString(); }
                                            if(dataSnapshot.child("photo2URI").getValue() != null) { photo2URI = dataSnapshot.child("photo2URI").getValue().toString(); }
                                            if(dataSnapshot.child("photo3URI").getValue() != null) { photo3URI = dataSnapshot.child("photo3URI").getValue().toString(); }
                                            if(dataSnapshot.child("photo4URI").getValue() != null) { photo4URI = dataSnapshot.child("photo4URI").getValue().toString(); }
                                            if(dataSnapshot.child("uid").getValue() != null) { uid = dataSnapshot.child("uid").getValue().toString(); }
                                            if(dataSnapshot.child("sex").getValue() != null) { sex = dataSnapshot.child("sex").getValue().toString(); }
                                            if(dataSnapshot.child("height").getValue() != null) { height = dataSnapshot.child("height").getValue().toString(); }
                                            // Each rating must exist. If its node is missing,
                                            // getValue() is null, toString() throws, and the catch
                                            // below drops the whole record, so a candidate without
                                            // all five overall ratings never enters userList.
                                            if(Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString()) != null) { oRating = Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString()); }
                                            if(Double.valueOf(dataSnapshot.child("overall").child("chatRating").getValue().toString()) != null) { chatRating = Double.valueOf(dataSnapshot.child("overall").child("chatRating").getValue().toString()); }
                                            if(Double.valueOf(dataSnapshot.child("overall").child("dressRating").getValue().toString()) != null) { dressRating = Double.valueOf(dataSnapshot.child("overall").child("dressRating").getValue().toString()); }
                                            if(Double.valueOf(dataSnapshot.child("overall").child("dateRating").getValue().toString()) != null) { dateRating = Double.valueOf(dataSnapshot.child("overall").child("dateRating").getValue().toString()); }
                                            if(Double.valueOf(dataSnapshot.child("overall").child("likenessRating").getValue().toString()) != null) { likenessRating = Double.valueOf(dataSnapshot.child("overall").child("likenessRating").getValue().toString()); }

                                            if(dataSnapshot.child("verifiedPhoto").getValue() != null) {
                                                verifiedPhoto = dataSnapshot.child("verifiedPhoto").getValue().toString();
                                                Log.d("MATHCES2",verifiedPhoto);
                                            }else{
                                                Log.d("MATHCES2",verifiedPhoto);
                                            }

                                            // A missing badge becomes ".", which setBadge shows as
                                            // the nowhite icon.
                                            if(dataSnapshot.child("badge").exists()) { badge = dataSnapshot.child("badge").getValue().toString(); }else{
                                                badge = ".";
                                            }
                                            // An absent hfor and an empty hfor both show the same
                                            // fallback text.
                                            if(dataSnapshot.child("hfor").exists()) {
                                                if(dataSnapshot.child("hfor").getValue().toString().equals("")){
                                                    hfor = "Lets see how it goes";
                                                }else{
                                                    hfor = dataSnapshot.child("hfor").getValue().toString();
                                                }
                                            }else{
                                                hfor = "Lets see how it goes";
                                            }
                                            if(dataSnapshot.child("tag").exists()) { tag = dataSnapshot.child("tag").getValue().toString(); }else{
                                                tag = "Not set.";
                                            }

                                            // Height goes into the constructor and is set again
                                            // below; badge, hfor, tag and verifiedPhoto are set
                                            // only through setters.
                                            matchObject user = new matchObject(firstname,age,height,photo1URI,photo2URI,photo3URI,photo4URI,uid,verified,oRating,chatRating,dateRating,dressRating,likenessRating,sex);
                                            user.setVerifiedPhoto(verifiedPhoto);
                                            user.setHeight(height);
                                            user.setBadge(badge);
                                            user.sethFor(hfor);
                                            user.setTag(tag);
                                            Log.d("MATHCES3",verifiedPhoto);

                                            userList.add(user);
                                            Log.d("MATCHES",firstname);
                                            // The adapter is notified first so the new row exists
                                            // before setActiveMatch shuffles and shows index 0.
                                            matchesAdapter.notifyDataSetChanged();
                                            setActiveMatch(userList);
                                            // Ends the callback after an accepted record, so the
                                            // log line below is reached only when a read threw.
                                            return;
                                        }catch (NullPointerException e){

                                        }
                                        
                                }catch (NullPointerException e){}
                                // Reached only when a NullPointerException aborted the field
                                // reads; the candidate is logged and left out.
                                Log.d("Exception",firstname+age);
                            }
                        }
                    }
                }catch (NullPointerException e){ Log.d("EXCEPTION",uid + e.getMessage()); }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Follows the same steps as fetchInformation, with one extra rule: the candidate's verified
     * node must hold Boolean true. Edge cases differ. A missing sex fails the check instead of
     * throwing. Badge and hfor stay empty strings when absent, and setBadge then shows nowhite.
     * Only a missing tag gets a fallback text.
     */
    private void fetchVerifiedInformation(String uid){
        Log.d("MATCHES", "fetch");

        int lowerAge = Integer.valueOf(prefs.getString("p9","18"));
        int upperAge = Integer.valueOf(prefs.getString("p10","60"));

        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A record without an age is skipped, as fetchInformation skips it.
                if (dataSnapshot.exists() && dataSnapshot.child("age").getValue() != null) {

                    int ageValue = Integer.valueOf(dataSnapshot.child("age").getValue().toString());

                    // verified must be the Boolean true; a string "true" or a missing node
                    // excludes the candidate.
                    if (!dataSnapshot.child("connections").child("matches").hasChild(currentUser) && Boolean.TRUE.equals(dataSnapshot.child("verified").getValue()) && !dataSnapshot.child("connections").child("blockedBy").hasChild(currentUser) && !dataSnapshot.child("connections").child("dislikeBy").hasChild(currentUser)) {
                        // iSex.equals(value) returns false for a missing sex instead of throwing.
                        if (iSex.equals(dataSnapshot.child("sex").getValue()) && ageValue >= lowerAge && ageValue <= upperAge) {
                            Log.d("debuga", dataSnapshot.child("sex").getValue().toString());
                            Log.d("MATCHES", "START");

                            String firstname = "";
                            String height = "";
                            String verified = "";
                            String photo1URI = "";
                            String photo2URI = "";
                            String photo3URI = "";
                            String photo4URI = "";
                            String uid = "";
                            String sex = "";
                            String age = "";
                            String verifiedPhoto = "";
                            String tag = "";
                            double oRating = 0.0, chatRating = 0.0, dressRating = 0.0, dateRating = 0.0, likenessRating = 0.0;
                            String badge = "";
                            String hfor = "";


                            try {
                                if (dataSnapshot.child("firstname").getValue() != null) {
                                    firstname = dataSnapshot.child("firstname").getValue().toString();
                                }
                                if (dataSnapshot.child("age").getValue() != null) {
                                    age = dataSnapshot.child("age").getValue().toString();
                                }

                                // if retrieving any value fails, the values are not stored in database -> fail the process
                                try {
                                    if (dataSnapshot.child("height").getValue() != null) {
                                        height = dataSnapshot.child("height").getValue().toString();
                                    }
                                    if (dataSnapshot.child("verified").getValue() != null) {
                                        verified = dataSnapshot.child("verified").getValue().toString();
                                    }
                                    if (dataSnapshot.child("photo1URI").getValue() != null) {
                                        photo1URI = dataSnapshot.child("photo1URI").getValue().toString();
                                    }
                                    if (dataSnapshot.child("photo2URI").getValue() != null) {
                                        photo2URI = dataSnapshot.child("photo2URI").getValue().toString();
                                    }
                                    if (dataSnapshot.child("photo3URI").getValue() != null) {
                                        photo3URI = dataSnapshot.child("photo3URI").getValue().toString();
                                    }
                                    if (dataSnapshot.child("photo4URI").getValue() != null) {
                                        photo4URI = dataSnapshot.child("photo4URI").getValue().toString();
                                    }
                                    if (dataSnapshot.child("uid").getValue() != null) {
                                        uid = dataSnapshot.child("uid").getValue().toString();
                                    }
                                    if (dataSnapshot.child("sex").getValue() != null) {
                                        sex = dataSnapshot.child("sex").getValue().toString();
                                    }
                                    if (dataSnapshot.child("verifiedPhoto").getValue() != null) {
                                        verifiedPhoto = dataSnapshot.child("verifiedPhoto").getValue().toString();
                                        Log.d("MATHCES2", verifiedPhoto);
                                    } else {
                                        Log.d("MATHCES2", verifiedPhoto);
                                    }
                                    // As in fetchInformation, a missing rating throws, and the
                                    // catch below drops the record.
                                    if(Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString()) != null) { oRating = Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString()); }
                                    if(Double.valueOf(dataSnapshot.child("overall").child("chatRating").getValue().toString()) != null) { chatRating = Double.valueOf(dataSnapshot.child("overall").child("chatRating").getValue().toString()); }
                                    if(Double.valueOf(dataSnapshot.child("overall").child("dressRating").getValue().toString()) != null) { dressRating = Double.valueOf(dataSnapshot.child("overall").child("dressRating").getValue().toString()); }
                                    if(Double.valueOf(dataSnapshot.child("overall").child("dateRating").getValue().toString()) != null) { dateRating = Double.valueOf(dataSnapshot.child("overall").child("dateRating").getValue().toString()); }
                                    if(Double.valueOf(dataSnapshot.child("overall").child("likenessRating").getValue().toString()) != null) { likenessRating = Double.valueOf(dataSnapshot.child("overall").child("likenessRating").getValue().toString()); }

                                    // Unlike fetchInformation, an absent badge or hfor is left as
                                    // the empty string.
                                    if (dataSnapshot.child("badge").exists()) {
                                        badge = dataSnapshot.child("badge").getValue().toString();
                                    }
                                    if (dataSnapshot.child("hfor").exists()) {
                                        hfor = dataSnapshot.child("hfor").getValue().toString();
                                    }

                                    if(dataSnapshot.child("tag").exists()) { tag = dataSnapshot.child("tag").getValue().toString(); }else{
                                        tag = "Not set.";
                                    }

                                    matchObject user = new matchObject(firstname, age, height, photo1URI, photo2URI, photo3URI, photo4URI, uid, verified,oRating,chatRating,dateRating,dressRating,likenessRating, sex);
                                    user.setVerifiedPhoto(verifiedPhoto);
                                    user.setHeight(height);
                                    user.setBadge(badge);
                                    user.sethFor(hfor);
                                    user.setTag(tag);
                                    Log.d("MATHCES3", verifiedPhoto);

                                    userList.add(user);
                                    Log.d("MATCHES", firstname);
                                    // The new row is announced before setActiveMatch reshuffles
                                    // and shows index 0.
                                    matchesAdapter.notifyDataSetChanged();
                                    setActiveMatch(userList);
                                    // Ends the callback after an accepted record, so the log line
                                    // below runs only when a read threw.
                                    return;
                                } catch (NullPointerException e) {

                                }

                            } catch (NullPointerException e) {
                            }
                            // Reached only when a NullPointerException aborted the field reads;
                            // the candidate is logged and dropped.
                            Log.d("Exception", firstname + age);
                        }}
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Runs after every accepted fetch and shuffles the whole list each time, so the match on
     * screen can change as each new record arrives; three arrivals can show three different people
     * in turn. It then reloads iSex from p3 and shows index 0 if that entry's sex matches.
     * Otherwise it removes index 0 without updating the display. The parameter is the same object
     * as the static field.
     */
    private void setActiveMatch(List<matchObject> userList){

        Collections.shuffle(userList);

        // p3 may have been updated by getSex since the query started, so a candidate fetched under
        // an older iSex value is removed below.
        iSex = prefs.getString("p3","Male");

        mainName.setVisibility(View.VISIBLE);
        mainAge.setVisibility(View.VISIBLE);
        mainHeight.setVisibility(View.VISIBLE);

        // Callers add a record just before calling, so the list holds at least one entry here.
        if(userList.get(0).getSex().equals(iSex)){
            String name = userList.get(0).getFirstname();
            verifiedPicture = userList.get(0).getVerifiedPhoto();
            Log.d("MATCHES",verifiedPicture);
            boolean verified = userList.get(0).getVerifiedBol();
            Log.d("MATCHES","VERIFIED" + String.valueOf(verified));
            String age = String.valueOf(userList.get(0).getAge());
            String height = String.valueOf(userList.get(0).getHeight());
            final String badge = userList.get(0).getBadge();
            String hfor = userList.get(0).gethFor();
            String tag = userList.get(0).getTag();

            // A null first name skips the rest of the display update, although the visibility
            // changes above have already run.
            if (name != null) {

                if(verified){
                    verifiedImage.setVisibility(View.VISIBLE);
                    // The listener reads verifiedPicture when tapped, not when it is installed. It
                    // therefore shows the photo of whichever match is current at that moment, and
                    // like and dislike keep that field updated.
                    verifiedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            diag = new Dialog(MainActivity.this);
                            diag.setContentView(R.layout.diag_verificationphoto);
                            verificationImage = diag.findViewById(R.id.displayImage1);
                            verificationDiag = diag.findViewById(R.id.rejectdatecontent);

                            // An empty verification photo URL falls back to the bundled verifieddp
                            // image.
                            if(verifiedPicture.contentEquals("")){
                                Glide.with(getApplicationContext()).load(R.drawable.verifieddp).apply(requestOptions).into(verificationImage);
                            }else{
                                Glide.with(getApplicationContext()).load(verifiedPicture).apply(requestOptions).into(verificationImage);
                            }

                            ok = diag.findViewById(R.id.ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    diag.dismiss();
                                }
                            });

                            diag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            diag.show();
                        }
                    });
                }else{
                    verifiedImage.setVisibility(View.INVISIBLE);
                }

                mRecyclerView.setVisibility(View.VISIBLE);
                primeness.setVisibility(View.VISIBLE);
                noneleft.setVisibility(View.INVISIBLE);
                mainName.setText(name);
                mainAge.setText(age);
                mainHeight.setText(height);
                matchTag.setText(tag);
                setBadge(badge);
                mainhFor.setText(hfor);
                // setButtons replaces the earlier listeners on each call, so only one set is
                // active.
                setButtons(userList);
            }

        }else{
            // A candidate whose sex does not match is dropped and the adapter is notified; the
            // display keeps showing the previous match.
            userList.remove(0);
            matchesAdapter.notifyDataSetChanged();
        }



    }

    /**
     * Installs the like, rating and dislike handlers, which all act on index 0 of the shared list,
     * and sets the rating icon for the current match. Like and dislike normally spend one like:
     * they reload the count from p2, decrement it and store it back, so p2 = 12 becomes 11 and
     * likesLeft follows. When the count is zero or below, either button opens the purchase dialog
     * instead.
     */
    private void setButtons(List<matchObject> userList){

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test uses the in-memory field, which each decrement below also updates.
                // After p2 goes from 1 to 0, the next tap shows the purchase dialog.
                if(likesLeft <= 0){

                    noLikesDiag();

                }else{

                    try{
                        tickAnimate();
                        //click to user centered in list
                        String uid = userList.get(0).getUid();
                        Log.d("match123",uid);

                        String photo1 = userList.get(0).getPhoto1URI();
                        String name = userList.get(0).getFirstname();
                        String age = String.valueOf(userList.get(0).getAge());
                        String height = String.valueOf(userList.get(0).getHeight());

                        // The like flag is written under the current user's own connections;
                        // isConnectionMatch then checks the mirrored flag under the liked user to
                        // detect a mutual like.
                        userDb.child(auth.getUid()).child("connections").child("like").child(userList.get(0).getUid()).setValue(true);
                        isConnectionMatch(uid,photo1,name,age);

                        // Removed only after its values have been read and passed on; the next
                        // entry then moves into index 0.
                        userList.remove(0);
                        matchesAdapter.notifyDataSetChanged();

                        // On the last entry, the screen switches to its empty state and the text
                        // fields are cleared, and the like is still charged to p2.
                        if(userList.isEmpty()){
                            noneLeft();
                            Log.d("LIKES","userListEmpty" +  likesLeft);
                            // The count is reloaded from p2 so the stored value is the base for
                            // the decrement: p2 = 1 stores 0.
                            likesLeft = prefs.getInt("p2",50);

                            int updateLikes = --likesLeft;
                            Log.d("LIKES","userListEmpty new likes" +  updateLikes);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putInt("p2",updateLikes);
                            edit.apply();

                            mainName.setText("");
                            mainAge.setText("");
                            mainHeight.setText("");
                            mainhFor.setText("");
                            badge.setImageResource(R.drawable.nowhite);
                            verifiedImage.setVisibility(View.INVISIBLE);
                            primeness.setVisibility(View.INVISIBLE);

                        }else{
                            String nextName = userList.get(0).getFirstname();
                            boolean getNextVerified = userList.get(0).getVerifiedBol();
                            verifiedPicture = userList.get(0).getVerifiedPhoto();
                            String nextAge = String.valueOf(userList.get(0).getAge());
                            String nextHeight = String.valueOf(userList.get(0).getHeight());
                            String badgeinfo = userList.get(0).getBadge();
                            String hforinfo = userList.get(0).gethFor();
                            String nextTag = userList.get(0).getTag();

                            if(getNextVerified){
                                verifiedImage.setVisibility(View.VISIBLE);
                            }else{
                                verifiedImage.setVisibility(View.INVISIBLE);
                            }

                            // The like is charged and the next match shown only when that entry
                            // has a name.
                            if (nextName != null) {
                                likesLeft = prefs.getInt("p2",50);
                                int updateLikes = --likesLeft;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putInt("p2",updateLikes);
                                edit.apply();
                                Log.d("LIKES","userListfull" +  likesLeft);

                                mainName.setText(nextName);
                                mainAge.setText(nextAge);
                                mainhFor.setText(hforinfo);
                                matchTag.setText(nextTag);
                                setBadge(badgeinfo);
                                mainHeight.setText(nextHeight);
                                // setPrimnessbutton reads the new index 0, so it has to run after
                                // the removal above.
                                setPrimnessbutton();
                            }}

                    }catch (IndexOutOfBoundsException e){
                        // Thrown by get(0) when the list was already empty; the screen falls back
                        // to its empty state.
                        Log.d("Out of bounds",e.getMessage());
                        noneLeft();
                    }
                }
            }
        });

        // Sets the rating icon for the match that setActiveMatch has just shown.
        setPrimnessbutton();

        primeness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ratings are truncated to int, so 3.8 becomes 3 before showDiag picks icons. The
                // values are read from index 0 at tap time.
                int chatRating = (int) userList.get(0).getChatRating();
                int dressRating = (int) userList.get(0).getDressRating();
                int dateRating = (int) userList.get(0).getDateRating();
                int likenessRating = (int) userList.get(0).getLikenessRating();

                showDiag(chatRating,dressRating,dateRating,likenessRating);
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // A dislike also needs a positive like count, and it costs one like.
              if(likesLeft <= 0){

                  noLikesDiag();

              }else{
                  try{
                      String uid = userList.get(0).getUid();
                      // The dislike flag goes into the other user's dislikeBy node, which the
                      // fetch filters check, so this candidate is not offered again.
                      userDb.child(uid).child("connections").child("dislikeBy").child(auth.getUid()).setValue(true);
                      userList.remove(0);
                      matchesAdapter.notifyDataSetChanged();

                      // When the removed entry was the last one, the empty state is shown and one
                      // like is charged. The reads that follow then throw
                      // IndexOutOfBoundsException, and the catch below also turns that into
                      // noneLeft.
                      if(userList.isEmpty()){
                          noneLeft();
                          likesLeft = prefs.getInt("p2",50);
                          int updateLikes = --likesLeft;
                          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor edit = prefs.edit();
                          edit.putInt("p2",updateLikes);
                          edit.apply();
                          Log.d("LIKES"," Dislike1:" + String.valueOf(likesLeft));
                          mainName.setText("");
                          mainAge.setText("");
                          mainHeight.setText("");
                          mainhFor.setText("");
                          badge.setImageResource(R.drawable.nowhite);
                          verifiedImage.setVisibility(View.INVISIBLE);
                          primeness.setVisibility(View.INVISIBLE);
                      }
                      String name = userList.get(0).getFirstname();
                      boolean verified = userList.get(0).getVerifiedBol();
                      verifiedPicture = userList.get(0).getVerifiedPhoto();
                      String age = String.valueOf(userList.get(0).getAge());
                      String height = String.valueOf(userList.get(0).getHeight());
                      String tag = userList.get(0).getTag();
                      final String badge = userList.get(0).getBadge();
                      final String hfor = userList.get(0).gethFor();

                      if(verified){
                          verifiedImage.setVisibility(View.VISIBLE);
                      }else{
                          verifiedImage.setVisibility(View.INVISIBLE);
                      }

                      // Here the like is charged only when the next match has a name.
                      if (name != null) {
                          mainName.setText(name);
                          mainAge.setText(age);
                          mainHeight.setText(height);
                          mainhFor.setText(hfor);
                          matchTag.setText(tag);
                          setBadge(badge);
                          likesLeft = prefs.getInt("p2",50);
                          int updateLikes = --likesLeft;
                          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor edit = prefs.edit();
                          edit.putInt("p2",updateLikes);
                          edit.apply();
                          Log.d("LIKES"," Dislike2:" + String.valueOf(likesLeft));
                          setPrimnessbutton();
                          Log.d("matchUid",uid);
                      }
                  }catch (IndexOutOfBoundsException e){
                      // Reached after the last entry is removed, or when the list was already
                      // empty on tap.
                      noneLeft();
                  }

              }

              }
          });

        }

    /**
     * Runs when bp reports the likes20 purchase. It sets the count to 20 in the database, in p2
     * and in the field rather than adding to it, so 3 remaining likes also become 20. It then
     * closes the dialog held in diag and consumes likes20, so the product can be bought again.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        Toast.makeText(this,"20 Likes added!",Toast.LENGTH_LONG).show();
        userDb.child(auth.getUid()).child("likesLeft").setValue(20);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("p2",20);
        edit.apply();
        likesLeft = 20;
        diag.dismiss();

        bp.consumePurchase("likes20");

    }

    /**
     * Billing errors are only logged with their code.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Log.d("billing",String.valueOf(errorCode));

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Removes the stored sex in p4, initializes the Facebook SDK with APP_ID and logs out of it,
     * saves the likes count to the database, signs out of Firebase, and replaces this screen with
     * the login screen. The uid is read before signOut, so the likes write still targets the
     * signed-in user's record.
     */
    private void toSignOut(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        String userID = mAuth.getUid();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.remove("p4");
        edit.apply();

        FacebookSdk.setApplicationId(APP_ID);
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        // Saves the field value, which is whatever the last like, dislike, getSex or onPause left
        // there.
        userDb.child(userID).child("likesLeft").setValue(likesLeft);
        mAuth.signOut();
        finish();
        backtoMenu();
    }
    /**
     * Opens the date manager; called from the second boom menu button.
     */
    private void toDate(){
        startActivity(new Intent(MainActivity.this, DateManager.class));
    }
    private void toMessages(){
        startActivity(new Intent(MainActivity.this, messagesActivity.class));
    }
    /**
     * Passes the match's uid, first photo, name and age to ChatActivity under the keys matchId,
     * displayPic, name and age.
     */
    private void toChat(String name, String age, String photo1URI,String uidString){
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        Bundle b = new Bundle();
        b.putString("matchId",uidString);
        b.putString("displayPic",photo1URI);
        b.putString("name",name);
        b.putString("age",age);
        intent.putExtras(b);
        startActivity(intent);
    }
    /**
     * The billing processor handles results of the purchases it started and reports a completed
     * one through onProductPurchased; any other result goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the data to the BillingProcessor
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the tick icon on the status view and runs the fade-in and fade-out status animations
     * on it when a like is tapped.
     */
    private void tickAnimate(){
        likestatus.setImageResource(R.drawable.tickicon);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_status);
        likestatus.startAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_status);
        likestatus.startAnimation(animation2);
    }

    /**
     * Opens the profile screen; used by the first menu button and by the upgrade button of the
     * no-likes dialog.
     */
    private void toProfile(){
        startActivity(new Intent(MainActivity.this, viewProfile.class));
    }
    /**
     * Starts the login screen; toSignOut calls it after finish().
     */
    private void backtoMenu(){
        startActivity(new Intent(MainActivity.this, Login.class));
    }
}
