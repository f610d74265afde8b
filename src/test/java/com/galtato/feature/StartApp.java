/*
 * Runs the app from its launcher entry and records what ends up on screen. start resets AppHost,
 * sets a device location and resolves the launcher activity through the package manager. It starts
 * that activity through AppHost, advances the looper past the splash timer and follows any
 * activity the splash started. printTexts then walks the window's view tree depth-first, and the
 * same decor view is drawn into a bitmap that is written out as a PNG.
 */
package com.galtato.feature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start (README): plays the host's part, launches the manifest's launcher activity, lets the splash
 * timer run, prints the screen now showing with its texts and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = AppHost.reset();
        AppHost.locate(51.5072, -0.1276);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Only the first resolved launcher is used; an empty result list would throw here.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity screen = AppHost.start(launcher, main.setClassName(app, launcher.getName()));
        // 2100 ms gives the two-second splash timer a margin so it has fired before follow is
        // asked for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // follow returns null when nothing new was started, in which case the launcher activity
        // itself is the screen reported.
        Activity next = AppHost.follow(screen);
        if (next != null) {
            screen = next;
        }
        System.out.println("Screen now showing: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree, so only text that could
        // be seen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text takes priority over hint, and an EditText hint gets an empty-field marker; an
            // empty EditText with hint Email prints "EditText: Email (empty field)", and a view
            // with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? text.getHint() + (view instanceof EditText ? " (empty field)" : "") : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
