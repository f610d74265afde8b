// Stand-in for the Firebase Realtime Database client+server: an anonymous subclass names a generic type
// (such as Map<String, Object>) for DataSnapshot.getValue to convert to.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
