package com.galtato.feature;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the device's part (registered in robolectric.properties): MediaStore.Images.Media.getBitmap decodes the
 * picture the Uri names, as Android does. Robolectric's own shadow answers a blank 100x100 picture whatever it holds.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreHost {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            return bitmap;
        }
    }
}
