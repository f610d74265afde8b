package com.galtato.feature.Service;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class DeletionManager extends AppCompatActivity {

    private FirebaseAuth auth;
    private String UID;
    String chatID = "";



    public DeletionManager() {
        auth = FirebaseAuth.getInstance();
        Log.d("DELETION ", auth.getUid());

    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID=UID;
    }
    public void deleteAccount (){

        DatabaseReference db= FirebaseDatabase.getInstance().getReference();
        db.child("deletion").child(auth.getUid()).setValue(true);

        FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("connections").child("matches").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot matchesDB : dataSnapshot.getChildren()){
                    Log.d("DELETION", matchesDB.getValue().toString());

                    db.child("users").child(matchesDB.getKey()).child("connections").child("matches").child(auth.getUid()).removeValue();
                    if (matchesDB.child("ChatId").exists()) {
                        db.child("deletion").child("chats").child(matchesDB.child("ChatId").getValue().toString()).setValue(true);
                    }

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    private void removeMatchData(String id){
        try {

            DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("connections").child("matches");
            DatabaseReference db2 = FirebaseDatabase.getInstance().getReference().child("users").child(id).child("connections").child("matches");
            DatabaseReference chatdb = FirebaseDatabase.getInstance().getReference().child("chat");


            db.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    Log.d("tag22", String.valueOf(dataSnapshot.hasChild("ChatId")));

                    if (dataSnapshot.exists()) {

                        Log.d("CHAT", id);

                        if (dataSnapshot.child(id).child("ChatId").exists()) {
                            chatID = dataSnapshot.child(id).child("ChatId").getValue().toString();
                        } else {
                            Log.d("CHAT", "No Chat ID FOUND");
                        }

                        FirebaseDatabase.getInstance().getReference().child("chat").child(chatID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    if (dataSnapshot.child("flag").exists()) {

                                    } else {
                                        chatdb.child(chatID).removeValue();
                                        db.child(id).removeValue();
                                        db2.child(auth.getUid()).removeValue();

                                    }
                                } else {
                                    Log.d("CHAT", "error");
                                    db.child(id).removeValue();
                                    db2.child(auth.getUid()).removeValue();

                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }

                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }catch (NullPointerException e){
            Log.d("Exception", "No chat available");
        }



    }


        private void removeDateData(String dateId){


           Log.d("DELETION", "Parsed data " + dateId);

            FirebaseDatabase.getInstance().getReference().child("dates").child(dateId).removeValue();

    }



}
