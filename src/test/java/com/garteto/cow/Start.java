/*
 * Boots the app with native graphics. It restarts TestBackend and prints its base URL, installs
 * the simulated padlock, tag key and e-key, grants every permission the package requests, and
 * builds LoginActivity through setup. The decor view is measured, laid out and drawn into a bitmap
 * at 1080 by 1920, which is saved as a PNG so the first screen can be inspected. There are no
 * assertions, so only an exception fails the run.
 */
package com.garteto.cow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garteto.cow.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import devices.SimulatedEKey;
import devices.SimulatedPadlock;
import devices.SimulatedTagKey;

/**
 * Starts the app as Android would, under Robolectric: the backend stand-in on loopback, the
 * simulated padlock, tag key and e-key within reach, the manifest's permissions granted, then the
 * launcher activity through CowApplication. Writes target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + TestBackend.restart().baseUrl());
        SimulatedPadlock.install("L05");
        SimulatedTagKey.install();
        SimulatedEKey.install();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.garteto.cow", PackageManager.GET_PERMISSIONS);
        // requestedPermissions comes from the package info fetched with GET_PERMISSIONS; granting
        // them all before the activity starts means no permission check on that screen is refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

        Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        // Exact specs of the bitmap's size below, so the whole window lands in the image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launched " + launcher.getClass().getSimpleName() + "; screen: " + png.getAbsolutePath());
    }
}
