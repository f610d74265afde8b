/*
 * Checks the Alarm receiver against the database: two users are placed in the GeoFire index, the
 * alarm fires for date d1 between them, and the test reads whether dates/d1/date/hasMet was
 * written. Positions are chosen around the alarm's own point so that one user far away leaves
 * hasMet unset.
 */
package com.galtato.feature;

import static org.junit.Assert.*;

import android.content.Intent;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    String me, them;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        them = AppHost.signUp("bob@x.com", "Male", 30, null);
        me = AppHost.signUp("ann@x.com", "Female", 28, null);
        AppHost.write("dates/d1/date/title", "Lunch");
    }

    /** Indexes the user under their own sex, as the matches screen does. */
    private void at(String uid, String sex, double lat, double lng) {
        // Each location write is followed by idle so the index entry has landed before the alarm
        // reads it.
        new GeoFire(AppHost.root().child("GeoFire/" + sex)).setLocation(uid, new GeoLocation(lat, lng), (k, e) -> { });
        AppHost.idle();
    }

    /** The alarm as dateArrange sets it, fired by the host. */
    private Object ring() {
        // sexPref and mySex name the same GeoFire branches that at() writes each uid under.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Alarm.class).putExtra("latitude", 51.5)
                .putExtra("longitude", -0.12).putExtra("matchUID", them).putExtra("myUID", me)
                .putExtra("dateUID", "d1").putExtra("sexPref", "Male").putExtra("mySex", "Female");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        AppHost.idle();
        return AppHost.read("dates/d1/date/hasMet");
    }

    @Test
    public void marksMetOnlyWhenBothWithinOneKm() {
        at(me, "Female", 51.505, -0.12);
        at(them, "Male", 51.52, -0.12);
        // Ann is about 0.56 km from the alarm point (0.005° of latitude) but Bob about 2.2 km
        // (0.02°), so nothing is written.
        assertNull(ring());
        at(them, "Male", 51.499, -0.121);
        // Now Bob is about 0.13 km from the point and about 0.67 km from Ann, so hasMet becomes
        // true.
        assertEquals(true, ring());
    }
}
