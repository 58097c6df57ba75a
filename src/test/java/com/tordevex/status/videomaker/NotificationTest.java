/*
 * Tests push handling under Robolectric by turning key/value pairs into a messaging-event intent
 * and starting the service that the manifest resolves for it. Each delivery waits until that
 * service calls stopSelf with the delivery's start id, and only then inspects the single
 * notification it posted. Its layouts are inflated from the RemoteViews, and its tap target is
 * read from the saved PendingIntent. A local BackendServer started in setUp serves the icons.
 * Exceptions thrown on any thread are gathered and fail the test in tearDown. The OneSignal test
 * calls the open handler directly.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.tordevex.status.videomaker.Common.Activity.SplashActivity;
import com.onesignal.OSNotificationOpenedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import notification.OneSignalConfig;
import utils.AppUtils;

/**
 * Push messages: each data message type delivered to the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT, read back from the NotificationManager; and OneSignal's
 * open handler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    /**
     * Served by the BackendServer started in setUp; the tests expect the decoded icon to be 48
     * pixels wide.
     */
    private static final String ICON = "http://127.0.0.1:18080/files/icons/music.png";
    private static final String URL = "https://play.google.com/store/apps/details?id=some.app";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Filled by the default handler from any thread, including the service's worker; tearDown
     * fails the test if it holds anything, even when every assertion passed.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    /**
     * Built lazily on the first delivery and then reused, so a test's later messages reach the
     * same service instance, as the failed-download test needs.
     */
    private ServiceController<? extends Service> controller;
    /**
     * Raised once per delivery so deliver can tell that this particular message, not an earlier
     * one, reached stopSelf.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The port must match the one in ICON and in the missing-icon address.
        BackendServer.start(18080);
        // Granted before any message arrives; the App Promotion tests read the saved icon back
        // from the notification folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an exception on the service's message thread would crash the app
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // The previous handler is restored before the assertion, so a failing test does not leave
        // the collecting handler installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(new ArrayList<>(), crashes);
    }

    /** Delivers a data message as the push service does, to the same service instance each time. */
    private void deliver(String... data) throws Exception {
        // setPackage limits resolution to this app's own manifest entry.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Arguments are read in pairs, so ("type", "Text", "title", "x") gives two extras; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) event.putExtra(data[i], data[i + 1]);
        if (controller == null) {
            // The service class comes from the manifest, so the test follows whichever service is
            // registered for the action.
            String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create();
        }
        // Each command gets a fresh start id, passed with flags 0.
        int id = ++startId;
        controller.withIntent(event).startCommand(0, id);
        // The service finishes asynchronously, so this polls up to 300 times at 50 ms, about 15
        // seconds, for stopSelf with this id; the next line fails if it never came.
        for (int i = 0; i < 300 && shadowOf(controller.get()).getStopSelfId() != id; i++) Thread.sleep(50);
        assertEquals(id, shadowOf(controller.get()).getStopSelfId());
    }

    private Notification posted() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification is required; tests that deliver twice cancel the first in
        // between.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private View shown(RemoteViews views) {
        // Inflating into a throwaway parent gives real views whose text and images can be read.
        return views.apply(app, new FrameLayout(app));
    }

    private static Bitmap image(View view, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        // A missing drawable yields null, which the failed-download test uses to show that no
        // image was set.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Intent opens(Notification notification) {
        // The saved intent is the one wrapped in the PendingIntent that a tap would fire.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void textMessageShowsTitleAndTextAndOpensTheApp() throws Exception {
        deliver("type", "Text", "title", "New templates", "text", "Ten love templates added");

        Notification notification = posted();
        View view = shown(notification.contentView);
        assertEquals("New templates", text(view, R.id.tv_title2));
        assertEquals("Ten love templates added", text(view, R.id.tv_sub2));
        assertEquals(View.GONE, view.findViewById(R.id.imageView2).getVisibility());
        assertEquals(SplashActivity.class.getName(), opens(notification).getComponent().getClassName());
        // The channel id is the app name string, and the channel is created with low importance.
        assertEquals(app.getString(R.string.app_name), notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    @Test
    public void appPromotionSavesTheDownloadedIconShowsItAndOpensTheUrl() throws Exception {
        deliver("type", "App Promotion", "title", "Try this", "text", "A photo app", "icon", ICON, "url", URL);

        Bitmap saved = BitmapFactory.decodeFile(new File(AppUtils.getNotificationFolder(app), "notification.png").getPath());
        assertNotNull(saved);
        assertEquals(48, saved.getWidth());
        Notification notification = posted();
        View view = shown(notification.contentView);
        assertEquals("Try this", text(view, R.id.tv_title2));
        assertEquals("A photo app", text(view, R.id.tv_sub2));
        // The image shown must match the icon saved to disk, pixel for pixel.
        assertTrue(image(view, R.id.imageView2).sameAs(saved));
        assertTrue(image(shown(notification.bigContentView), R.id.imageView2).sameAs(saved));
        assertEquals(Intent.ACTION_VIEW, opens(notification).getAction());
        assertEquals(URL, opens(notification).getDataString());
    }

    @Test
    public void bannerAppPromotionShowsTheImageAloneUntilExpandedAndOpensTheUrl() throws Exception {
        deliver("type", "Banner App Promotion", "title", "Big sale", "icon", ICON, "url", URL);

        Notification notification = posted();
        View collapsed = shown(notification.contentView);
        // When collapsed, the banner shows the image without its title; the title appears only in
        // the expanded view.
        assertEquals(View.GONE, collapsed.findViewById(R.id.tv_title).getVisibility());
        assertEquals(48, image(collapsed, R.id.iv_image).getWidth());
        View expanded = shown(notification.bigContentView);
        assertEquals("Big sale", text(expanded, R.id.tv_title));
        assertEquals(48, image(expanded, R.id.iv_image).getWidth());
        assertEquals(URL, opens(notification).getDataString());
    }

    @Test
    public void bannerNotificationShowsTheImageAndOpensTheApp() throws Exception {
        deliver("type", "banner notification", "title", "Hello", "icon", ICON);

        Notification notification = posted();
        assertEquals(48, image(shown(notification.contentView), R.id.iv_image).getWidth());
        assertEquals("Hello", text(shown(notification.bigContentView), R.id.tv_title));
        assertEquals(SplashActivity.class.getName(), opens(notification).getComponent().getClassName());
    }

    @Test
    public void messagesWithoutDataOrTypeShowNothing() throws Exception {
        // An empty message, one without a type and one with an unknown type each still reach
        // stopSelf, because deliver asserts it, yet none posts anything.
        deliver();
        deliver("title", "No type");
        deliver("type", "Unknown", "title", "Other");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void failedIconDownloadStillNotifiesWithoutTheEarlierIcon() throws Exception {
        deliver("type", "App Promotion", "title", "First", "icon", ICON, "url", URL);
        assertNotNull(image(shown(posted().contentView), R.id.imageView2));
        // The first notification is cancelled so that posted() sees only the second one.
        manager.cancelAll();

        deliver("type", "App Promotion", "title", "Second", "icon", "http://127.0.0.1:18080/files/icons/missing.png", "url", URL);
        View view = shown(posted().contentView);
        assertEquals("Second", text(view, R.id.tv_title2));
        // A null image proves the earlier icon is not reused when the new download fails.
        assertNull(image(view, R.id.imageView2));
    }

    @Test
    public void oneSignalOpenHandlerOpensTheApp() {
        // An empty result object is enough here; the handler is expected to start the app whatever
        // the payload.
        new OneSignalConfig(app).notificationOpened(new OSNotificationOpenedResult());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as this application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
