/*
 * Exercises MusicTabActivity's local and online song lists, its player bar and AudioCutterActivity
 * under Robolectric. Local songs are real tones made with ffmpeg, listed through a fake MediaStore
 * provider, with ShadowMediaPlayer told their lengths. Online songs come from BackendServer on
 * port 18080, or from a raw socket that stops halfway through the body. Tapping a song opens the
 * cutter for result 4444 with the song's path and name. A trim sets MyApplication's MediaListener
 * to the cut file and the picker finishes with RESULT_OK. AppUtils keeps the online list cached
 * with an update time, and the tests set or leave that time to choose whether the list is fetched.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.probe;
import static com.tordevex.status.videomaker.TestSupport.run;
import static com.tordevex.status.videomaker.TestSupport.text;
import static com.tordevex.status.videomaker.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.Music.TrimSong.AudioCutterActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import model.MediaListener;
import player.AudioPlayer;
import utils.AppUtils;

/**
 * The music picker: a local or an online song is picked, trimmed and handed back to the editor
 * that opened the picker; the online list's ad rows, cache rule and download cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The media listener is app-wide state; clearing it makes assertTrackTrimmed see only the
        // track this test produced.
        MyApplication.getInstance().setMediaListener(null);
        // The local tab needs this permission to list songs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The player and the server are shared singletons, so each test stops them and the next
        // one starts clean.
        AudioPlayer.getInstance().stop();
        BackendServer.stop();
    }

    @Test
    public void localSongPlaysInTheBarAndIsTrimmedForTheCaller() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tone.mp3");
        song.getParentFile().mkdirs();
        // A real 5-second 440 Hz mono tone, so the cutter has audio to cut and ffprobe can measure
        // the result.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", "-ac", "1", song.getPath());
        Robolectric.buildContentProvider(TestSupport.FakeMediaStore.class).create("media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getPath());
        row.put(MediaStore.Audio.Media.TITLE, "tone");
        row.put(MediaStore.Audio.Media.DURATION, 5000L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // ShadowMediaPlayer needs media info registered for a path before it can prepare it; 5000
        // ms is what the bar and the duration text show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppUtils.markSongsUpdated(app); // the online page then needs no network

        MusicTabActivity tabs = startPicker();
        tabs.findViewById(R.id.llFileExp).performClick();
        RecyclerView list = tabs.findViewById(R.id.rvLocalSongs);
        // The local list fills in after the tab opens, so the test waits for its single row.
        waitFor("local songs", 60, () -> list.getAdapter().getItemCount() == 1);
        View item = rowAt(list, 0);
        assertEquals("tone.mp3", text(item, R.id.tvLocalSongName));
        // The 5000 ms duration is shown as minutes and seconds, 00:05.
        assertEquals("00:05", text(item, R.id.tvLocalSongDuration));
        item.performClick();
        // Tapping a local song opens the cutter first rather than playing it.
        IntentForResult cut = nextCutter(tabs, song.getPath(), "tone.mp3");

        // Back from the cutter without a cut: the song plays in the player bar.
        shadowOf(tabs).receiveResult(cut.intent, Activity.RESULT_CANCELED, null);
        View bar = tabs.findViewById(R.id.botoomm);
        SeekBar seek = tabs.findViewById(R.id.seekbar_music);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("tone.mp3", text(tabs, R.id.txtName));
        assertEquals("00:05", text(tabs, R.id.right_pointer_music));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_music_pause).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of playback the seek bar, which counts milliseconds, is at 800 or more.
        assertTrue(seek.getProgress() >= 800);

        tabs.findViewById(R.id.iv_music_pause).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_play).getVisibility());
        int paused = seek.getProgress();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While paused the progress does not move.
        assertEquals(paused, seek.getProgress());

        // A tap at 0.7 of a 5000 ms bar seeks to about 3500 ms, and the left time shows 00:03
        // since whole seconds are shown.
        touch(seek, MotionEvent.ACTION_DOWN, 0.7f);
        touch(seek, MotionEvent.ACTION_UP, 0.7f);
        assertEquals(3500, seek.getProgress(), 100);
        assertEquals("00:03", text(tabs, R.id.left_pointer_music));
        tabs.findViewById(R.id.iv_play).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Playback resumes from the new spot: 500 ms later the bar is at 3800 or more.
        assertTrue(seek.getProgress() >= 3800);

        // "Add music" pauses the bar and opens the cutter again; the user keeps 1 s .. 3 s.
        tabs.findViewById(R.id.card_add_music).performClick();
        // The bar shows play again, which means Add music paused it.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_play).getVisibility());
        cut = nextCutter(tabs, song.getPath(), "tone.mp3");
        // Keeping 1000 ms to 3000 ms gives a cut of about 2 seconds, checked against ffprobe with
        // 0.3 s slack.
        Intent trimmed = trim(cut.intent, 1000, 3000);

        assertTrackTrimmed("tone.mp3", 2.0);
        shadowOf(tabs).receiveResult(cut.intent, Activity.RESULT_OK, trimmed);
        assertPickerReturned(tabs, "tone.mp3");
    }

    @Test
    public void previousAndNextPlayTheNeighbouringLocalSongs() throws Exception {
        // Two 2-second tones registered the same way as the single song above.
        Robolectric.buildContentProvider(TestSupport.FakeMediaStore.class).create("media");
        for (String name : new String[]{"one", "two"}) {
            File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name + ".mp3");
            song.getParentFile().mkdirs();
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", song.getPath());
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.DATA, song.getPath());
            row.put(MediaStore.Audio.Media.TITLE, name);
            row.put(MediaStore.Audio.Media.DURATION, 2000L);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        AppUtils.markSongsUpdated(app);
        MusicTabActivity tabs = startPicker();
        tabs.findViewById(R.id.llFileExp).performClick();
        RecyclerView list = tabs.findViewById(R.id.rvLocalSongs);
        waitFor("local songs", 60, () -> list.getAdapter().getItemCount() == 2);
        // Names are read from MyApplication.taskList, so the test follows the app's list order
        // rather than insertion order.
        String first = new File(MyApplication.taskList.get(0).path).getName();
        String second = new File(MyApplication.taskList.get(1).path).getName();

        // a song of the online list, back from the cutter: no local song is current
        tabs.onAudioSelected(MyApplication.taskList.get(0).path, 0, 0);
        shadowOf(tabs).receiveResult(nextCutter(tabs, MyApplication.taskList.get(0).path, first).intent, Activity.RESULT_CANCELED, null);
        tabs.findViewById(R.id.iv_prev).performClick();
        // With no local song current, previous starts the first local song.
        assertEquals(first, text(tabs, R.id.txtName));

        // the second local song, back from the cutter: previous and next play its neighbours
        rowAt(list, 1).performClick();
        shadowOf(tabs).receiveResult(nextCutter(tabs, MyApplication.taskList.get(1).path, second).intent, Activity.RESULT_CANCELED, null);
        tabs.findViewById(R.id.iv_prev).performClick();
        assertEquals(first, text(tabs, R.id.txtName));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_music_pause).getVisibility());
        // Previous on the first song stays on it; next then moves to the second.
        tabs.findViewById(R.id.iv_prev).performClick();
        assertEquals(first, text(tabs, R.id.txtName));
        tabs.findViewById(R.id.iv_next).performClick();
        assertEquals(second, text(tabs, R.id.txtName));
    }

    @Test
    public void onlineSongIsDownloadedAfterTheAdAndTrimmedForTheCaller() throws Exception {
        // Deleting the file first means the download really runs and its length can be checked
        // against the source.
        BackendServer.start(18080);
        File download = new File(StorageUtil.getDirectory(app), "MorningBreeze.mp3");
        download.delete();
        // Media info is registered for the download path before the file exists, so the player can
        // open it once it lands.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(download.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        ActivityController<MusicTabActivity> picker = Robolectric.buildActivity(MusicTabActivity.class, new Intent(app, MusicTabActivity.class)).setup();
        RecyclerView first = picker.get().findViewById(R.id.gridview);
        waitFor("online songs", 60, () -> first.getAdapter() != null);
        // 7 songs, an ad row after every third song, none dropped
        assertEquals("1 1 1 0 1 1 1 0 1", rowTypes(first));
        assertTrue(AppUtils.getCachedSongs(app).contains("Night Lights"));
        // A successful fetch both caches the list and marks it fresh.
        assertFalse(AppUtils.isStale(AppUtils.getSongsUpdateTime(app)));

        // Turning the phone rebuilds the screen with its pages; the list comes from the cache.
        MusicTabActivity tabs = picker.recreate().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = tabs.findViewById(R.id.gridview);
        assertEquals("1 1 1 0 1 1 1 0 1", rowTypes(list));

        View item = rowAt(list, 0);
        assertEquals("MorningBreeze.mp3", text(item, R.id.tv_musicname));
        // The size comes from the song's byte size in kilobytes with two decimals, then its
        // duration.
        assertEquals("16.04 kb | 00:04", text(item, R.id.tv_musicduaration));
        assertEquals(View.VISIBLE, item.findViewById(R.id.cardDownload).getVisibility());
        item.performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertEquals("Premium Music", ((TextView) premium.findViewById(R.id.txtTitle)).getText().toString());
        // Watch closes the Premium dialog and opens the download progress dialog.
        premium.findViewById(R.id.rl_watch).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(premium.isShowing());
        // The cutter is started only after the download ends, so its start marks completion; the
        // progress dialog then reads 100% and is closed.
        waitFor("download", 60, () -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.download_progress)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(new File("stubs/backend/files/music/Morning_Breeze.mp3").length(), download.length());

        IntentForResult cut = nextCutter(tabs, download.getPath(), "MorningBreeze.mp3");
        Intent trimmed = trim(cut.intent, 1000, 3000);
        assertTrackTrimmed("MorningBreeze.mp3", 2.0);
        shadowOf(tabs).receiveResult(cut.intent, Activity.RESULT_OK, trimmed);
        assertPickerReturned(tabs, "MorningBreeze.mp3");
    }

    @Test
    public void cachedListRuleAndCancelledDownloadLeavesNoFile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A loopback socket on a free port, which serves the slow download below.
        try (ServerSocket slow = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            CountDownLatch release = new CountDownLatch(1);
            serveHalfThenWait(slow, release);
            String url = "http://127.0.0.1:" + slow.getLocalPort() + "/files/slow.mp3";
            // Two songs, both at the slow URL, with sizes of 2000 and 900 bytes.
            String cached = "{\"flag\":true,\"message\":\"Success\",\"data\":["
                    + "{\"id\":1,\"title\":\"Slow Song\",\"assets\":\"" + url + "\",\"assets_size\":2000,\"duration\":\"00:02\"},"
                    + "{\"id\":2,\"title\":\"Other\",\"assets\":\"" + url + "\",\"assets_size\":900,\"duration\":\"00:01\"}]}";

            // Offline with nothing cached: only a toast.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            startPicker();
            // With no network and no cache the picker only shows a toast.
            assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());

            // Cached but never marked fresh: a refresh is due; the server can't be reached, so the cache shows.
            AppUtils.saveSongs(app, cached);
            shadowOf(connectivity).setActiveNetworkInfo(online);
            RecyclerView list = startPicker().findViewById(R.id.gridview);
            waitFor("cached songs after a failed refresh", 60, () -> list.getAdapter() != null);
            assertEquals("1 1 0", rowTypes(list));

            // Offline with a cache: the "no internet" text.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MusicTabActivity offline = startPicker();
            // Offline, even with a cache, the picker shows its no-internet view.
            assertEquals(View.VISIBLE, offline.findViewById(R.id.noInternet).getVisibility());

            // Fresh cache: shown without asking the server (which has other songs).
            shadowOf(connectivity).setActiveNetworkInfo(online);
            AppUtils.markSongsUpdated(app);
            // The stub server now answers with a different list, so seeing the cached rows proves
            // no fetch happened.
            BackendServer.start(18080);
            MusicTabActivity tabs = startPicker();
            RecyclerView fresh = tabs.findViewById(R.id.gridview);
            assertEquals("1 1 0", rowTypes(fresh));
            View item = rowAt(fresh, 0);
            assertEquals("SlowSong.mp3", text(item, R.id.tv_musicname));
            // 2000 bytes / 1024 = 1.953..., shown as 1.95 kb.
            assertEquals("1.95 kb | 00:02", text(item, R.id.tv_musicduaration));

            File partial = new File(StorageUtil.getDirectory(app), "SlowSong.mp3");
            item.performClick();
            Dialog premium = ShadowDialog.getLatestDialog();
            premium.findViewById(R.id.rl_cancel).performClick();
            assertFalse(premium.isShowing());
            // Cancel closes the Premium dialog without opening another, and no file is started.
            assertSame(premium, ShadowDialog.getLatestDialog());
            assertFalse(partial.exists());

            rowAt(fresh, 0).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_watch).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The slow server stops after 1000 of 2000 bytes, so the progress reads 50%.
            waitFor("half of the song", 60, () -> partial.length() == 1000);
            ShadowLooper.idleMainLooper();
            assertEquals("50%", ((TextView) progress.findViewById(R.id.download_progress)).getText().toString());
            // Closing the progress dialog while the body is stalled; the rest is then released,
            // and the picker deletes the partial file and starts no cutter.
            progress.findViewById(R.id.ivClose).performClick();
            assertFalse(progress.isShowing());
            release.countDown();
            waitFor("partial file deleted", 60, () -> !partial.exists());
            assertNull(shadowOf(tabs).getNextStartedActivityForResult());
            assertEquals("1 1 0", rowTypes(fresh)); // still the cache: no fetch came in meanwhile
        }
    }

    // ---------- helpers ----------

    private MusicTabActivity startPicker() {
        // as the editors start it, for result 101, without extras
        MusicTabActivity tabs = Robolectric.buildActivity(MusicTabActivity.class, new Intent(app, MusicTabActivity.class)).setup().get();
        // Runs the loading work posted during setup before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    private static IntentForResult nextCutter(Activity tabs, String path, String name) {
        // Checks that a tapped song goes to the cutter for request 4444, with its path in "pos"
        // and its title in "name".
        IntentForResult cut = shadowOf(tabs).getNextStartedActivityForResult();
        assertNotNull(cut);
        assertEquals(4444, cut.requestCode);
        assertEquals(AudioCutterActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(path, cut.intent.getStringExtra("pos"));
        assertEquals(name, cut.intent.getStringExtra("name"));
        return cut;
    }

    /**
     * The user sets the start and end bars of the cutter and taps Done; returns its result.
     */
    private static Intent trim(Intent request, int startMs, int endMs) throws Exception {
        // The cutter's start and end bars take milliseconds; Done trims in the background, so the
        // helper waits for the cutter to finish before reading its result.
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, request).setup().get();
        ((SeekBar) cutter.findViewById(R.id.sbCutterStart)).setProgress(startMs);
        ((SeekBar) cutter.findViewById(R.id.sbCutterEnd)).setProgress(endMs);
        cutter.findViewById(R.id.txtCutterDone).performClick();
        waitFor("trim", 60, cutter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        return shadowOf(cutter).getResultIntent();
    }

    private static void assertTrackTrimmed(String title, double seconds) throws Exception {
        // The cutter sets the app's MediaListener to the trimmed track; its file is measured with
        // ffprobe and must be within 0.3 s of the expected length.
        MediaListener track = MyApplication.getInstance().getMediaListener();
        assertNotNull(track);
        assertEquals(title, track.title);
        File file = new File(track.getPath());
        assertTrue(file.isFile());
        String probed = probe(file.getPath(), "format=duration");
        assertEquals(seconds, Double.parseDouble(probed.trim()), 0.3);
    }

    private static void assertPickerReturned(Activity tabs, String title) {
        // The picker ends with RESULT_OK, result=true and the title of the trimmed song.
        assertTrue(tabs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        Intent result = shadowOf(tabs).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals(title, result.getStringExtra("title"));
    }

    private static String rowTypes(RecyclerView list) {
        // Joins every row's view type with single spaces, e.g. "1 1 0" for two songs and an ad
        // row.
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.append(i == 0 ? "" : " ").append(list.getAdapter().getItemViewType(i));
        }
        return types.toString();
    }

    private static View rowAt(RecyclerView list, int position) {
        // Lets layout run first; a row that is not laid out has no holder and fails the assertion.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    private static void touch(SeekBar bar, int action, float fraction) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The x position is the given fraction of the track between the paddings; 0.7 lands 70%
        // along the usable width.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Answers every GET with a 2000-byte body of which it sends half, then waits for release
     * before sending the rest.
     */
    private static void serveHalfThenWait(ServerSocket server, CountDownLatch release) {
        // Accepts until the ServerSocket is closed by the test's try-with-resources; accept then
        // throws and the catch closes every open connection, which ends any answer still waiting.
        Thread acceptor = new Thread(() -> {
            List<Socket> sockets = new ArrayList<>();
            try {
                while (true) {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    Thread answer = new Thread(() -> {
                        try (Socket s = socket) {
                            // Reads request lines up to the blank line that ends the headers; a
                            // connection closed before that gets no answer.
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                            String line = in.readLine();
                            while (line != null && !line.isEmpty()) {
                                line = in.readLine();
                            }
                            if (line == null) {
                                return;
                            }
                            OutputStream out = s.getOutputStream();
                            // Announces 2000 bytes but sends 1000 and waits for the latch, up to
                            // 60 seconds, so the client sits at exactly half.
                            out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            out.write(new byte[1000]);
                            out.flush();
                            release.await(60, TimeUnit.SECONDS);
                            out.write(new byte[1000]);
                            out.flush();
                        } catch (Exception ignored) {
                            // the test ended
                        }
                    });
                    // Daemon threads can't keep the test JVM running if a connection is still
                    // waiting.
                    answer.setDaemon(true);
                    answer.start();
                }
            } catch (Exception closed) {
                for (Socket socket : sockets) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                        // already closed
                    }
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }
}
