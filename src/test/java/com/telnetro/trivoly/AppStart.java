/*
 * Runs app start-up in Robolectric against a stub account server, a stub band and a started
 * ConnectionService, and records the first real screen reached. The stubs and service start before
 * the launcher is created, since its onCreate may already decide where to go. The launcher is only
 * created at first; if it stays, it is taken through the rest of its lifecycle, and if it finishes
 * after starting another activity, that one is built from the started Intent. Its visible texts
 * are then printed by a recursive walk, and its window is drawn into a PNG.
 */
package com.telnetro.trivoly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnetro.trivoly.stubs.AccountServer;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app's launcher activity in Robolectric, with the account
 * server and a band (in range, not paired) standing in, follows the screen it opens, prints that
 * screen's visible texts and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start();
        new Band();
        Phone.startConnectionService();
        // As on a phone, an activity that finishes in onCreate is not started or resumed.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        Activity activity = launcher.get();
        // Read before branching: the Intent the launcher started during onCreate, or null if it
        // started none.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!activity.isFinishing()) {
            // If the launcher finished without starting anything, neither branch runs and the
            // finishing launcher itself is printed and drawn.
            launcher.start().postCreate(null).resume().visible();
        } else if (next != null) {
            // setup() runs create, start, postCreate, resume and visible; passing next hands the
            // new activity the launcher's extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // A view that has not been laid out reports 0 width or height, which createBitmap rejects,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when target already exists; that result does not matter here.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // Returning here also skips the whole subtree, since a hidden parent hides its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
