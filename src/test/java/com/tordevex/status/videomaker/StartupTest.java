/*
 * Drives SplashActivity under Robolectric through each startup path. It covers the remote config
 * that ends up both in MyApplication's statics and in ApiHelper's preferences, and the storage
 * permission request with code 110 along with what a grant or a denial leads to. It also covers
 * the app_status values read from the app's own shared preferences file. The statics outlive a
 * single activity, so the @After hook clears them between tests. Two smaller checks cover the
 * gallery loader's cursor handling with deleteRecursive's byte count, and md5's output format;
 * findText walks a view tree to locate snackbar text.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tordevex.status.videomaker.Common.Activity.HomeActivity;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import helper.ApiHelper;

/**
 * The start: the splash's status check, remote config and permission gate leading to home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Both storage permissions, passed together to the shadow grant and to
     * onRequestPermissionsResult, matching the two-element result arrays the tests build.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * MyApplication.baseUrl and apiToken are static, so without this reset a value stored by one
     * test would satisfy or break the assertions of the next.
     */
    @After
    public void resetRemoteConfig() {
        MyApplication.baseUrl = null;
        MyApplication.apiToken = null;
    }

    /**
     * Writes the two keys the status check reads into the preferences file named after the
     * package; commit is synchronous, so the values are written before the next activity is built.
     */
    private void setStatus(String status, String url) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("app_status", status).putString("app_redirect_url", url).commit();
    }

    @Test
    public void splashStoresRemoteConfigAndOpensHomeAfterPermissionGrant() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks pending on the main looper, after which the remote config values are
        // expected to be set.
        ShadowLooper.idleMainLooper();

        assertEquals("http://127.0.0.1:18080/", MyApplication.baseUrl);
        // The kept token is the md5 of the configured secret rather than the secret itself, and
        // ApiHelper's stored copy must equal it.
        assertEquals(SplashActivity.md5("stand-in-secret"), MyApplication.apiToken);
        ApiHelper prefs = new ApiHelper(splash);
        assertEquals("http://127.0.0.1:18080/", prefs.getBaseUrl());
        assertEquals(MyApplication.apiToken, prefs.getSecretKey());

        assertEquals(110, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Clears activities already queued so that the null check below sees only what follows the
        // grant.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(110, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The home launch is delayed: after 1900 ms nothing has started, and 200 ms more (2100 ms
        // in all) brings it, which pins the delay between those two marks.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionShowsSnackbarWhoseOpenGoesToAppSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(110, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Advances the main looper three seconds so any delayed work after the denial has run
        // before the view tree is searched.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View root = splash.findViewById(R.id.root);
        // Searches from the top of the view hierarchy, since the message need not sit inside
        // R.id.root itself.
        assertTrue(findText(root.getRootView(), "Please Give Storage Permission.") != null);
        findText(root.getRootView(), "Open").performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The Open action leads to this app's details page in system settings, identified by a
        // package: URI, and the splash finishes.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void statusCheckOutcomes() {
        // redirect: a blocking dialog whose button opens the new app's link; no permission asked
        setStatus("redirect", "https://example.org/new-app");
        // With status redirect the blocking dialog is already up after setup, without idling the
        // looper, and no permission is requested.
        SplashActivity redirected = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(redirected).getLastRequestedPermission());
        // The update button starts an intent whose data is the redirect URL and finishes the
        // splash.
        dialog.findViewById(R.id.txtUpdate).performClick();
        assertEquals("https://example.org/new-app", shadowOf(redirected).getNextStartedActivity().getDataString());
        assertTrue(redirected.isFinishing());

        // failure: the app stays on the splash
        setStatus("failure", "");
        // For failure, even after three seconds of looper time, nothing is requested, started or
        // finished.
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(failed).getLastRequestedPermission());
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertFalse(failed.isFinishing());

        // continue: goes on as success does
        setStatus("continue", "");
        // Granting before setup lets continue reach home without any permission result being
        // delivered.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity continued = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(continued).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingSecretKeyStoresNothingAndShowsError() throws Throwable {
        // With no secret configured the base URL is still stored, but the token stays null and a
        // toast reports the error.
        TestSupport.withoutSecretKey(() -> {
            Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertEquals("http://127.0.0.1:18080/", MyApplication.baseUrl);
            assertNull(MyApplication.apiToken);
            assertEquals("Something went wrong please try again.!", ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * The media store, keeping each cursor it hands out.
     */
    public static class KeepingMediaStore extends TestSupport.FakeMediaStore {
        /**
         * Static so the test can reach the cursors of the provider instance Robolectric creates;
         * it is cleared before the load so only the queries made by loadGalleryImages are counted.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void galleryLoadClosesItsCursorAndDeleteCountsEachByteOnce() throws Exception {
        // Registers the keeping provider under the media store authority, so the app's resolver
        // queries reach it.
        Robolectric.buildContentProvider(KeepingMediaStore.class).create(MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/a.png");
        values.put(MediaStore.Images.Media.BUCKET_ID, "7");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        KeepingMediaStore.cursors.clear();
        MyApplication.getInstance().loadGalleryImages();
        assertEquals(1, MyApplication.getInstance().bucketImages.get("7").size());
        assertEquals(1, KeepingMediaStore.cursors.size());
        // Exactly one query was made, and its cursor is closed by the time loadGalleryImages
        // returns.
        assertTrue(KeepingMediaStore.cursors.get(0).isClosed());

        // a folder of two files: each file's bytes once, and the folder's own entry
        File dir = new File(MyApplication.appCacheDir, "old");
        dir.mkdirs();
        Files.write(new File(dir, "a").toPath(), new byte[300]);
        Files.write(new File(dir, "b").toPath(), new byte[500]);
        long before = MyApplication.deletedBytes;
        // The directory's own length is measured before deletion and added to the expected total:
        // 300 + 500 = 800 bytes of files plus that entry.
        long folder = dir.length();
        assertTrue(MyApplication.deleteRecursive(dir));
        assertEquals(800 + folder, MyApplication.deletedBytes - before);
    }

    @Test
    public void md5IsLowercaseHexOfThirtyTwoCharacters() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SplashActivity.md5("abc"));
        // digest of "" starts with byte 0xd4 and holds 0x0? bytes that need padding
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SplashActivity.md5(""));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string exactly,
     * or null; contentEquals compares against any CharSequence, such as a styled label.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Only ViewGroups have children to descend into; any other view ends its branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
