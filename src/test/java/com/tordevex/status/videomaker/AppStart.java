/*
 * Runs the app from its launcher intent to the screen the splash hands off to, saving a 720x1280
 * PNG of each screen under target/screens. start wires Retrofit onto the main thread and starts
 * the backend before any activity exists. launch builds each activity from the class named in an
 * intent, and save lays out and draws its decor view. The permission grant has to fall between the
 * first looper idle and the three-second idle, so the activity gets the grant result before those
 * delayed tasks run.
 */
package com.tordevex.status.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start command (see README): launches the manifest's launcher activity as Android
 * would, grants storage when asked, lets the splash's timers run and saves a PNG of each screen
 * it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "retrofit2")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come before any activity is built, so Retrofit callbacks land on the main looper
        // that the idle calls below drain.
        TestSupport.retrofitOnMainThread();
        backend.BackendServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        // The intent the launcher would send; its component holds the activity class that launch
        // loads.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        save(activity, "splash");
        // Runs tasks posted during startup, so any permission request has been recorded before the
        // check below.
        ShadowLooper.idleMainLooper();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            // Sized to the request so each permission lines up with its own result index by index.
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        }
        // Moves the looper clock three seconds on, running delayed tasks that fall due in that
        // window, such as a timed move to the next screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        save(launch(next), "home");
        backend.BackendServer.stop();
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Showing " + type.getSimpleName());
        return activity;
    }

    private void save(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // EXACTLY specs plus layout give the root a fixed 720x1280 size; unmeasured views would
        // have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name + ".png");
    }
}
