/*
 * Lets a signed-in user take a verification photo with the camera app and files it for review. A
 * button click launches image capture, and onActivityResult takes the returned bitmap and calls
 * submit. submit JPEG-encodes the bitmap, uploads it to one fixed per-user storage object, and
 * writes its download URL under both the user's record and a verification record. At the same
 * time, submit copies photo1URI and lastname from the user's record, and email from the protected
 * record, into that verification record. The number progress bar steps through 25, 50, 75 and 100
 * along this chain.
 */
package com.galtato.feature;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

public class VerifyActivity extends AppCompatActivity {
    ImageButton verifyUpload;
    /**
     * Built once in onCreate as Images/users/<uid>/Verify, so every upload from this screen
     * replaces the object at that one path.
     */
    StorageReference mstorageRef;

    static final int REQUEST_VIDEO_CAPTURE = 2;
    static final int EXTNERAL_STORAGE_REQUEST = 123;
    private static final int CAMERA_REQ = 1;
    NumberProgressBar numberProgressBar;
    FirebaseAuth auth;
    DatabaseReference db;
    /**
     * Set by onActivityResult just before submit runs; submit requires it to be non-null.
     */
    Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested, in one request, only when camera permission is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VIDEO_CAPTURE);
        }
        verifyUpload = findViewById(R.id.verifyupload);
        numberProgressBar = findViewById(R.id.number_progress_bar);
        auth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance().getReference();
        // getCurrentUser() must be non-null here, so the activity expects a user who is already
        // signed in.
        mstorageRef = FirebaseStorage.getInstance().getReference().child("Images").child("users").child(auth.getCurrentUser().getUid()).child("Verify");
        verifyUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera app's result comes back to onActivityResult under CAMERA_REQ.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, CAMERA_REQ);
                // The bar is shown as soon as the camera is launched, before any photo exists.
                numberProgressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    public void submit() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 100 keeps full JPEG quality; the bytes stay in memory and go up with putBytes
        // rather than from a file.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        numberProgressBar.setProgress(50);
        byte[] data = baos.toByteArray();
        UploadTask uploadTask = mstorageRef.putBytes(data);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                numberProgressBar.setProgress(75);
                mstorageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        String url = downloadUri.toString();
                        // The same URL goes to two places: users/<uid>/verify and
                        // verification/<uid>/imageURl.
                        db.child("users").child(auth.getUid()).child("verify").setValue(url);
                        db.child("verification").child(auth.getUid()).child("imageURl").setValue(url);

                    }
                });
                // These steps run as soon as the upload succeeds and do not wait for the download
                // URL; its two writes arrive later from their own callback, after finish has been
                // called.
                numberProgressBar.setProgress(100);
                Toast.makeText(VerifyActivity.this, "uploaded", Toast.LENGTH_SHORT).show();
                finish();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        Toast.makeText(VerifyActivity.this, "failed", Toast.LENGTH_LONG).show();
                    }
                });
        // Started right after the upload begins and independent of its outcome, so these fields
        // are copied even when the upload fails. getValue().toString() requires both children to
        // exist.
        db.child("users").child(auth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                db.child("verification").child(auth.getUid()).child("photo1URI").setValue(dataSnapshot.child("photo1URI").getValue().toString());
                db.child("verification").child(auth.getUid()).child("lastname").setValue(dataSnapshot.child("lastname").getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // email is read from the protected node rather than from users.
        db.child("protected").child(auth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                db.child("verification").child(auth.getUid()).child("email").setValue(dataSnapshot.child("email").getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture under CAMERA_REQ proceeds. Without an output URI, the camera
        // app puts a small bitmap in the "data" extra, and that bitmap is what gets uploaded.
        if (requestCode == CAMERA_REQ && resultCode == RESULT_OK) {
            photo = (Bitmap) data.getExtras().get("data");
            numberProgressBar.setProgress(25);
            submit();
        }

    }
}
