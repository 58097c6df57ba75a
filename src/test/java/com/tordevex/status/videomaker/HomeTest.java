/*
 * Checks HomeActivity's tiles and dialogs under Robolectric, with retrofit2 instrumented so
 * TestSupport can make its calls answer on the main thread. Going offline means setting the shadow
 * ConnectivityManager's active network to null; putting the saved NetworkInfo back brings the
 * network back. The Video Master tile needs both a network and the secret key, and on success
 * stores MyApplication.apiToken before opening CategoryActivity. Back from home leads through a
 * confirm dialog to ExitActivity, whose later System.exit is caught by a temporary
 * SecurityManager.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.tordevex.status.videomaker.Common.Activity.ExitActivity;
import com.tordevex.status.videomaker.Common.Activity.HomeActivity;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's tiles, its offline dialog and the way out through the exit screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class HomeTest {

    @Before
    public void answersOnMainThread() throws ClassNotFoundException {
        // Runs before every test so each Retrofit answer arrives while the main looper runs, which
        // the idleMainLooper calls below depend on.
        TestSupport.retrofitOnMainThread();
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work that the screen posted during setup before any tile is tapped.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void rateShareAndAdTilesSendTheirIntents() {
        HomeActivity home = startHome();

        home.findViewById(R.id.layoutRate).performClick();
        // Rate opens the store details page for this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.layoutShare).performClick();
        // Share wraps an ACTION_SEND in a chooser, and the shared text holds the same details
        // link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));

        home.findViewById(R.id.layoutAd).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // With no active network the ad tile starts nothing.
        shadowOf(connectivity(home)).setActiveNetworkInfo(null);
        home.findViewById(R.id.layoutAd).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void videoMasterOfflineShowsInternetDialogAndOnlineOpensCategories() {
        HomeActivity home = startHome();
        // Saved so the test can go back online later.
        NetworkInfo online = connectivity(home).getActiveNetworkInfo();
        shadowOf(connectivity(home)).setActiveNetworkInfo(null);
        home.findViewById(R.id.layoutVideoMaster).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.txtSettings).performClick();
        // The dialog's Settings button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // still offline: retry keeps the dialog
        dialog.findViewById(R.id.txtRetry).performClick();
        assertTrue(dialog.isShowing());

        shadowOf(connectivity(home)).setActiveNetworkInfo(online);
        // Once online, retry closes the dialog; the categories screen starts after the looper
        // runs.
        dialog.findViewById(R.id.txtRetry).performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The token is SplashActivity.md5 applied to the key the test setup provides.
        assertEquals(SplashActivity.md5("stand-in-secret"), MyApplication.apiToken);
    }

    @Test
    public void videoMasterWithoutSecretKeyShowsTheErrorToast() throws Throwable {
        // withoutSecretKey runs the block with no key available, so no token is made, a toast
        // shows and nothing starts.
        TestSupport.withoutSecretKey(() -> {
            HomeActivity home = startHome();
            // Clears anything queued during startup so the null check below sees only the tile's
            // effect.
            shadowOf(home).clearNextStartedActivities();
            home.findViewById(R.id.layoutVideoMaster).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(MyApplication.apiToken);
            assertEquals("Something went wrong please try again.!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        });
    }

    @Test
    public void backAsksToExitAndExitScreenClosesTheAppAfterTwoSeconds() {
        HomeActivity home = startHome();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit dialog can't be closed by back or an outside tap; No dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.bt_no).performClick();
        assertFalse(dialog.isShowing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class, exit).setup();
        ExitActivity exitActivity = controller.get();
        assertEquals("You are leaving MV Master", ((TextView) exitActivity.findViewById(R.id.txtAppName)).getText().toString());
        // Back on the exit screen does nothing; it stays open.
        exitActivity.onBackPressed();
        assertFalse(exitActivity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows every other operation, including restoring the old manager, while
        // checkExit turns System.exit into a SecurityException carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exitCall = null;
        try {
            // The exit comes from work about two seconds after the screen opens; running the
            // looper that far makes it throw here instead of stopping the test JVM.
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        } catch (SecurityException e) {
            exitCall = e.getMessage();
        } finally {
            // Restored in finally so a failure can't leave the exit trap in place for later tests.
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exitCall);
        assertTrue(exitActivity.isFinishing());
    }
}
