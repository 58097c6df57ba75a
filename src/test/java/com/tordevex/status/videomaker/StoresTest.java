/*
 * Exercises the particle and sticker stores end to end under Robolectric against a local HTTP
 * server started on port 18080 before each test and stopped after it. Each test opens a store with
 * a plain intent and waits for its grid. It then buys an item through buy, which taps a cell,
 * passes the premium dialog by watching the ad and returns the download dialog. After that it
 * either waits for the store to finish with a result or drains the download executor to check a
 * failure. List responses built by packs and saved through AppUtils take the place of a fetch when
 * offline or when the cache is fresh. assertGrid fixes the layout rule both stores share: the
 * items not yet installed, then one ad row spanning every column.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.drain;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.SlideShow.Activity.ParticleStoreActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.StickerStoreActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import utils.AppUtils;

/**
 * The theme (particle) store and the sticker store, opened for a result as the editors open them
 * (requests 100 and 444), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * The Robolectric application, used as the Context for storage paths and for the AppUtils
     * cache.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starts the local server on 18080, the port the config expects; stopping it in tearDown
        // frees the port for the next test's start.
        backend.BackendServer.start(18080);
    }

    @After
    public void tearDown() {
        backend.BackendServer.stop();
    }

    @Test
    public void particleStoreInstallsAThemeAndReturnsItsName() throws Exception {
        // Creating the GoldDust folder marks that theme installed, so the store leaves it out of
        // the grid; the folder name is the title without its space.
        new File(StorageUtil.getStorageDir(app), "GoldDust").mkdirs();
        ParticleStoreActivity store = open(ParticleStoreActivity.class);
        RecyclerView grid = store.findViewById(R.id.storeRecyclerview);
        // The adapter appears only once the list has loaded, so its presence signals that the
        // fetch finished and the response was cached.
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(AppUtils.getCachedResponse(app).contains("Snow Fall"));

        // Gold Dust is installed already: Snow Fall, Love Hearts and an ad row across the 3 columns.
        assertGrid(grid, 3, 3);
        // Position 0 is Snow Fall, the first theme not yet installed.
        Dialog download = buy(grid, 0, "Premium Particle", "Particle Downloading...");
        // The store finishes itself once the download and the unpack complete.
        waitFor(store::isFinishing);

        assertEquals("100%", ((TextView) download.findViewById(R.id.download_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // The result names the installed folder, the title with the space removed, while the
        // downloaded zip used the underscore form and is deleted after unpacking.
        assertEquals("SnowFall", shadowOf(store).getResultIntent().getStringExtra("result"));
        File theme = new File(StorageUtil.getStorageDir(app), "SnowFall");
        assertTrue(new File(theme, "thumb.png").isFile());
        assertTrue(new File(theme, "d3.png").isFile());
        assertFalse(new File(StorageUtil.getDirectory(app), "Snow_Fall.zip").exists());
    }

    @Test
    public void stickerStoreInstallsAPackAndReturnsItsName() throws Exception {
        new File(StorageUtil.getStickerDirectory(app), "CuteCats").mkdirs();
        StickerStoreActivity store = open(StickerStoreActivity.class);
        RecyclerView grid = store.findViewById(R.id.storeRecyclerview);
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(AppUtils.getStickerResponse(app).contains("Party Time"));
        // A fetch also records its time, which the staleness test depends on.
        assertTrue(AppUtils.getLastStickerUpdate(app) > 0);

        // Cute Cats is installed already: Party Time, Emoji Faces and an ad row across the 4 columns.
        assertGrid(grid, 4, 3);
        // The card label shows the folder-style name, not the title with its space.
        assertEquals("PartyTime", ((TextView) holder(grid, 0).findViewById(R.id.txtStickerName)).getText().toString());
        Dialog download = buy(grid, 0, "Premium Sticker", "Sticker Downloading...");
        waitFor(store::isFinishing);

        assertEquals("100%", ((TextView) download.findViewById(R.id.download_progress)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("PartyTime", shadowOf(store).getResultIntent().getStringExtra("result"));
        File pack = new File(StorageUtil.getStickerDirectory(app), "PartyTime");
        assertTrue(new File(pack, "thumb.png").isFile());
        assertTrue(new File(pack, "s2.png").isFile());
        assertFalse(new File(StorageUtil.getDirectory(app), "Party Time").exists());
    }

    @Test
    public void offlineStoresShowTheirCacheOrAToast() throws Exception {
        // A null active network makes both stores treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ParticleStoreActivity themes = open(ParticleStoreActivity.class);
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        // With no cache and no network the grid gets no adapter at all.
        assertNull(((RecyclerView) themes.findViewById(R.id.storeRecyclerview)).getAdapter());
        ShadowToast.reset();
        StickerStoreActivity stickers = open(StickerStoreActivity.class);
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) stickers.findViewById(R.id.storeRecyclerview)).getAdapter());

        // With a cached list each store shows it, without the installed items.
        AppUtils.saveThemes(app, packs("Gold Dust", "Snow Fall"));
        AppUtils.saveStickerResponse(app, packs("Cute Cats", "Party Time", "Emoji Faces"));
        new File(StorageUtil.getStorageDir(app), "SnowFall").mkdirs();
        new File(StorageUtil.getStickerDirectory(app), "EmojiFaces").mkdirs();
        // Worked counts: themes Gold Dust and Snow Fall minus the installed SnowFall leave one
        // item plus the ad row, 2; the three sticker packs minus EmojiFaces leave two plus the ad
        // row, 3.
        assertGrid((RecyclerView) open(ParticleStoreActivity.class).findViewById(R.id.storeRecyclerview), 3, 2);
        assertGrid((RecyclerView) open(StickerStoreActivity.class).findViewById(R.id.storeRecyclerview), 4, 3);
    }

    @Test
    public void stickerStoreFetchesOnlyWhenItsCacheIsStale() throws Exception {
        String cached = packs("Old Pack");
        AppUtils.saveStickerResponse(app, cached);
        // A fresh timestamp makes the sticker store use the cache without fetching, so no dialog
        // is shown and the cached response is unchanged.
        AppUtils.saveLastStickerUpdate(app);
        StickerStoreActivity fresh = open(StickerStoreActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertGrid((RecyclerView) fresh.findViewById(R.id.storeRecyclerview), 4, 2);
        assertEquals(cached, AppUtils.getStickerResponse(app));

        // A day and more later the list is fetched again and replaces the cache.
        long stale = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        // Writes the store's timestamp key directly, since the save helper takes no time argument.
        app.getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().putLong("stickers_time", stale).commit();
        RecyclerView grid = open(StickerStoreActivity.class).findViewById(R.id.storeRecyclerview);
        waitFor(() -> AppUtils.getStickerResponse(app).contains("Party Time"));
        // Idles the main looper so the refreshed list reaches the grid before it is counted.
        ShadowLooper.idleMainLooper();
        assertTrue(AppUtils.getLastStickerUpdate(app) > stale);
        assertGrid(grid, 4, 4);
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFolder() throws Exception {
        // A pack whose "zip" is an image: downloaded in full, but it does not unpack.
        JSONObject list = new JSONObject(packs("Broken Pack", "Cute Cats"));
        // Pointing the first pack's assets at a PNG lets the download complete while the unpack
        // fails.
        list.getJSONArray("data").getJSONObject(0).put("assets", "http://stickers.example/files/stickers/Cute_Cats.png");
        AppUtils.saveStickerResponse(app, list.toString());
        AppUtils.saveLastStickerUpdate(app);
        StickerStoreActivity store = open(StickerStoreActivity.class);
        RecyclerView grid = store.findViewById(R.id.storeRecyclerview);

        Dialog broken = buy(grid, 0, "Premium Sticker", "Sticker Downloading...");
        drain(); // the downloads on AsyncTask's serial executor
        // After the failure there is no pack folder and no downloaded file, the dialog is closed,
        // the store stays open, and a toast shows the error.
        assertFalse(new File(StorageUtil.getStickerDirectory(app), "BrokenPack").exists());
        assertFalse(store.isFinishing());
        assertFalse(broken.isShowing());
        assertFalse(new File(StorageUtil.getDirectory(app), "Broken Pack").exists());
        assertEquals("Something went wrong please try again.!", ShadowToast.getTextOfLatestToast());

        // Closing the download dialog at once cancels the download and removes the partial zip.
        ShadowToast.reset();
        Dialog download = buy(grid, 1, "Premium Sticker", "Sticker Downloading...");
        // Tapping close before the executor is drained cancels the download before it can
        // complete.
        download.findViewById(R.id.ivClose).performClick();
        drain();
        assertFalse(download.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StorageUtil.getStickerDirectory(app), "CuteCats").exists());
        assertFalse(new File(StorageUtil.getDirectory(app), "Cute Cats").exists());
        assertFalse(store.isFinishing());
        // Cancelling sets no result, so the code stays RESULT_CANCELED, the Activity default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());

        // The same for a theme.
        ParticleStoreActivity themes = open(ParticleStoreActivity.class);
        RecyclerView themeGrid = themes.findViewById(R.id.storeRecyclerview);
        waitFor(() -> themeGrid.getAdapter() != null);
        // This theme list comes from the server, whose first entry is Gold Dust, and its download
        // is closed at once.
        buy(themeGrid, 0, "Premium Particle", "Particle Downloading...").findViewById(R.id.ivClose).performClick();
        drain();
        assertFalse(new File(StorageUtil.getStorageDir(app), "GoldDust").exists());
        assertFalse(new File(StorageUtil.getDirectory(app), "Gold_Dust.zip").exists());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void downloadThatCannotConnectClosesItsDialogAndTheNextOneRuns() throws Exception {
        // The stand-in has no file for "No Such Pack": the request fails before a file is written.
        AppUtils.saveStickerResponse(app, packs("No Such Pack", "Cute Cats"));
        AppUtils.saveLastStickerUpdate(app);
        failsThenDownloads(open(StickerStoreActivity.class), "Premium Sticker", "Sticker Downloading...");

        // The same for a theme, from the cached list while offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppUtils.saveThemes(app, packs("No Such Pack", "Cute Cats"));
        failsThenDownloads(open(ParticleStoreActivity.class), "Premium Particle", "Particle Downloading...");
    }

    /**
     * The first pack cannot be fetched: its dialog closes with the error and the store stays.
     * The second pack is then downloaded and returned.
     */
    private static void failsThenDownloads(Activity store, String title, String downloadTitle) throws InterruptedException {
        RecyclerView grid = store.findViewById(R.id.storeRecyclerview);
        // Reset so the error toast checked below comes from this failure, not an earlier one.
        ShadowToast.reset();
        Dialog failed = buy(grid, 0, title, downloadTitle);
        drain();
        assertFalse(failed.isShowing());
        assertEquals("Something went wrong please try again.!", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isFinishing());
        // A second download after the failure shows the executor is not left blocked.
        buy(grid, 1, title, downloadTitle);
        waitFor(store::isFinishing);
        assertEquals("CuteCats", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    /**
     * Starts the store as the editors do: startActivityForResult with a plain intent.
     */
    private <T extends Activity> T open(Class<T> type) {
        // setup drives the activity through create, start and resume; idling the looper lets
        // posted UI work run before the caller inspects the store.
        T activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The grid has this many columns and items, the last of them an ad row spanning all columns.
     */
    private static void assertGrid(RecyclerView grid, int columns, int items) {
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(columns, layout.getSpanCount());
        assertEquals(items, grid.getAdapter().getItemCount());
        // Position 0 is an ordinary item taking one span; the last position's span equals the
        // column count, which makes it the full-width ad row.
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(columns, layout.getSpanSizeLookup().getSpanSize(items - 1));
    }

    private static View holder(RecyclerView grid, int position) {
        // Measures and lays out the grid at a fixed 720 by 1280 so holders exist for the positions
        // that fit; a position with no bound holder would make the call below fail with a
        // NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the item, checks the "watch ad" dialog and watches the ad; returns the download dialog.
     */
    private static Dialog buy(RecyclerView grid, int position, String title, String downloadTitle) {
        holder(grid, position).findViewById(R.id.cardMain).performClick();
        // getLatestDialog returns the most recently shown dialog, so the order of the clicks
        // decides which dialog each variable holds.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) premium.findViewById(R.id.txtTitle)).getText().toString());
        // Watching the ad is expected to dismiss the premium dialog and show the download dialog
        // at once.
        premium.findViewById(R.id.rl_watch).performClick();
        assertFalse(premium.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        assertEquals(downloadTitle, ((TextView) download.findViewById(R.id.txtTitle)).getText().toString());
        return download;
    }

    /**
     * A cached list response naming packs on the stand-in.
     */
    private static String packs(String... titles) throws Exception {
        JSONArray data = new JSONArray();
        for (String title : titles) {
            // Example: Snow Fall gives a URL ending in Snow_Fall, and so the files Snow_Fall.png
            // and Snow_Fall.zip, the zip name the tests later expect to be removed.
            String name = "http://stickers.example/files/stickers/" + title.replace(' ', '_');
            data.put(new JSONObject().put("title", title).put("thumbnail", name + ".png")
                    .put("assets", name + ".zip").put("assets_size", 700));
        }
        // A true flag and a data array form the response shape both stores parse.
        return new JSONObject().put("flag", true).put("data", data).toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Shares one limit of 30 and one label across every wait in this class.
        TestSupport.waitFor("the store", 30, condition);
    }
}
