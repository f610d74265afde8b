/*
 * Checks the photo verification flow of VerifyActivity. setUp signs up an account with a first
 * photo and a last name, starts the screen, taps the upload button and keeps the camera intent it
 * started for a result. One test returns a thumbnail and follows it into storage, the user's
 * verify URL and a verification record that copies profile fields. The other cancels the camera
 * and checks that nothing was written and the screen stays open.
 */
package com.galtato.feature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {
    private String me;
    private VerifyActivity a;
    private Intent camera;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Map<String, Object> fields = new HashMap<>();
        fields.put("photo1URI", "file:/p1.png");
        fields.put("lastname", "Smith");
        me = AppHost.signUp("me@x.com", "Male", 30, fields);
        a = AppHost.start(VerifyActivity.class, null);
        a.findViewById(R.id.verifyupload).performClick();
        // The intent is kept because receiveResult pairs the returned result with this exact
        // request.
        camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void cameraThumbnailIsUploadedAndRecorded() throws Exception {
        Bitmap thumb = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(0xff336699);
        // The thumbnail travels in the "data" extra, the key under which an image capture result
        // carries its small bitmap.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        AppHost.idle();
        String url = (String) AppHost.read("users/" + me + "/verify");
        // The download URL's path names a local file ending in the URL-encoded storage path;
        // reading and decoding those bytes to a width of 16 proves the JPEG uploaded is the
        // thumbnail that was given.
        String path = Uri.parse(url).getPath();
        assertTrue(path.endsWith(URLEncoder.encode("Images/users/" + me + "/Verify", "UTF-8")));
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        assertEquals(16, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        Map<?, ?> v = (Map<?, ?>) AppHost.read("verification/" + me);
        assertEquals(url, v.get("imageURl"));
        assertEquals("file:/p1.png", v.get("photo1URI"));
        assertEquals("Smith", v.get("lastname"));
        assertEquals("me@x.com", v.get("email"));
        assertEquals("uploaded", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelledCameraUploadsNothing() {
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(AppHost.read("users/" + me + "/verify"));
        // The whole verification node is checked, not just this user's entry, so a cancel creates
        // no record at all.
        assertNull(AppHost.read("verification"));
        assertFalse(a.isFinishing());
    }
}
