/*
 * Shows and edits the signed-in user's own profile. It reads the user's node under "users/<uid>"
 * in Firebase Realtime Database to fill four photo slots, the name, the age and a rating image,
 * and it opens dialogs that write profile and match settings to both the database and the default
 * SharedPreferences. A photo goes from a slot click into the cropping activity and comes back
 * through onActivityResult, which compresses it to JPEG, uploads it to Firebase Storage under the
 * slot held in clickPhoto, and writes the download URL into the matching photoNURI field through
 * toMap and updatedb. Subscriptions run through BillingProcessor: onCreate creates it only when
 * the billing service is available, checkSub marks the user not upgraded when no known product is
 * subscribed, and onProductPurchased records the upgrade and works out an expiry. A single Dialog,
 * diagUpgrade, is reused by every dialog method, and each one replaces its content before showing
 * it.
 */
package com.galtato.feature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appyvet.materialrangebar.RangeBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galtato.feature.Date.DateManager;
import com.galtato.feature.Matches.MainActivity;
import com.galtato.feature.Rating.viewThoughts;
import com.galtato.feature.messagesPackage.messagesActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IBillingHandler so that the BillingProcessor created in onCreate calls back into
 * onBillingInitialized, onProductPurchased, onBillingError and onPurchaseHistoryRestored on this
 * activity.
 */
public class viewProfile extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Key string handed to the BillingProcessor constructor in onCreate.
     */
    protected final String licence = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    FirebaseAuth auth;
    /**
     * Slot flags for photos 2 to 4. A slot's setImage listener sets its flag to true when the
     * slot's URL field holds a value, and the Glide failure callback sets it back to false. The
     * long-press handlers read the flag to choose between the replace/swap menu and opening the
     * picker directly. The flags are static, so they outlive a single activity instance, which is
     * why onCreate resets them.
     */
    static boolean firstPicB, secondPicB,thirdPicB, forthPicB;
    RoundedImageView mainPic, secondPic, thirdPic, forthPic;
    ImageButton optionButton,dateButton,mailbutton;
    ImageView primeness,verfiedBadge;
    /**
     * Number of the photo slot being replaced (1 to 4). It is set just before addPicture and read
     * again in onActivityResult and in the download-URL callback to choose both the storage file
     * name and the database field. It is 0 until a slot is tapped.
     */
    int clickPhoto;
    PopupMenu optionMenu;
    boolean upgraded;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    DatabaseReference firebaseDatabase;
    RequestOptions requestOptions;
    RadioGroup badge;
    RadioButton r1, r2,r3,r4,r5;
    Button profilesettings,matchsettings,delete,upgrade,verify,monthly,monthly3,nope,yup,yearly;
    EditText tag;
    Spinner spinner,interestedspinner;
    /**
     * One dialog shared by every dialog method; each method swaps in its own layout with
     * setContentView and finds its buttons again, so the button fields always point at the layout
     * shown last.
     */
    Dialog diagUpgrade;
    SharedPreferences sharedPreferences;
    /**
     * Cached spinner positions. The onItemSelected handlers compare against them so that the
     * callback a spinner fires for its restored position does not write the same value back to
     * preferences or the database.
     */
    private static int currentSelection,currentSelectionDistance,currentSelectioniSex,currentSelectionProfile;
    /**
     * Holds exactly one field-to-URL entry while an upload completes: the download callback puts
     * the entry, updatedb sends it with updateChildren, and the callback clears it straight after.
     */
    private static Map<String,Object> toMap=new HashMap<>();
    PopupMenu secondImageMenu;
    Switch aSwitch;
    NumberProgressBar uploadProgress;
    RangeBar ageRange;
    TextView name,age;
    TextView versionNo;
    /**
     * Stays null when the billing service is unavailable, which is why onDestroy checks it before
     * release.
     */
    BillingProcessor bp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view_profile);
        // Billing is set up only when the in-app billing service reports itself available; the
        // result is logged under the "Billing" tag.
        boolean isAvailable = BillingProcessor.isIabServiceAvailable(viewProfile.this);
        Log.d("Billing",String.valueOf(isAvailable));
        if (isAvailable) {
            bp = new BillingProcessor(this, licence, this);

        }


        // Spinning placeholder that Glide shows in each photo slot while the image loads; start()
        // is needed, or the drawable would sit still.
        CircularProgressDrawable loadinganim = new CircularProgressDrawable(this);
        loadinganim.setStrokeWidth(5f);
        loadinganim.setCenterRadius(30f);
        loadinganim.start();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Shared Glide options for the photo slots: the image is scaled to fit inside the view,
        // R.drawable.addimage is shown if a load fails, and both source and transformed images are
        // disk-cached so that revisiting the screen avoids downloading again.
        requestOptions = new RequestOptions()
                .centerInside()
                .error(R.drawable.addimage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(loadinganim);
        dateButton = findViewById(R.id.profileDate);
        // toDate opens DateManager and finishes this activity, so Back does not return here.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDate();
            }
        });

        mailbutton = findViewById(R.id.profileMessage);
        profilesettings = findViewById(R.id.profilesettingsbutton);
        profilesettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileSettingsDiag();
            }
        });
        matchsettings = findViewById(R.id.matchsettingsbutton);
        matchsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchDiag();

            }
        });
        delete = findViewById(R.id.deletebutton);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDiag();
            }
        });
        // toMessages also finishes this activity after opening messagesActivity.
        mailbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMessages();
            }
        });
        upgrade = findViewById(R.id.upgrade);
        r1 = findViewById(R.id.r1);
        verify = findViewById(R.id.verify);
        diagUpgrade = new Dialog(this);
        clickPhoto = 0;
        uploadProgress = findViewById(R.id.progress_bar);
        yup = findViewById(R.id.yes);
        nope = findViewById(R.id.no);
        monthly=findViewById(R.id.monthlyButton);
        aSwitch = findViewById(R.id.matchVeri);
        auth = FirebaseAuth.getInstance();
        verfiedBadge = findViewById(R.id.verfifiedbadge);
        // The slot flags are static and may still hold values from an earlier instance, so they
        // start false here; the setImage listeners registered at the end of onCreate set them true
        // again once URLs arrive.
        secondPicB = false;
        thirdPicB=false;
        forthPicB=false;


        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toVerify();

            }
        });

        // Reference to this user's node, shared by the dialogs and the billing code. A signed-in
        // user is assumed, since getUid supplies the child key.
        firebaseDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid());

        // One-time read of the user's node that decides whether the verify button, the verified
        // badge and the upgrade button are shown, and what tapping the rating image does.
        firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The overall rating is read through its string form and parsed as a double, so
                // both numeric and numeric-string values in the database work. setPrimenss turns
                // it into one of six images.
                double primenss = Double.valueOf(dataSnapshot.child("overall").child("oRating").getValue().toString());
                // equals(true) compares against a boxed Boolean, so only a stored boolean true
                // counts as verified; a verified user gets the badge faded in and loses the verify
                // button.
                if (dataSnapshot.child("verified").getValue().equals(true)) {
                    verify.setVisibility(View.GONE);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(viewProfile.this.getApplicationContext(), R.anim.fade_in_animation);
                    verfiedBadge.startAnimation(fadeInAnimation);
                    verfiedBadge.setVisibility(View.VISIBLE);
                } else {
                    verify.setVisibility(View.VISIBLE);

                }
                 // Upgraded users get the thoughts link and the preference switch through
                 // setUpgradeStatus. A value that is neither true nor false matches neither
                 // branch, which leaves the rating image without a click handler.
                 if (dataSnapshot.child("upgraded").getValue().equals(true)) {
                    setPrimenss(primenss);
                     setUpgradeStatus();

                } else if (dataSnapshot.child("upgraded").getValue().equals(false)) {
                    // p6 is forced to "2" for users who are not upgraded, so that matchDiag wires
                    // its switch to the upgrade dialog instead of letting it toggle.
                    sharedPreferences.edit().putString("p6", "2").apply();
                     setPrimenss(primenss);
                     // For users who are not upgraded, tapping the rating image offers the upgrade
                     // through primenessDiag.
                     primeness.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {

                             primenessDiag();

                         }
                     });
                     upgrade.setVisibility(View.VISIBLE);

                }
                // A "verify" child hides the verify button even when "verified" is not true.
                if (dataSnapshot.hasChild("verify")) {
                    verify.setVisibility(View.GONE);

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Assigned after the listener above is registered. This works because Firebase delivers
        // the snapshot on the main thread, so the callback cannot run before onCreate returns.
        primeness = findViewById(R.id.primeness);
        // checkSub uses bp's cached purchase state at this moment, before onBillingInitialized has
        // reloaded purchases from Google.
        checkSub();

        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeDiag();

            }
        });


        optionButton = findViewById(R.id.profileMenu);
        // Popup menu with three handled items: one finishes the activity, two is consumed without
        // any action, and three signs out of Facebook and Firebase and then goes to Login.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the instance of PopupMenu
                optionMenu = new PopupMenu(viewProfile.this, optionButton);
                // Inflating the Popup using xml file
                optionMenu.getMenuInflater().inflate(R.menu.popup_menu2, optionMenu.getMenu());

                // registering popup with OnMenuItemClickListener
                optionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.one) {
                            finish();
                            return true;
                        } else if (item.getItemId() == R.id.two) {

                            return true;
                        } else if (item.getItemId() == R.id.three) {
                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                            // The Facebook SDK is initialised before LoginManager is used, so
                            // logOut runs against an initialised SDK.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                            mAuth.signOut();
                            // Sign-out happens before Login is opened, so the Login screen starts
                            // with no current Firebase user.
                            backtoMenu();


                            return true;
                        }


                        return false;
                    }

                });
                optionMenu.show();


            }
        });

        mainPic = findViewById(R.id.displayImage1);
        // The main photo responds to an ordinary tap and has no swap option; it always goes to the
        // cropper with slot 1 recorded.
        mainPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstPicB = true;
                clickPhoto = 1;
                addPicture();
                setMainImage();

            }
        });

        secondPic = findViewById(R.id.displayImage2);
        // Long-press on slot 2. If the slot already shows an image, a menu offers item one (pick a
        // new photo) or item two (swap it with the main photo through replacePhoto). An empty slot
        // goes straight to the picker. Slots 3 and 4 below follow the same pattern with their own
        // flags and numbers.
        secondPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (secondPicB) {
                    secondImageMenu = new PopupMenu(viewProfile.this, secondPic);
                    secondImageMenu.getMenuInflater().inflate(R.menu.imagemenu, secondImageMenu.getMenu());
                    secondImageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.one) {
                                secondPicB = true;
                                clickPhoto = 2;
                                addPicture();
                                setImage2();
                                return true;
                            } else if (menuItem.getItemId() == R.id.two) {
                                clickPhoto = 2;
                                // clickPhoto is set here too, but replacePhoto only swaps existing
                                // URLs and starts no upload.
                                replacePhoto(2);
                                return true;
                            }
                            return false;
                        }
                    });
                   secondImageMenu.show();
                } else {
                    clickPhoto = 2;
                    addPicture();
                    setImage2();
                }

                return false;

            }
        });

        thirdPic = findViewById(R.id.displayImage3);
        thirdPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (thirdPicB) {
                    secondImageMenu = new PopupMenu(viewProfile.this, thirdPic);
                    secondImageMenu.getMenuInflater().inflate(R.menu.imagemenu, secondImageMenu.getMenu());
                    secondImageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.one) {
                                thirdPicB = true;
                                clickPhoto = 3;
                                addPicture();
                                setImage3();
                                return true;
                            } else if (menuItem.getItemId() == R.id.two) {
                                clickPhoto = 3;
                                replacePhoto(3);
                                return true;
                            }
                            return false;
                        }
                    });
                    secondImageMenu.show();
                }else {
                    clickPhoto = 3;
                    addPicture();
                    setImage3();
                }
                return false;
            }
        });


        forthPic = findViewById(R.id.displayImage4);
        forthPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (forthPicB) {
                    secondImageMenu = new PopupMenu(viewProfile.this, forthPic);
                    secondImageMenu.getMenuInflater().inflate(R.menu.imagemenu, secondImageMenu.getMenu());
                    secondImageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.one) {
                                forthPicB = true;
                                clickPhoto = 4;
                                addPicture();
                                setImage4();
                                return true;
                            } else if (menuItem.getItemId() == R.id.two) {
                                clickPhoto = 4;
                                replacePhoto(4);
                                return true;
                            }
                            return false;
                        }
                    });
                    secondImageMenu.show();
                }else {
                    clickPhoto = 4;
                    addPicture();
                    setImage4();
                }
                return false;
            }
        });

        // Registers persistent listeners on the four photo URL fields, so the slots refresh
        // whenever those fields change, including after an upload or a swap.
        setMainImage();
        setImage2();
        setImage3();
        setImage4();
        versionNo = findViewById(R.id.versionNo);
        versionNo.setText("Version: 1.2.2");

        name = findViewById(R.id.name);
        age = findViewById(R.id.loadedAge);

        // Registers a persistent listener that keeps the name and age text in step with the user
        // node.
        setName();


    }

    /**
     * Picks the rating image by range. Exactly 0 gives primate0main, [1,2) gives primate1main, and
     * so on up to [4,5), which gives primate4main; exactly 5 gives primate5main. Anything else,
     * such as 0.5, 5.2 or a negative value, falls back to primate0main. For example, 3.7 gives
     * primate3main.
     */
    private void setPrimenss(double primenss) {

        if (primenss ==0){
            primeness.setImageResource(R.drawable.primate0main);
        }else if (primenss>=1&&primenss<2){
            primeness.setImageResource(R.drawable.primate1main);
        }else if (primenss>=2&&primenss<3){
            primeness.setImageResource(R.drawable.primate2main);
        }else if (primenss>=3&&primenss<4){
            primeness.setImageResource(R.drawable.primate3main);
        }else if (primenss>=4&&primenss<5){
            primeness.setImageResource(R.drawable.primate4main);
        }else if (primenss==5){
            primeness.setImageResource(R.drawable.primate5main);
        }else {
            primeness.setImageResource(R.drawable.primate0main);
        }


    }

    /**
     * Prompt shown to users who are not upgraded when they tap the rating image. "yup" closes it
     * and reopens the same shared dialog with the upgrade layout.
     */
    private void primenessDiag() {
        diagUpgrade.setContentView(R.layout.diag_primeness);
        yup = diagUpgrade.findViewById(R.id.yup);
        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                diagUpgrade.dismiss();
                upgradeDiag();

            }
        });
        nope = diagUpgrade.findViewById(R.id.nope);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                diagUpgrade.dismiss();

            }
        });
        // A transparent window background lets the dialog layout's own shape and background show
        // without the default dialog frame.
        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();

    }


    /**
     * Upgrade dialog with a monthly button. The button either records an existing monthly
     * subscription or starts the purchase flow, whose result comes back through onActivityResult
     * into bp and then onProductPurchased.
     */
    private void upgradeDiag() {
        diagUpgrade.setContentView(R.layout.diag_upgrade);
        monthly = diagUpgrade.findViewById(R.id.monthlyButton);
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Google already reports the subscription, the upgrade is recorded directly
                // from the stored purchase time rather than through onProductPurchased.
                if (bp.isSubscribed("monthly_upgrade")){
                    Long purchaseTime = bp.getSubscriptionTransactionDetails("monthly_upgrade").purchaseTime.getTime();
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTimeInMillis(purchaseTime);
                    // Expiry is the purchase time plus one calendar month. Calendar clamps the day
                    // of month, so a purchase on the 31st expires on the last day of a shorter
                    // following month.
                    calendar.add(Calendar.MONTH,1);
                    firebaseDatabase.child("upgraded").setValue(true);
                    firebaseDatabase.child("thoughts").setValue(1);
                    firebaseDatabase.child("upgradeExpiry").setValue(calendar.getTimeInMillis());
                    upgrade.setVisibility(View.INVISIBLE);
                    diagUpgrade.dismiss();
                }else {
                    // Launches the Google Play subscription flow for "monthly_upgrade"; completion
                    // arrives later in onProductPurchased.
                    bp.subscribe(viewProfile.this,"monthly_upgrade");
                }

                // The dialog is dismissed on both paths, whether or not a subscription already
                // existed.
                diagUpgrade.dismiss();
            }
        });

        nope = diagUpgrade.findViewById(R.id.nope);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                diagUpgrade.dismiss();

            }
        });
        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();

    }

    /**
     * Profile settings dialog. The tagline and the radio badge are saved only by the "set" button,
     * while the "looking for" spinner saves immediately on change. Each value goes to the database
     * for others to read and to preferences (p11, p12, p13) so the dialog can restore it next
     * time.
     */
    private void profileSettingsDiag() {
        diagUpgrade.setContentView(R.layout.profilesettingsdiag);
        tag = diagUpgrade.findViewById(R.id.tagline);
        tag.setText(sharedPreferences.getString("p11",""));
        spinner = diagUpgrade.findViewById(R.id.spinner);
        // The saved spinner position from p12 defaults to 0, the first item.
        currentSelectionProfile = sharedPreferences.getInt("p12",0);
        Log.d("CHECKED", String.valueOf(currentSelection));
        String[] items = new String[]{"Relationship", "Dating", "Fun","Lets see how it goes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(currentSelectionProfile);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the callback the spinner fires for the restored position after
                // setSelection, so opening the dialog does not rewrite "hfor".
                if (adapterView.getSelectedItemPosition() != currentSelectionProfile) {
                    currentSelectionProfile = adapterView.getSelectedItemPosition();
                    sharedPreferences.edit().putInt("p12",currentSelectionProfile).apply();
                    // The database keeps the item text, not the position; for example, position 1
                    // stores "Dating" under "hfor".
                    firebaseDatabase.child("hfor").setValue(adapterView.getItemAtPosition(currentSelectionProfile).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        badge = diagUpgrade.findViewById(R.id.badges); //radio group declaration
        // p13 holds the view id of the checked radio button and defaults to r1, so the group
        // always opens with a button checked.
        int checkedId = sharedPreferences.getInt("p13",R.id.r1);

        badge.check(checkedId);
        // This listener only logs; the badge is saved only when "set" is pressed.
        badge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                Log.d("checked", String.valueOf(i));

            }
        });


        nope = diagUpgrade.findViewById(R.id.set);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                firebaseDatabase.child("tag").setValue(tag.getText().toString());
                sharedPreferences.edit().putString("p11",tag.getText().toString()).apply();
                // The r1 field is reused to hold whichever button is checked, and that button's
                // label text is stored as "badge".
                int radioButtonID = badge.getCheckedRadioButtonId();
                r1 = diagUpgrade.findViewById(radioButtonID);
                String selectedText = r1.getText().toString();
                firebaseDatabase.child("badge").setValue(selectedText);
                sharedPreferences.edit().putInt("p13",badge.getCheckedRadioButtonId()).apply();
                diagUpgrade.dismiss();

            }
        });
        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();

    }
    /**
     * Match settings dialog: a verification-match switch that is gated behind the upgrade, a
     * distance spinner, an interested-sex spinner and an age range bar. Everything except the
     * switch gate is saved on change, so "nope" only closes the dialog.
     */
    private void matchDiag() {

        diagUpgrade.setContentView(R.layout.diag_matchsettings);
        // When p6 is "2" (the default, and always the value for users who are not upgraded),
        // tapping the switch opens the upgrade dialog instead of toggling it.
        if (sharedPreferences.getString("p6", "2").equals("2")) {
            aSwitch = diagUpgrade.findViewById(R.id.matchVeri);
            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upgradeDiag();
                    // Turns the switch back off after the tap toggled it, so it cannot be turned
                    // on without upgrading.
                    aSwitch.setChecked(false);
                }
            });
        }

        spinner = diagUpgrade.findViewById(R.id.spinner);
        String[] items = new String[]{"Walking", "Driving", "Roadtrip"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // The distance index 0 to 2 saved by setDistance restores the spinner position; 0 is the
        // default.
        currentSelectionDistance = sharedPreferences.getInt("distanceSelected", 0);
        Log.d("Distance", String.valueOf(currentSelectionDistance));
        spinner.setAdapter(adapter);
        spinner.setSelection(currentSelectionDistance);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView.getSelectedItemPosition() != currentSelectionDistance) {
                    currentSelectionDistance = adapterView.getSelectedItemPosition();
                    // setDistance reads the spinner field, which at this point holds the distance
                    // spinner assigned above, not the profile spinner from the other dialog.
                    setDistance();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        interestedspinner = diagUpgrade.findViewById(R.id.sexspinner); //new spinner
        String items2[] = new String[]{"Male", "Female"}; //spinner items
        // p3 is expected to have been stored before this dialog opens, since its default here is
        // null.
        String interestedSex = sharedPreferences.getString("p3", null);

        Log.d("INTERESTEDSPINNNER", interestedSex);
        // Only the exact text "Male" selects position 0; any other stored value selects position
        // 1, "Female".
        if (interestedSex.equals("Male")) {
            currentSelectioniSex = 0;
        } else {
            currentSelectioniSex = 1;

        }
        ArrayAdapter<String> interestedAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items2); //spinner
        interestedAdapter.setDropDownViewResource(R.layout.spinner_item);
        interestedspinner.setAdapter(interestedAdapter); //spinner
        interestedspinner.setSelection(currentSelectioniSex);
        interestedspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView2, View view, int i, long l) {
                if (adapterView2.getSelectedItemPosition() != currentSelectioniSex) { // only react when the selection differs from the current one
                    currentSelectioniSex = adapterView2.getSelectedItemPosition(); //get the item that was selected by position (1 = female, 0 = male)
                    // Writes the chosen label to "iSex" on the user node and mirrors it to p3, so
                    // the spinner restores the same position next time.
                    DatabaseReference iSex = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("iSex"); //database reference
                    String interestedSex = interestedspinner.getItemAtPosition(currentSelectioniSex).toString(); //string version of the selected item
                    iSex.setValue(interestedSex); //set firebase to selected item
                    sharedPreferences.edit().putString("p3", interestedSex).apply(); //edit shared pref to selected item
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ageRange = diagUpgrade.findViewById(R.id.ageRange);
        // Age bounds are kept as strings in p9 and p10 and parsed here, with defaults of 18 and 60
        // when nothing is saved yet.
        int leftIndxed = Integer.valueOf(sharedPreferences.getString("p9", "18"));
        int rightIndex = Integer.valueOf(sharedPreferences.getString("p10", "60"));
        ageRange.setRangePinsByValue(leftIndxed, rightIndex);
        ageRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                // The pin label strings are stored on every movement of the range bar, which keeps
                // them parseable by Integer.valueOf above. They are written only to preferences,
                // not to the database.
                sharedPreferences.edit().putString("p9", s).apply();
                Log.d("preferenceChange", s);
                sharedPreferences.edit().putString("p10", s1).apply();
                Log.d("preferenceChange", s1);
            }
        });

        nope = diagUpgrade.findViewById(R.id.nope);
        nope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                diagUpgrade.dismiss();

            }
        });
        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();

    }

    /**
     * Information dialog using the deletion layout. Its only action is an "Ok" button that closes
     * it, since "nope" is hidden; nothing is deleted here.
     */
    private void deleteDiag() {
        diagUpgrade.setContentView(R.layout.diag_deletion);

        yup = diagUpgrade.findViewById(R.id.yup);
        yup.setText("Ok");
        yup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diagUpgrade.dismiss();
            }
        });


        nope = diagUpgrade.findViewById(R.id.nope);
        nope.setVisibility(View.INVISIBLE);


        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();

    }

    /**
     * Swaps the main photo with slot 2, 3 or 4. It reads the whole user node once, copies every
     * child into a map, exchanges the two URL entries and writes the map back with updateChildren.
     * For example, with photo1URI=A and photo3URI=C, replaceableImage 3 leaves photo1URI=C and
     * photo3URI=A. Any value other than 2 or 3 is handled as slot 4. Both fields need to be
     * present; the long-press menus offer the swap only when the slot flag is set.
     */
    private void replacePhoto(final int replaceableImage){
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final DatabaseReference url_db = FirebaseDatabase
                .getInstance().getReference().child("users")
                .child(mAuth.getCurrentUser().getUid());
        url_db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String,Object> objectMap =  new HashMap<String,Object>();
                for (DataSnapshot snap: dataSnapshot.getChildren()){
                    objectMap.put(snap.getKey(),snap.getValue());
                }
                if (replaceableImage==2){
                    String imageOneUri = objectMap.get("photo1URI").toString();
                    String imageTwoUri = objectMap.get("photo2URI").toString();
                    objectMap.put("photo2URI",imageOneUri);
                    objectMap.put("photo1URI",imageTwoUri);
                }else if (replaceableImage==3){
                    String imageOneUri = objectMap.get("photo1URI").toString();
                    String imageThreeUri = objectMap.get("photo3URI").toString();
                    objectMap.put("photo3URI",imageOneUri);
                    objectMap.put("photo1URI",imageThreeUri);
                }else {
                    String imageOneUri = objectMap.get("photo1URI").toString();
                    String imageFourUri = objectMap.get("photo4URI").toString();
                    objectMap.put("photo4URI",imageOneUri);
                    objectMap.put("photo1URI",imageFourUri);
                }
                // Writing the swapped fields triggers the persistent photo listeners, which reload
                // both affected slots.
                url_db.updateChildren(objectMap);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Persistent listener that maps the user node onto User and shows "firstname lastname" and the
     * age. When the node or its fields are missing, the resulting NullPointerException is caught
     * and logged, and the text views keep their previous content.
     */
    private void setName(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    User user = dataSnapshot.getValue(User.class);
                    String firstname = user.getFirstname();
                    String lastname = user.getLastname();
                    String userAge = String.valueOf(user.getAge());
                    name.setText(firstname+ " " + lastname);
                    age.setText(userAge);
                }catch (NullPointerException e){
                    Log.d("Error",e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Puts the screen into the upgraded state. Tapping the rating image opens viewThoughts, and
     * the switch reflects and edits p6 ("1" checked, "2" unchecked) instead of leading to the
     * upgrade dialog. It acts on whichever switch aSwitch holds at the time: the one found in
     * onCreate, or the dialog's switch if matchDiag has since reassigned the field.
     */
    private void setUpgradeStatus() {
                primeness.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        toThoughts();

                    }
                });
                // The checked state is set before the change listener is attached, so restoring it
                // does not write p6 back.
                if (sharedPreferences.getString("p6", "2").equals(("1"))) {
                    aSwitch.setChecked(true);
                } else {
                    aSwitch.setChecked(false);
                }
                // Removes any click handler that would open the upgrade dialog, so the switch can
                // toggle freely.
                aSwitch.setOnClickListener(null);
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b == true) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("p6", "1");
                            Log.d("VERIFICATION", "CHECKED");
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("p6", "2");
                            Log.d("VERIFICATION", "UNCHECKED");
                            editor.apply();
                        }
                    }
                });
                upgrade.setVisibility(View.GONE);
        }


    /**
     * Persistent listener on photo1URI. A non-null URL is loaded with Glide into the main slot,
     * with a thumbnail request at 80% size shown first; a null value leaves the view as it is. The
     * application context ties the request to the application rather than to this activity's
     * lifecycle.
     */
    private void setMainImage(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser()
                .getUid()).child("photo1URI").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String imageURL = dataSnapshot.getValue(String.class);
                if (imageURL != null) {
                    Glide.with(getApplicationContext())
                            .load(imageURL)
                            .apply(requestOptions)
                            .thumbnail(0.8f)
                            .into(mainPic);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Persistent listener on photo2URI that loads the slot and keeps secondPicB in step. The flag
     * turns true as soon as a URL exists and false again if Glide fails, so a broken URL makes
     * long-press treat the slot as empty. Returning false from both callbacks lets Glide carry on
     * with its normal handling, such as showing the error drawable.
     */
    private void setImage2(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser()
                .getUid()).child("photo2URI").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                String imageURL = value != null ? value.toString() : null;
                if (imageURL != null) {
                    secondPicB = true;
                    Glide.with(getApplicationContext())
                            .load(imageURL)
                            .apply(requestOptions)
                            .thumbnail(0.1f)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    secondPicB = false;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(secondPic);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * Same as setImage2 for photo3URI and thirdPicB; the listener, options and thumbnail are set
     * in a different order, but each is a separate builder setting.
     */
    private void setImage3(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser()
                .getUid()).child("photo3URI").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                String imageURL = value != null ? value.toString() : null;
                if (imageURL != null) {
                    thirdPicB = true;
                    Glide.with(getApplicationContext())
                            .load(imageURL)
                            .thumbnail(0.1f)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    thirdPicB = false;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(requestOptions)
                            .into(thirdPic);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * Same as setImage2 for photo4URI and forthPicB.
     */
    private void setImage4(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser()
                .getUid()).child("photo4URI").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                String imageURL = value != null ? value.toString() : null;
                if (imageURL != null) {
                    forthPicB = true;
                    Glide.with(getApplicationContext())
                            .load(imageURL)
                            .apply(requestOptions)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    forthPicB = false;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    return false;
                                }
                            })
                            .thumbnail(0.1f)
                            .into(forthPic);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void backtoMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    private void toThoughts() {
        Intent intent = new Intent(this, viewThoughts.class);
        startActivity(intent);

    }

    /**
     * Opens Login and removes this screen after sign-out, so Back does not return to the profile.
     */
    private void backtoMenu() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();

    }

    /**
     * Starts the cropper with guidelines shown and a fixed 9:16 aspect ratio. The result returns
     * to onActivityResult with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, and clickPhoto already
     * holds the target slot.
     */
    private void addPicture(){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAspectRatio(9,16)
                .start(viewProfile.this);

    }

    /**
     * Saves the travel distance chosen in the distance spinner together with its index, in a
     * single editor. The "Walking" branch stores 5 with index 0, the "Driving" branch stores 65
     * with index 1, and every other case stores 482 with index 2. The index is what matchDiag uses
     * to restore the spinner.
     */
    private void setDistance() {
        String distance = spinner.getSelectedItem().toString();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (distance == "Walking") {
            editor.putInt("distance", 5);
            Log.d("DISTANCE", "Walking Set");
            editor.putInt("distanceSelected",0);

        } else if (distance == "Driving") {
            editor.putInt("distance", 65);
            Log.d("DISTANCE", "Driving Set");
            editor.putInt("distanceSelected",1);


        } else {
            editor.putInt("distance", 482);
            Log.d("DISTANCE", "Roadtrip Set");
            editor.putInt("distanceSelected",2);

        }
        editor.apply();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // bp exists only when billing was available in onCreate, so release is guarded.
        if (bp != null) {
            bp.release();
        }
    }


    /**
     * Handles both billing and crop results. bp gets the first chance to consume a purchase
     * result; anything it does not consume goes to the superclass. A successful crop then becomes
     * an upload for the slot in clickPhoto, and a crop result without a URI shows a "Didn't work"
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode==Activity.RESULT_OK){

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();
            // The upload proceeds only when the billing processor does not claim this result.
            if (!bp.handleActivityResult(requestCode, resultCode, data)) {

                if(resultUri != null){
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes the cropped image as JPEG at quality 75 so that the uploaded
                    // bytes are smaller than the decoded bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,75,baos);

                    byte[] imageBytes = baos.toByteArray();

                    // The bitmap's pixels are no longer needed once the JPEG bytes are in the
                    // array, so its memory is released before the upload starts.
                    bitmap.recycle();

                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    String imageName = "" ;
                    Log.d("UPLOAD",String.valueOf(clickPhoto));
                    // The progress bar is shown for the whole upload and hidden in the
                    // download-URL callback.
                    uploadProgress.setVisibility(View.VISIBLE);

                    // Each slot has a fixed file name, so uploading to the same slot again
                    // overwrites the same Storage object; for example, clickPhoto 2 writes
                    // Images/users/<uid>/Image 2.
                    if (clickPhoto == 1){
                        imageName = "Image 1";
                    }else if (clickPhoto ==2){
                        imageName = "Image 2";
                    }else if (clickPhoto ==3) {
                        imageName = "Image 3";
                    }else if (clickPhoto ==4){
                        imageName = "Image 4";
                    }

                    final StorageReference imageRef = storage.getReference().child("Images")
                            .child("users")
                            .child(mAuth.getCurrentUser().getUid())
                            .child(imageName);

                    imageRef.putBytes(imageBytes)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The public download URL is fetched only after the upload
                                    // succeeds, and that URL, not the local file, is what the
                                    // profile stores.
                                    imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            String downloadURi = uri.toString();
                                            String photoURIc = "";
                                            // Maps the slot to its database field, for example
                                            // clickPhoto 3 to "photo3URI"; slot 1 falls through
                                            // the later chain unchanged.
                                            if (clickPhoto==1){
                                                photoURIc = "photo1URI";
                                            }
                                             if (clickPhoto==2){
                                                photoURIc = "photo2URI";
                                            }else if (clickPhoto==3){
                                                 photoURIc = "photo3URI";

                                             }
                                             else if (clickPhoto==4){
                                                 photoURIc = "photo4URI";

                                             }
                                            uploadProgress.setVisibility(View.INVISIBLE);
                                            // updatedb sends the single entry, and the map is
                                            // cleared at once so that the next upload carries only
                                            // its own field.
                                            toMap.put(photoURIc, downloadURi);
                                            updatedb();
                                            toMap.clear();

                                            Log.d("uriii", downloadURi);
                                        }
                                    });

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed upload is only logged; the progress bar is left as
                                    // it is.
                                    Log.d("UploadFailure",e.getMessage());

                                }
                            })
                            .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    // Percentage of bytes sent; for example, 150000 of 300000
                                    // bytes gives 50.
                                    int progress = (int) (taskSnapshot.getBytesTransferred() * 100.0 /
                                            taskSnapshot.getTotalByteCount());
                                    uploadProgress.setProgress(progress);

                                }
                            });


                }else {
                    Toast.makeText(viewProfile.this,"Didn't work",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Merges toMap into the current user's node with updateChildren, changing only the listed
     * fields. The persistent photo listeners then see the new URL and reload that slot. The
     * "Complete" toast is shown when the task completes, whether it succeeded or failed.
     */
    private void updatedb(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        FirebaseDatabase db = FirebaseDatabase
                .getInstance();
        DatabaseReference db_ref = db.getReference()
                .child("users").child(user.getUid());

        db_ref.updateChildren(toMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Toast.makeText(getApplicationContext(),"Complete",Toast.LENGTH_SHORT).show();

                    }
                });
    }
    private void toMessages() {
        Intent intent = new Intent(this, messagesActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Like toMessages, this replaces the profile screen instead of stacking on it; toVerify below
     * keeps the profile underneath.
     */
    private void toDate(){
        Intent intent = new Intent(this, DateManager.class);
        startActivity(intent);
        finish();
    }
    private void toVerify(){
        Intent intent = new Intent(this,VerifyActivity.class);
        startActivity(intent);
    }
    /**
     * Called by bp after a purchase. It marks the user upgraded, switches the screen to the
     * upgraded state, stores the server time in upgradeExpiry, and then reads the node back to
     * turn that time into an expiry and a thoughts count.
     */
    @Override
    public void onProductPurchased(@NonNull final String productId, @Nullable TransactionDetails details) {
        Toast.makeText(this,"Subscribed",Toast.LENGTH_LONG).show();
        firebaseDatabase.child("upgraded").setValue(true);
        setUpgradeStatus();
        // ServerValue.TIMESTAMP lets the expiry start from the database server's clock rather than
        // the device's.
        firebaseDatabase.child("upgradeExpiry").setValue(ServerValue.TIMESTAMP);
        firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The read-back value is the timestamp written just above, in milliseconds.
                long time = (Long) dataSnapshot.child("upgradeExpiry").getValue();
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(time);
                // Each product sets its own period and thoughts count: "monthly_upgrade" adds 1
                // month and sets thoughts to 1, "3_monthly_new" adds 3 months and sets 3, and
                // "yearly" adds 1 year and sets 13. Any other id leaves the expiry at the purchase
                // time and does not touch thoughts.
                if (productId.equals("monthly_upgrade")) {
                    calendar.add(Calendar.MONTH, 1);
                    firebaseDatabase.child("thoughts").setValue(1);
                } else if (productId.equals("3_monthly_new")) {
                    calendar.add(Calendar.MONTH, 3);
                    firebaseDatabase.child("thoughts").setValue(3);
                }else if (productId.equals("yearly")){
                    calendar.add(Calendar.YEAR,1);
                    firebaseDatabase.child("thoughts").setValue(13);

                }
                // Replaces the raw timestamp with the computed expiry in milliseconds.
                firebaseDatabase.child("upgradeExpiry").setValue(calendar.getTimeInMillis());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Only the error code is logged; the purchase state is not changed.
        Log.d("billing",String.valueOf(errorCode));
    }

    /**
     * Writes upgraded=false when bp reports none of "monthly_upgrade", "3_monthly_new" or "yearly"
     * as subscribed. It never writes true; the purchase paths in upgradeDiag and
     * onProductPurchased do that.
     */
    private void checkSub() {
        if(!bp.isSubscribed("monthly_upgrade")&&!bp.isSubscribed("3_monthly_new")&&!bp.isSubscribed("yearly")){
            Log.d("subscription","Monthly"+ bp.isSubscribed("monthly_upgrade"));
            firebaseDatabase.child("upgraded").setValue(false);

        }
    }



    @Override
    public void onBillingInitialized() {
        // Refreshes bp's record of owned purchases from Google once billing is ready; later
        // isSubscribed checks read that record.
        bp.loadOwnedPurchasesFromGoogle();

    }
}
