/*
 * Runs first-time profile setup for a signed-in user, in one of two modes chosen by launch extras.
 * In the default mode the user crops a picture, which is uploaded only if on-device face detection
 * finds a face. Its download URL goes into the shared static toMap and is counted in clickCount,
 * which the submit button requires along with both names and the terms box. With the "facebook"
 * extra, the name and picture rows are hidden, age is asked, and submit goes through setSubmitFB.
 * Either submit merges toMap into users/<uid>; on completion the map is cleared and getSex caches
 * a few fields in SharedPreferences.
 */
package com.galtato.feature;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galtato.feature.Matches.MainActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class setprofile extends AppCompatActivity {
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request codes passed with the permission requests in onCreate.
     */
    static final int REQUEST_VIDEO_CAPTURE = 2;
    static final int EXTNERAL_STORAGE_REQUEST = 123;
    static final int REQUEST_LOCATION = 3;
    static final int REQUEST_EXTERNAL = 4;
    /**
     * Made visible only in the facebook mode, where age is collected.
     */
    LinearLayout ageLayout;
    /**
     * Static, so it is shared by every instance and outlives a recreated activity. photo1URI, put
     * by the upload callback, rides along with the next submit. The map is cleared once a submit
     * has landed, so the next account starts empty.
     */
    private static Map<String, Object> toMap = new HashMap<>();
    NumberProgressBar numberProgressBar;
    FirebaseStorage storage;
    StorageReference storageReference;
    Spinner heightSpinner;
    Spinner interestedSpinner;
    /**
     * interestedSpinner's listener writes this static field, and interestedSpinner is set from it
     * at creation. The value therefore carries across instances.
     * Submit reads getSelectedItem() and does not use this field.
     */
    private static int currentSelection;
    private FirebaseAuth auth;
    EditText age;
    EditText firstname;
    EditText lastname;
    CheckBox tandcCheck;
    TextView tandC;
    Button submit;
    Button thanks;
    ImageButton addPicture;
    /**
     * Counts pictures whose download URL has come back. The default-mode submit refuses while it
     * is 0; it is per instance, unlike toMap.
     */
    int clickCount = 0;
    /**
     * Built in onCreate and filled and shown by showdiag at the end of onCreate.
     */
    Dialog diagUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        setContentView(R.layout.activitysetprofile);
        addPicture = findViewById(R.id.addPicture);
        submit = findViewById(R.id.getStarted);
        diagUpgrade = new Dialog(this);
        thanks = findViewById(R.id.thanks);
        firstname = findViewById(R.id.firstnameTextbox);
        lastname = findViewById(R.id.lastnameTextbox);
        tandcCheck = findViewById(R.id.tandcCheck);
        tandC = findViewById(R.id.tandc);
        // LinkMovementMethod lets the links inside the terms text be tapped.
        tandC.setClickable(true);
        tandC.setMovementMethod(LinkMovementMethod.getInstance());
        age = findViewById(R.id.age);
        numberProgressBar = findViewById(R.id.progress_bar_setup);
        ageLayout = findViewById(R.id.ageField);
        heightSpinner = findViewById(R.id.heightSpinner);
        // Heights run from 4'1 to 6'7 and are stored as the displayed string. Index 14 is "5'3",
        // the default selected below.
        String[] heights = new String[]{"4'1", "4'2", "4'3", "4'4", "4'5", "4'6", "4'7", "4'8", "4'9", "4'10", "4'11",
                "5'0", "5'1", "5'2", "5'3", "5'4", "5'5", "5'6", "5'7", "5'8", "5'9", "5'10", "5'11",
                "6'0", "6'1", "6'2", "6'3", "6'4", "6'5", "6'6", "6'7"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, heights);
        // The same item layout serves both the closed spinner and its dropdown rows.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        heightSpinner.setAdapter(adapter);
        heightSpinner.setSelection(14);
        // The listener does nothing; the height is read with getSelectedItem at submit time and
        // stored as the shown string.
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        interestedSpinner = findViewById(R.id.interestedSpinner);
        String[] interested = new String[]{"Men", "Women"};
        ArrayAdapter<String> interestedAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, interested);
        interestedAdapter.setDropDownViewResource(R.layout.spinner_item);
        interestedSpinner.setAdapter(interestedAdapter);
        // Restores the last choice held in the static currentSelection, which is 0 ("Men") the
        // first time.
        interestedSpinner.setSelection(currentSelection);
        interestedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the write when the position has not changed; the field only remembers the
                // choice for the next instance.
                if (parent.getSelectedItemPosition() != currentSelection) {
                    currentSelection = parent.getSelectedItemPosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // When camera is missing, camera and storage are requested in separate calls under their
        // own codes. The storage check below reads the state at this moment, so storage can be
        // requested a second time under REQUEST_EXTERNAL.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO_CAPTURE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTNERAL_STORAGE_REQUEST);
        }
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL);
        }

        addPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() inside addPicture returns at once, so the final line hides the bar again
                // before the crop screen comes back.
                numberProgressBar.setVisibility(View.VISIBLE);
                numberProgressBar.setProgress(25);
                addPicture();
                numberProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a picture (clickCount), then both names non-empty, then
                // terms. matches("") is true only for an empty string, and non-empty names are
                // needed because setSubmit capitalises with substring(0, 1).
                if (clickCount >= 1) {
                    if (!(firstname.getText().toString().matches("")) && !(lastname.getText().toString().matches(""))) {
                        if (!tandcCheck.isChecked()) {
                            Toast.makeText(getApplicationContext(), "You need to agree to our Terms of Use and Privacy Policy to continue", Toast.LENGTH_LONG).show();
                        } else {
                            // setSubmit only starts the database write, and the activity leaves at
                            // once; the write's completion listener still runs later.
                            setSubmit();
                            sendToMain();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter a first and last name", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please upload either a photo or video", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Any missing extra lands in the catch. getExtras() is null without extras, and getString
        // gives null for an absent key, so fb.equals throws and the default layout stays. A null
        // fb also skips the profile_picture check below.
        try {
            String fb = getIntent().getExtras().getString("facebook");
            if (fb.equals("facebook")) {
                LinearLayout firstnameLayout = findViewById(R.id.firstnameLin);
                LinearLayout lastnameLayout = findViewById(R.id.lastnameLin);
                LinearLayout pictureLayout = findViewById(R.id.pictureLin);
                ageLayout.setVisibility(View.VISIBLE);
                firstnameLayout.setVisibility(View.GONE);
                lastnameLayout.setVisibility(View.GONE);
                pictureLayout.setVisibility(View.GONE);
                // Replaces the default listener, so the name and picture checks made there no
                // longer apply; setSubmitFB does its own checks.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!tandcCheck.isChecked()) {
                            Toast.makeText(getApplicationContext(), "You need to agree to our Terms of Use and Privacy Policy to continue", Toast.LENGTH_LONG).show();
                        } else {
                            setSubmitFB();
                        }
                    }
                });
            }
            // Shows the picture row again when no profile_picture extra came, even in the facebook
            // mode that just hid it. setSubmitFB then demands an uploaded picture.
            if (getIntent().getExtras().getString("profile_picture") == null) {
                LinearLayout pictureLayout = findViewById(R.id.pictureLin);
                pictureLayout.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
        }
        // Shown on every creation, whichever mode applies.
        showdiag();
    }

    /**
     * Caches firstname, photo1URI, iSex and sex under the keys userName, p1, p3 and p4 in default
     * SharedPreferences, read once after the submit has landed.
     */
    private void getSex() {
        DatabaseReference dbRoot = FirebaseDatabase.getInstance().getReference();
        dbRoot.child("users").child(auth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // exists() only guards against a missing users/<uid> node; each
                // getValue().toString() still needs its child present.
                if (dataSnapshot.exists()) {
                    String userName = dataSnapshot.child("firstname").getValue().toString();
                    String p1 = dataSnapshot.child("photo1URI").getValue().toString();
                    String p3 = dataSnapshot.child("iSex").getValue().toString();
                    String p4 = dataSnapshot.child("sex").getValue().toString();
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    edit.putString("userName", userName);
                    edit.putString("p1", p1);
                    edit.putString("p3", p3);
                    edit.putString("p4", p4);
                    edit.apply();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Facebook-mode submit: checks age, terms and picture, then writes token, height, interest,
     * ratings and age through toMap into users/<uid>; names are not written here. For example, an
     * age of "17" or "abc" is refused and "25" passes. With no profile_picture extra and
     * clickCount 0, it stops with a toast.
     */
    private void setSubmitFB() {
        final String longHeight = heightSpinner.getSelectedItem().toString();
        String i = interestedSpinner.getSelectedItem().toString();
        String isex = "";
        // The age field must hold a whole number; an empty or non-numeric value is refused like an
        // age under 18.
        final int ages;
        try {
            ages = Integer.valueOf(age.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Your age needs to be 18+", Toast.LENGTH_LONG).show();
            return;
        }
        if (ages < 18) {
            Toast.makeText(this, "Your age needs to be 18+", Toast.LENGTH_LONG).show();
        } else if (!tandcCheck.isChecked()) {
            Toast.makeText(this, "You need to agree to our Terms of Use and Privacy Policy to continue", Toast.LENGTH_LONG).show();
        } else if (getIntent().getExtras().getString("profile_picture") == null && clickCount == 0) {
            Toast.makeText(this, "You must upload a profile picture to continue", Toast.LENGTH_LONG).show();
        } else {
            // Maps the interest choice to iSex: "Men" gives "Male", anything else ("Women") gives
            // "Female".
            if (i.equals("Men")) {
                isex = "Male";
            } else {
                isex = "Female";
            }
            // Stored with the profile under the key token.
            String token = FirebaseInstanceId.getInstance().getToken();
            // Every rating starts at 0 and is written as a nested map under users/<uid>/overall.
            Map<String, Object> map = new HashMap<>();
            map.put("chatRating", 0);
            map.put("dressRating", 0);
            map.put("likenessRating", 0);
            map.put("dateRating", 0);
            map.put("oRating", 0);
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setPhotoUri(Uri.parse("")).build();
            user.updateProfile(profileUpdates);
            // toMap may already hold photo1URI from the upload callback; these puts add to it, so
            // a single updateChildren writes them all together.
            toMap.put("uid", auth.getUid());
            toMap.put("token", token);
            toMap.put("tandc", true);
            toMap.put("firstime", false);
            toMap.put("height", longHeight);
            toMap.put("iSex", isex);
            toMap.put("age", ages);
            toMap.put("overall", map);
            // updateChildren changes only the keys present in toMap and leaves the user record's
            // other children as they are.
            reference.child("users").child(auth.getUid()).updateChildren(toMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // onComplete runs on failure as well as on success, so the map is emptied
                    // either way before getSex reads the record back.
                    toMap.clear();
                    Toast.makeText(getApplicationContext(), "Complete", Toast.LENGTH_SHORT).show();
                    getSex();
                }
            });
            // Leaves before the write completes; the completion listener above still runs
            // afterwards.
            sendToMain();
            finish();
        }
    }

    /**
     * Default-mode submit: capitalises both names and writes them, with height, interest, ratings
     * and token, through toMap into users/<uid>. lastname is also written under protected/<uid>.
     * Only the first character changes, so "anna" becomes "Anna" and "mCKAY" becomes "MCKAY". Age
     * is not written in this mode.
     */
    private void setSubmit() {
        if (!tandcCheck.isChecked()) {
            Toast.makeText(this, "You need to agree to our Terms of Use and Privacy Policy to continue", Toast.LENGTH_LONG).show();
        } else {
            String fName = firstname.getText().toString();
            String lName = lastname.getText().toString();
            final String fName2 = fName.substring(0, 1).toUpperCase() + fName.substring(1);
            final String lName2 = lName.substring(0, 1).toUpperCase() + lName.substring(1);
            final String longHeight = heightSpinner.getSelectedItem().toString();
            String i = interestedSpinner.getSelectedItem().toString();
            String isex = "";
            if (i.equals("Men")) {
                isex = "Male";
            } else {
                isex = "Female";
            }
            String token = FirebaseInstanceId.getInstance().getToken();
            Map<String, Object> map = new HashMap<>();
            map.put("chatRating", 0);
            map.put("dressRating", 0);
            map.put("likenessRating", 0);
            map.put("dateRating", 0);
            map.put("oRating", 0);
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setPhotoUri(Uri.parse("")).build();
            user.updateProfile(profileUpdates);
            toMap.put("uid", auth.getUid());
            toMap.put("token", token);
            toMap.put("tandc", true);
            toMap.put("firstname", fName2);
            toMap.put("lastname", lName2);
            toMap.put("firstime", false);
            toMap.put("height", longHeight);
            toMap.put("iSex", isex);
            toMap.put("overall", map);
            // Written on its own, outside the merged map, and not awaited.
            reference.child("protected").child(auth.getUid()).child("lastname").setValue(lName2);
            reference.child("users").child(user.getUid()).updateChildren(toMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    toMap.clear();
                    Toast.makeText(getApplicationContext(), "Sign Up Complete", Toast.LENGTH_SHORT).show();
                    getSex();
                }
            });
        }
    }

    /**
     * Fills the dialog with its layout and wires the dialog's own thanks button to dismiss it,
     * reassigning the thanks field from the activity's view to that button. The transparent window
     * background lets the layout's shape show through.
     */
    private void showdiag() {
        diagUpgrade.setContentView(R.layout.diag_thankyou);
        thanks = diagUpgrade.findViewById(R.id.thanks);
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diagUpgrade.dismiss();
            }
        });
        diagUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diagUpgrade.show();
    }

    /**
     * Opens the crop screen with guidelines and a fixed 9:16 aspect ratio; the result returns to
     * onActivityResult under CropImage's request code.
     */
    private void addPicture() {
        numberProgressBar.setVisibility(View.VISIBLE);
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(true).setAspectRatio(9, 16)
                .start(setprofile.this);
    }

    public void sendToMain() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Handles the crop result: loads the cropped image as a bitmap and runs face detection on it.
     * A picture with a face is uploaded, and its download URL is recorded in toMap and counted in
     * clickCount. A detection failure or a picture with no face shows a toast and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            final Uri resultUri = result.getUri();
            if (resultUri != null) {
                try {
                    // getBitmap reads the cropped image from its content URI; an IOException here
                    // skips detection and upload and only prints the trace.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bmp);
                    FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector();
                    // Only upload the picture when at least one face is detected in it
                    detector.detectInImage(image)
                            .addOnSuccessListener(
                                    new OnSuccessListener<List<FirebaseVisionFace>>() {
                                        @Override
                                        public void onSuccess(List<FirebaseVisionFace> faces) {
                                            if (faces.size() > 0) {
                                                Toast.makeText(getApplicationContext(), "This image has a face", Toast.LENGTH_LONG).show();
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                                bmp.recycle();
                                                FirebaseAuth auth = FirebaseAuth.getInstance();
                                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                                final StorageReference storageRef1 = storage.getReference();
                                                final StorageReference complete = storageRef1.child("Images").child("users").child(auth.getCurrentUser().getUid()).child("Image 1");
                                                // Uploads the cropped file at resultUri itself to a
                                                // fixed per-user path, so a later picture replaces
                                                // an earlier one.
                                                UploadTask task1 = complete.putFile(resultUri);
                                                task1.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                        // Disabling the button after a successful upload
                                                        // prevents a second pick; the icon switches to the
                                                        // completed image.
                                                        addPicture.setEnabled(false);
                                                        numberProgressBar.setVisibility(View.INVISIBLE);
                                                        complete.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(Uri downloadUri) {
                                                                String url = downloadUri.toString();
                                                                // clickCount and photo1URI change only once the URL
                                                                // arrives, so a submit made before then is refused
                                                                // for lack of a picture.
                                                                clickCount++;
                                                                toMap.put("photo1URI", url);
                                                                Log.d("uriii", url);
                                                            }
                                                        });
                                                        addPicture.setImageResource(R.drawable.uploadcomplete);
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception exception) {
                                                        Log.d("UploadFailure", exception.getMessage());
                                                    }
                                                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                                        // Percent of bytes sent: 512 of 2048 bytes gives 25.
                                                        // The 100.0 makes the division floating-point, and
                                                        // the cast then truncates, so 2047 of 2048 shows 99.
                                                        int currentProgress = (int) (taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
                                                        numberProgressBar.setProgress(currentProgress);
                                                    }
                                                });
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Failed: Make sure your whole face is visible", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Task failed with an exception
                                            Toast.makeText(getApplicationContext(), "Unable to process image, please make sure this is a picture that includes your whole face and is not a downloaded image", Toast.LENGTH_LONG).show();
                                        }
                                    })
                            .addOnCompleteListener(new OnCompleteListener<List<FirebaseVisionFace>>() {
                                // The detector is closed once its answer is in, not while it works.
                                @Override
                                public void onComplete(@NonNull Task<List<FirebaseVisionFace>> task) {
                                    try {
                                        detector.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the crop reports success but returns no URI.
                Toast.makeText(this, "Didn't work", Toast.LENGTH_LONG).show();
            }
        }
    }
}
