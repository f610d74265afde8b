/*
 * Gives each test the same starting point and the means to drive the app. reset empties the
 * database, accounts and preferences and answers the billing bind, the distance requests and the
 * location permissions inside the test process. signUp, signIn, start and follow then drive the
 * app, while idle pumps the main looper so asynchronous Firebase callbacks and background results
 * arrive before assertions. The distance server lives in a static field, is started once per
 * process and reused by later resets; its base URL reaches GeoTask through the maps.api.base
 * system property.
 */
package com.galtato.feature;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.DistanceMatrixServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

/** Plays the host's part for runs and tests: billing service, distance server, device location; shared set-up. */
public final class AppHost {
    /**
     * Started lazily on the first reset and kept for the life of the JVM, so repeated resets do
     * not open another server.
     */
    private static DistanceMatrixServer distanceServer;

    private AppHost() {
    }

    /** Clears the database, the accounts and the preferences, and binds the host's services. */
    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Accounts are cleared before the data so no signed-in user is carried over from a
        // previous test.
        FirebaseAuth.reset();
        // Writing null at the root deletes all data.
        root().setValue(null);
        // commit rather than apply makes the clear synchronous.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        idle();
        // The Play Store billing bind intent is resolved to this component and answered with an
        // in-process billing service object, so screens that bind billing get a binder back.
        ComponentName ps = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(ps);
        shadowOf(app.getPackageManager()).addIntentFilterForService(ps, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ps, new PlayStoreBillingStandIn());
        if (distanceServer == null) {
            distanceServer = new DistanceMatrixServer().start();
        }
        // GeoTask reads this property on each fetch and sends the URL's path and query to this
        // server instead of the URL's own host.
        System.setProperty("maps.api.base", distanceServer.getBaseUrl());
        // Granted up front so permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** The device's position, as its GPS last reported it. */
    public static void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // Enables GPS and sets a last known fix stamped with the current time, so code asking the
        // GPS provider gets this point.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main thread until work from background threads (Glide, uploads, fetches) has arrived. */
    public static void idle() {
        // Twenty rounds of idling with 15 ms pauses, about 300 ms in all, give background threads
        // time to post back; the final idle runs whatever the last pause delivered. Work taking
        // longer than that is missed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The value stored at a path ("users/uid/age"), read as the app reads it. */
    public static Object read(String path) {
        // A one-element array, since the anonymous listener can only write into the contents of a
        // final variable.
        final Object[] value = new Object[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs during idle; if the read has not arrived by then or is cancelled, null
        // is returned, the same as for a missing path.
        idle();
        return value[0];
    }

    /** Writes a value and waits for it to land. */
    public static void write(String path, Object value) {
        root().child(path).setValue(value);
        idle();
    }

    /** A signed-in, verified email account with the record Login writes on sign-up plus the given fields. */
    public static String signUp(String email, String sex, int age, Map<String, Object> fields) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing out first leaves the created account as the current user afterwards.
        auth.signOut();
        // Every test account uses the same password, which signIn relies on.
        Task<?> created = auth.createUserWithEmailAndPassword(email, "secret1");
        idle();
        // A failed creation, such as a duplicate email, stops the test here instead of writing
        // data under a missing uid.
        if (!created.isSuccessful()) {
            throw new IllegalStateException(created.getException());
        }
        auth.getCurrentUser().sendEmailVerification();
        idle();
        String uid = auth.getUid();
        DatabaseReference user = root().child("users").child(uid);
        // The same default values as Login.firstRecord plus age, written field by field; caller
        // fields are merged afterwards and can override them.
        user.child("sex").setValue(sex);
        user.child("age").setValue(age);
        user.child("likesLeft").setValue(50);
        user.child("upgraded").setValue(false);
        user.child("verified").setValue(false);
        user.child("firstime").setValue(true);
        if (fields != null) {
            user.updateChildren(fields);
        }
        root().child("protected").child(uid).child("email").setValue(email);
        idle();
        return uid;
    }

    public static void signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        // The result is not checked; an unknown email leaves nobody signed in, since signOut ran
        // first.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the given one started last, started in turn (as Android would). */
    public static Activity follow(Activity from) throws Exception {
        // Takes the next started intent off the shadow's queue; returns null when nothing was
        // started or the intent names no component.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
