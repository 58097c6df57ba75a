/*
 * Drives the share screen and the creations list under Robolectric, using small files written by
 * video() into the app cache or the video output folder. Each test starts an activity with an
 * intent carrying a file path, clicks its views, and then checks the intents it fired, the toasts
 * it showed and the files left on disk. Before each test, the FileProvider's static root cache is
 * emptied by reflection so that roots resolve against the current test's folders. The private
 * player field of ShareVideoActivity is read by reflection to check its release. tap() builds raw
 * touch events so that the list's own click and long-press handling runs.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.streamName;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.tordevex.status.videomaker.Common.Activity.CreationActivity;
import com.tordevex.status.videomaker.Common.Activity.HomeActivity;
import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import helper.ShareExtras;

/**
 * The share screen after a render, and the creations list that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCreationTest {

    /**
     * Creates the folder if needed and writes eight fixed header bytes to the file. It then stamps
     * the given modification time, which is the key the creations list sorts on; for example,
     * passing i * 100000 makes v5.mp4 the newest.
     */
    private static File video(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static map, which outlives the per-test folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible; get(null) works because the map is
        // static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void shareScreenSendsTheVideoToAppsMovesItOnMoreAndGoesHome() throws IOException {
        // as on a device, DCIM lies in the external storage root that the FileProvider serves
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The render is placed in the cache dir because the more button is expected to move it out
        // of there, which the later exists() check confirms.
        File rendered = video(MyApplication.appCacheDir, "render.mp4", 1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra(ShareExtras.VIDEO_PATH, rendered.getAbsolutePath());
        ActivityController<ShareVideoActivity> controller = Robolectric.buildActivity(ShareVideoActivity.class, start).setup();
        ShareVideoActivity share = controller.get();
        // Without the creation extra, the rate dialog opens during setup; bt_later dismisses it so
        // later clicks reach the screen.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.bt_later).performClick();

        share.findViewById(R.id.iv_whatsapp).performClick();
        // getNextStartedActivity pops the recorded intent, so each assertion reads the intent
        // fired by the click just before it.
        Intent whatsapp = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The read-grant flag lets the receiving app open the shared content URI; it is tested by
        // mask because other flags may also be set.
        assertTrue((whatsapp.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Only the file name of the shared stream is compared, since the URI itself depends on the
        // FileProvider roots.
        assertEquals("render.mp4", streamName(whatsapp));

        // a missing app gives its toast
        shadowOf(share.getApplication()).checkActivities(true);
        share.findViewById(R.id.iv_facebook).performClick();
        assertEquals("Facebook Not installed..", ShadowToast.getTextOfLatestToast());
        shadowOf(share.getApplication()).checkActivities(false);

        share.findViewById(R.id.iv_more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The saved name is read from the intent wrapped inside the chooser, because the moved
        // copy in videoOutputDir may not keep the name render.mp4.
        String saved = streamName(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        assertFalse(rendered.exists());
        assertTrue(new File(MyApplication.getInstance().videoOutputDir, saved).exists());

        // back from the chooser, shares still send the saved copy
        controller.pause().resume();
        share.findViewById(R.id.iv_instagram).performClick();
        // The resumed screen must share the saved copy, since the original render no longer
        // exists.
        assertEquals(saved, streamName(shadowOf(share).getNextStartedActivity()));

        share.findViewById(R.id.cv_next).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // The next button both opens HomeActivity and finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void rateDialogOnlyUntilRatedAndBackFromCreationReturns() throws IOException {
        File rendered = video(MyApplication.appCacheDir, "rate.mp4", 1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra(ShareExtras.VIDEO_PATH, rendered.getAbsolutePath());
        ShareVideoActivity first = Robolectric.buildActivity(ShareVideoActivity.class, start).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_rate).performClick();
        // The rate button opens the store page built from this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + first.getPackageName(),
                shadowOf(first).getNextStartedActivity().getDataString());
        first.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The dialog record is reset so that the null check below sees only a dialog shown by the
        // second activity.
        ShadowDialog.reset();
        ShareVideoActivity fromCreation = Robolectric.buildActivity(ShareVideoActivity.class,
                new Intent(start).putExtra("creation", true)).setup().get();
        // When opened from the creations list with creation=true, no rate dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        fromCreation.onBackPressed();
        assertTrue(fromCreation.isFinishing());
        // In this mode, back only finishes the screen and starts no HomeActivity.
        assertNull(shadowOf(fromCreation).getNextStartedActivity());
    }

    @Test
    public void leavingTheShareScreenReleasesItsPlayer() throws Exception {
        File rendered = video(MyApplication.appCacheDir, "leave.mp4", 1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra(ShareExtras.VIDEO_PATH, rendered.getAbsolutePath()).putExtra("creation", true);
        ActivityController<ShareVideoActivity> controller = Robolectric.buildActivity(ShareVideoActivity.class, start).setup();
        Field field = ShareVideoActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(controller.get());
        // The counter is a one-element array because the anonymous listener can only capture
        // effectively final locals.
        int[] events = {0};
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                events[0]++;
            }
        });
        // Runs the full teardown so the activity's release of the player happens.
        controller.pause().stop().destroy();

        // a released player keeps no listeners and plays no more
        events[0] = 0;
        // Events raised during teardown were cleared just above, so any count from here on would
        // come from a player still in use; 20 s of main-looper time gives it room to fire.
        player.setPlayWhenReady(true);
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, events[0]);
    }

    @Test
    public void creationsListNewestFirstWithAdRowsOpensShareAndDeletesSelection() throws IOException {
        File dir = MyApplication.getInstance().videoOutputDir;
        for (int i = 1; i <= 5; i++) {
            // Modification times are 100000 for v1 up to 500000 for v5, so newest-first order is
            // v5 down to v1.
            video(dir, "v" + i + ".mp4", i * 100000L);
        }
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        RecyclerView list = creations.findViewById(R.id.recyclerView);

        // five videos, newest first, with an ad row before the fifth
        String[] expected = {"v5.mp4", "v4.mp4", "v3.mp4", "v2.mp4", null, "v1.mp4"};
        // Six entries: five videos plus one ad row whose path is null and whose isAd() is true.
        assertEquals(expected.length, CreationActivity.videoItems.size());
        for (int i = 0; i < expected.length; i++) {
            String path = CreationActivity.videoItems.get(i).getPath();
            assertEquals(expected[i], path == null ? null : new File(path).getName());
            assertEquals(expected[i] == null, CreationActivity.videoItems.get(i).isAd());
        }

        tap(list, 0, false);
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(dir, "v5.mp4").getAbsolutePath(), open.getStringExtra(ShareExtras.VIDEO_PATH));
        // A short tap on row 0 (v5) opens the share screen in creation mode.
        assertTrue(open.getBooleanExtra("creation", false));

        // nothing selected: delete asks for a selection; long-press selects, a tap adds
        creations.findViewById(R.id.btndelete).performClick();
        assertEquals("Please Select Video", ShadowToast.getTextOfLatestToast());
        // Row 1 is v4 and row 2 is v3; the long press starts selection and the short tap adds the
        // second file.
        tap(list, 1, true);
        tap(list, 2, false);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.btndelete).getVisibility());
        creations.findViewById(R.id.btndelete).performClick();
        // Lets the posted reload run before files and button visibility are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "v4.mp4").exists());
        assertFalse(new File(dir, "v3.mp4").exists());
        assertTrue(new File(dir, "v5.mp4").exists());
        assertEquals(View.GONE, creations.findViewById(R.id.btndelete).getVisibility());

        // after the reload a tap fires once: selection mode toggles on and stays on
        tap(list, 0, true);
        tap(list, 1, false);
        // Cancel leaves selection mode and hides the delete button again.
        creations.findViewById(R.id.btncancel).performClick();
        assertEquals(View.GONE, creations.findViewById(R.id.btndelete).getVisibility());
    }

    private static void tap(RecyclerView list, int position, boolean longPress) {
        // the rows are where the window's own layout puts them; a layout pass during the
        // gesture (a thumbnail arriving) keeps them there
        ShadowLooper.idleMainLooper();
        View child = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row, in the RecyclerView's own coordinates, which is what
        // dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the clock one second passes the long-press timeout, so the long press
            // fires before ACTION_UP arrives.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        // The up event comes 50 ms after the down for a tap, short of the long-press timeout, or
        // 1000 ms after it for a long press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + (longPress ? 1000 : 50), android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-click work that the touch handling posted.
        ShadowLooper.idleMainLooper();
    }
}
