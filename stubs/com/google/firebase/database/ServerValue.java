// Stand-in for the Firebase Realtime Database client+server: placeholders the server fills in when it stores
// a write (TIMESTAMP becomes the time of the write in epoch milliseconds, a Long).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
