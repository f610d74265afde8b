// Stand-in for the Firebase Realtime Database client+server: thrown for data or paths the database refuses.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
