// Stand-in for the Firebase Realtime Database client+server: the one database of this process, held in memory.
// To clear it (tests, runs): FirebaseDatabase.getInstance().getReference().setValue(null), which also drops
// all listeners and undelivered events.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
