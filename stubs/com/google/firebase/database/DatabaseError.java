// Stand-in for the Firebase Realtime Database client+server: an error handed to listeners. This server has no
// security rules and never cancels a listener; GeoFire makes errors from its own exceptions.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
