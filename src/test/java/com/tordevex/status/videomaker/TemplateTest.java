/*
 * Drives the template flow end to end under Robolectric against a local BackendServer on port
 * 18080: the category grid, the preview screen with its create, download and share buttons, and
 * the render screen that runs ffmpeg over the user's photos. Each test starts from a fresh server
 * and reset statics in MyApplication, then builds activities by hand and forwards intents and
 * results between them itself. Background work is pumped with drain() or polled with waitFor().
 * Outputs are checked on disk, through the server's per-template counters, and by decoding frames
 * of the rendered video with ffmpeg.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.drain;
import static com.tordevex.status.videomaker.TestSupport.png;
import static com.tordevex.status.videomaker.TestSupport.probe;
import static com.tordevex.status.videomaker.TestSupport.run;
import static com.tordevex.status.videomaker.TestSupport.started;
import static com.tordevex.status.videomaker.TestSupport.streamName;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryWiseActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.ChoosePhotoActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoPlayActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.MVMaster.Gallery.CropActivity;
import com.tordevex.status.videomaker.MVMaster.Gallery.GalleryActivity;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import helper.ShareExtras;
import helper.StorageUtils;
import model.CategoryResponse;
import model.MediaListener;
import utils.AppUtils;

/**
 * A template from the grid: its preview, download and shares, then the render over the user's
 * photos with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "retrofit2")
public class TemplateTest {

    /**
     * Retrofit calls and download URLs built by template() resolve to the server started in
     * startServer(); the port must match the one passed to BackendServer.start.
     */
    private static final String BASE = "http://127.0.0.1:18080/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Order matters: the base URL and token must be set before any activity issues a request.
     * pendingPaths is replaced so photos added by one test never leak into the next.
     */
    @Before
    public void startServer() throws IOException, ClassNotFoundException {
        TestSupport.retrofitOnMainThread();
        BackendServer.start(18080);
        MyApplication.baseUrl = BASE;
        MyApplication.apiToken = SplashActivity.md5("stand-in-secret");
        MyApplication.pendingPaths = new ArrayList<>();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Polls the condition through TestSupport with a limit of 60; the label names the failing wait
     * in its message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor("the template screens", 60, condition);
    }

    /**
     * Measures and lays out the list at a fixed 480 by 4000 so the RecyclerView binds its rows.
     * findViewHolderForAdapterPosition only finds holders that are laid out, so without this the
     * lookup would come back null.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** What the preview player was given to play. */
    private static String playing(VideoPlayActivity play) throws ReflectiveOperationException {
        // The path is private in VideoPlayActivity, so it is read by reflection. That shows
        // whether the remote preview URL or a local file was chosen.
        java.lang.reflect.Field path = VideoPlayActivity.class.getDeclaredField("previewVideoPath");
        path.setAccessible(true);
        return (String) path.get(play);
    }

    /** The first template of templates.json as the listing gives it, with fileSizeDelta added to its size. */
    private static CategoryResponse.Category template(long fileSizeDelta) throws IOException {
        // The listing is read straight from the stub file, so the template matches what the server
        // serves.
        JsonObject json = JsonParser.parseReader(new FileReader("stubs/backend/templates.json")).getAsJsonArray().get(0).getAsJsonObject();
        String download = json.get("download_url").getAsString();
        // file_size becomes the real length of the stub download plus the delta. A delta of 0
        // gives a matching size; a delta of 1 makes the expected size one byte larger than what
        // arrives.
        json.addProperty("file_size", new File("stubs/backend/" + download).length() + fileSizeDelta);
        // The stub holds relative paths; prefixing BASE makes them absolute URLs on the local
        // server.
        json.addProperty("download_url", BASE + download);
        json.addProperty("video_url", BASE + json.get("video_url").getAsString());
        return new Gson().fromJson(json, CategoryResponse.Category.class);
    }

    private static int pixel(String video, double seconds, int x, int y) throws Exception {
        File frame = File.createTempFile("frame", ".png");
        // -ss before -i seeks to the given second, and -frames:v 1 writes just that frame as a
        // PNG. The decoded bitmap is then sampled at (x, y) as an ARGB int.
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1", frame.getAbsolutePath());
        return BitmapFactory.decodeFile(frame.getAbsolutePath()).getPixel(x, y);
    }

    /** The template unpacked as its download leaves it, and the user's cropped photos (storage granted at the start). */
    private CategoryResponse.Category templateWithPhotos() throws IOException {
        // Permissions are granted first so the screens reached later do not stop at the permission
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CategoryResponse.Category template = template(0);
        // The screens read the chosen template from this static rather than from an intent.
        VideoRouterActivity.item = template;
        // Puts the stub zip where a finished download would leave it, a folder named after the
        // sanitized folder name inside the base dir, so no download runs.
        StorageUtils.moveFile("stubs/backend/files/templates/" + AppUtils.getFileNameFromUrl(template.getDownloadUrl()) + ".zip",
                AppUtils.getBaseDir(app) + AppUtils.sanitizeName(template.getFolderName()) + File.separator);
        // One solid blue PNG per slot, sized to the template's crop box. A slot photo that gets
        // replaced later can then be told apart by colour in the render.
        for (int i = 0; i < template.getImageCount(); i++) {
            MyApplication.pendingPaths.add(png(MyApplication.croppedTempDir, "image" + i + ".png", Color.BLUE,
                    template.getCropWidth(), template.getCropHeight()).getAbsolutePath());
        }
        return template;
    }

    @Test
    public void gridTapPlaysPreviewCreateDownloadsTemplateThenGalleryAndSharesPreview() throws Exception {
        // cat_id 31 selects the category whose listing the server answers with; the grid fills
        // asynchronously, hence the wait below.
        CategoryWiseActivity grid = Robolectric.buildActivity(CategoryWiseActivity.class,
                new Intent(app, CategoryWiseActivity.class).putExtra("cat_id", 31)).setup().get();
        RecyclerView list = grid.findViewById(R.id.rv_frame_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        item(list, 0).findViewById(R.id.iv_theme_image).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a tile stores the template in VideoRouterActivity.item as well as starting the
        // preview, so the test reads it back from there.
        CategoryResponse.Category template = VideoRouterActivity.item;
        int id = template.getId();
        // Counters are snapshotted now so later waits compare against increments, not absolute
        // values.
        int watched = BackendServer.counter(id, "watch_count");
        int created = BackendServer.counter(id, "video_count");
        int downloaded = BackendServer.counter(id, "download_count");

        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        drain();
        assertEquals(template.getVideoUrl(), playing(play));
        assertEquals(View.VISIBLE, play.findViewById(R.id.create_button).getVisibility());
        // Opening the preview reports one watch to the server; the report is asynchronous, so it
        // is polled.
        waitFor(() -> BackendServer.counter(id, "watch_count") == watched + 1);

        // Create: storage permission, then network, are required
        play.findViewById(R.id.create_button).performClick();
        // Without storage permission the click only shows a toast and opens no dialog.
        assertEquals(app.getString(R.string.no_permission_text), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The current network is kept so it can be restored after the offline dialog.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        play.findViewById(R.id.create_button).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        // Network is restored before tapping the dialog, so the retry it triggers sees a
        // connection and goes on to the download.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        offline.findViewById(R.id.dialog_ll).performClick();

        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        // The download dialog titles itself with the template name.
        assertEquals(template.getName(), ((TextView) download.findViewById(R.id.tv_effect_name)).getText().toString());
        // drain() runs the download and unpacking to completion, after which the dialog has
        // dismissed itself.
        drain();
        assertFalse(download.isShowing());
        File folder = new File(AppUtils.getBaseDir(app), AppUtils.sanitizeName(template.getFolderName()));
        assertTrue(new File(folder, "output.mp4").isFile());
        assertTrue(new File(folder, "system_log.json").isFile());
        assertTrue(new File(folder, "frame.png").isFile());
        // The staging copy under StorageUtil's dir must be gone once the folder is in place under
        // the base dir.
        assertFalse(new File(StorageUtil.getStorageDir(app) + folder.getName()).exists());
        // A finished download leads straight to the gallery; a creation is then reported to the
        // server.
        assertEquals(GalleryActivity.class.getName(), started(play));
        waitFor(() -> BackendServer.counter(id, "video_count") == created + 1);

        // WhatsApp: the preview is downloaded once and sent with a FileProvider URI
        play.findViewById(R.id.ib_icon_whatsapp).performClick();
        // The first share downloads the preview into the output dir, named after the template
        // folder with .mp4 added.
        drain();
        Intent whatsapp = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The receiving app can only open a content URI if read permission is granted on the
        // intent.
        assertTrue((whatsapp.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(folder.getName() + ".mp4", streamName(whatsapp));
        // The kept file has exactly the stub preview's length, so the whole file arrived.
        assertEquals(new File(template.getVideoUrl().replace(BASE, "stubs/backend/")).length(),
                new File(AppUtils.getOutputDir(app), folder.getName() + ".mp4").length());
        waitFor(() -> BackendServer.counter(id, "download_count") == downloaded + 1);
        // A second share reuses the kept file. The counter check after the chooser share confirms
        // no second download was reported.
        play.findViewById(R.id.ib_icon_whatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(play).getNextStartedActivity().getPackage());
        // With strict activity checks, Robolectric resolves the send intent against installed
        // packages; none handles it, so the not-installed toast appears.
        shadowOf(app).checkActivities(true);
        play.findViewById(R.id.ib_icon_whatsapp).performClick();
        assertEquals("This App is not installed ", ShadowToast.getTextOfLatestToast());
        // Reset so later starts are recorded without resolution.
        shadowOf(app).checkActivities(false);

        // share goes to the chooser, not to WhatsApp
        play.findViewById(R.id.ib_icon_back).performClick();
        // This button wraps the same send intent in ACTION_CHOOSER instead of fixing a package.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(folder.getName() + ".mp4", streamName(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        assertEquals(downloaded + 1, BackendServer.counter(id, "download_count"));

        // with the package there, the preview plays its local output.mp4
        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        drain();
        assertEquals(new File(folder, "output.mp4").getAbsolutePath(), playing(again));
    }

    @Test
    public void cancelledOrWrongSizedDownloadIsDeletedAndNotUnpacked() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two runs over one flow: with delta 0 the size matches and the user cancels; with delta 1
        // the download completes with a wrong size. Both must end with no file kept.
        for (long sizeDelta : new long[]{0, 1}) {
            VideoRouterActivity.item = template(sizeDelta);
            VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                    new Intent(app, VideoPlayActivity.class).putExtra(ShareExtras.VIDEO_PATH, "")).setup().get();
            drain();
            play.findViewById(R.id.create_button).performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            if (sizeDelta == 0) {
                download.findViewById(R.id.bt_cancel).performClick();
            }
            drain();
            assertFalse(download.isShowing());
            // Both the staging location and the final base-dir location are checked under the
            // download's file name.
            String name = AppUtils.getFileNameFromUrl(VideoRouterActivity.item.getDownloadUrl());
            assertFalse(new File(StorageUtil.getStorageDir(app) + name).exists());
            assertFalse(new File(AppUtils.getBaseDir(app) + name).exists());
            // Neither a cancelled nor a rejected download may move on to the gallery.
            assertNull(started(play));
        }
    }

    /** The state a screen's player reports once asked to play (STATE_IDLE once released). */
    private static int playerState(Activity activity) throws ReflectiveOperationException {
        // The player is a private field, read by reflection, even after the activity is destroyed.
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("player");
        field.setAccessible(true);
        // Holds -1 until the listener fires; a one-element array lets the anonymous listener write
        // to it.
        int[] state = {-1};
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(activity);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                state[0] = playbackState;
            }
        });
        // Changing playWhenReady makes the player report its state through the listener, so the
        // returned value is whatever state the listener saw.
        player.setPlayWhenReady(true);
        return state[0];
    }

    @Test
    public void playersAreReleasedWhenTheScreensAreDestroyed() throws Exception {
        templateWithPhotos();
        ActivityController<VideoCreatingActivity> creating = Robolectric.buildActivity(VideoCreatingActivity.class).setup();
        drain();
        // The full lifecycle down to destroy must leave the player released, so it reports
        // STATE_IDLE.
        creating.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, playerState(creating.get()));

        ActivityController<VideoPlayActivity> play = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra(ShareExtras.VIDEO_PATH, "")).setup();
        drain();
        play.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, playerState(play.get()));
    }

    @Test
    public void shareDownloadCutOffMidwayIsNeitherSharedNorKept() throws Exception {
        // a server that sends the first chunk of the preview and then drops the connection
        ServerSocket server = new ServerSocket(0);
        // Serves every connection the same way until server.close() makes accept() throw, which
        // ends the loop and the thread.
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and discards the request headers up to the blank line that ends them.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    OutputStream out = socket.getOutputStream();
                    // The chunk header announces more bytes than the 2048 written next. Leaving
                    // the try block then closes the socket, so the client sees the body end early.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
                    out.write(new byte[2048]);
                } catch (IOException e) {
                    return;
                }
            }
        });
        serving.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Round-trips the template through a JSON tree so only video_url changes; ephemeral
            // port 0 keeps this server off the backend's port.
            JsonObject json = new Gson().toJsonTree(template(0)).getAsJsonObject();
            json.addProperty("video_url", "http://127.0.0.1:" + server.getLocalPort() + "/preview.mp4");
            VideoRouterActivity.item = new Gson().fromJson(json, CategoryResponse.Category.class);
            VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                    new Intent(app, VideoPlayActivity.class).putExtra(ShareExtras.VIDEO_PATH, "")).setup().get();
            drain();
            play.findViewById(R.id.ib_icon_whatsapp).performClick();
            drain();
            // A cut-off download must not reach any share target.
            assertNull(shadowOf(play).getNextStartedActivity());
            String name = AppUtils.getFileNameFromUrl(VideoRouterActivity.item.getDownloadUrl());
            // The partial file must also be removed from the output dir.
            assertFalse(new File(AppUtils.getOutputDir(app), name + ".mp4").exists());
        } finally {
            // Closing here stops the serving thread even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void renderReplacesSlotPhotoAddsMusicAndOpensShare() throws Exception {
        CategoryResponse.Category template = templateWithPhotos();
        VideoCreatingActivity creating = Robolectric.buildActivity(VideoCreatingActivity.class).setup().get();
        drain();
        RecyclerView slots = creating.findViewById(R.id.rv_image_selection);
        // One slot per photo the template asks for, filled from pendingPaths.
        assertEquals(template.getImageCount(), slots.getAdapter().getItemCount());

        // slot 1: pick a photo, crop it
        item(slots, 1).performClick();
        // Tapping slot 1 opens the photo chooser, which in turn starts a picker, answered with a
        // red 300 by 400 PNG.
        Intent choose = shadowOf(creating).getNextStartedActivity();
        assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
        ChoosePhotoActivity chooser = Robolectric.buildActivity(ChoosePhotoActivity.class, choose).setup().get();
        String red = png(app.getCacheDir(), "red.png", Color.RED, 300, 400).getAbsolutePath();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(red))));
        // The chooser's result is passed back to the creating screen, which sends the photo on to
        // cropping.
        shadowOf(creating).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Intent cropIntent = shadowOf(creating).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        drain();
        crop.findViewById(R.id.imgDone).performClick();
        // Cropping finishes asynchronously, so the test waits until the crop screen finishes
        // itself before taking its result.
        waitFor(crop::isFinishing);
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(creating).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        // The cropped file replaces the blue photo at index 1 only; the other slots keep theirs.
        assertEquals(cropped.getStringExtra("cropUrl"), MyApplication.pendingPaths.get(1));

        // music: the picker's result after the cutter made the track
        creating.findViewById(R.id.fl_music_view).performClick();
        Intent pick = shadowOf(creating).getNextStartedActivity();
        assertEquals(MusicTabActivity.class.getName(), pick.getComponent().getClassName());
        MusicTabActivity music = Robolectric.buildActivity(MusicTabActivity.class, pick).setup().get();
        File tone = new File(app.getCacheDir(), "tone.m4a");
        // A 4-second sine tone made by ffmpeg's lavfi source stands in for the track the cutter
        // would produce.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=4", tone.getAbsolutePath());
        music.onFileSelected(tone.getAbsolutePath(), 0, 0);
        MediaListener track = new MediaListener();
        track.path = tone.getAbsolutePath();
        // The selected track is also registered on MyApplication before the picker's result is
        // delivered.
        MyApplication.getInstance().setMediaListener(track);
        shadowOf(music).receiveResult(shadowOf(music).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", true).putExtra("title", "tone.m4a"));
        shadowOf(creating).receiveResult(pick, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        // The music label shows the title carried in the result.
        assertEquals("tone.m4a", ((TextView) creating.findViewById(R.id.tv_change_music)).getText().toString());

        creating.findViewById(R.id.cv_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Rendering runs off the main thread; the wait ends when it starts the share screen.
        waitFor(() -> shadowOf(creating).peekNextStartedActivity() != null);
        Intent share = shadowOf(creating).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(progress.isShowing());
        String video = share.getStringExtra(ShareExtras.VIDEO_PATH);
        // The render lands in the creation dir; the comparison adds a separator because
        // getCreationPath returns one.
        assertEquals(AppUtils.getCreationPath(app), new File(video).getParent() + File.separator);

        // The output must keep the crop box size and gain an audio stream from the chosen track.
        String streams = probe(video, "stream=codec_type,width,height");
        assertTrue(streams, streams.contains("video," + template.getCropWidth() + "," + template.getCropHeight()));
        assertTrue(streams, streams.contains("audio"));
        // Each photo gets an equal share of the template duration. With a duration of 10 and 5
        // images, a slot lasts 2 units: slot 1 is sampled at 3 and slot 0 at 1, both mid-slot.
        double slot = (double) template.getDuration() / template.getImageCount();
        // slot 1 shows the cropped photo (blank under Robolectric's MediaStore), not the blue one it replaced
        int center = pixel(video, slot * 1.5, template.getCropWidth() / 2, template.getCropHeight() / 2);
        assertTrue(Integer.toHexString(center), Color.blue(center) < 60);
        center = pixel(video, slot * 0.5, template.getCropWidth() / 2, template.getCropHeight() / 2);
        // Slot 0 still shows its blue photo: strong blue, little red.
        assertTrue(Integer.toHexString(center), Color.blue(center) > 200 && Color.red(center) < 60);
        // the watermark sits in the bottom right corner
        Bitmap mark = BitmapFactory.decodeStream(app.getAssets().open("watermark.png"));
        // Samples the point that is the watermark's centre if it sits 12 pixels in from the right
        // and bottom edges, then compares each channel with the asset's centre pixel within 40.
        int corner = pixel(video, slot * 0.5, template.getCropWidth() - 12 - mark.getWidth() / 2, template.getCropHeight() - 12 - mark.getHeight() / 2);
        int expected = mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2);
        assertTrue(Integer.toHexString(corner), Math.abs(Color.red(corner) - Color.red(expected)) < 40
                && Math.abs(Color.green(corner) - Color.green(expected)) < 40 && Math.abs(Color.blue(corner) - Color.blue(expected)) < 40);
    }

    @Test
    public void configTokensAndFailedRenderStaysThenRetryRenders() throws Exception {
        templateWithPhotos();
        VideoCreatingActivity creating = Robolectric.buildActivity(VideoCreatingActivity.class).setup().get();
        drain();
        // Each placeholder expands to its configured token, in order, joined by the spaces between
        // them.
        assertEquals("-filter_complex alphamerge filter_complex alphamerge overlay zoom fade setsar zoompan fade concat overlay -map",
                creating.expandTokens("{system} {systembeta} {pythoncomplex} {pythonmerge} {pythono} {pythonz} {pythonf} "
                        + "{sarlog} {alphaversion} {scancode} {syscon} {logdash} {dashcode}"));

        // a photo gone: ffmpeg fails, the dialog closes and the screen stays
        File gone = new File(MyApplication.pendingPaths.get(2));
        // Moving photo 2 aside leaves ffmpeg an input that does not exist, so the render fails.
        File aside = new File(gone.getPath() + ".aside");
        assertTrue(gone.renameTo(aside));
        creating.findViewById(R.id.cv_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The failure must close the progress dialog, start nothing and keep the screen open.
        waitFor(() -> !progress.isShowing());
        assertNull(started(creating));
        assertFalse(creating.isFinishing());
        // A failed render must leave nothing behind in the creation dir.
        assertEquals(0, new File(AppUtils.getCreationPath(app)).list().length);

        // Next again once the photo is back (no music: the watermark is the input after the template's)
        assertTrue(aside.renameTo(gone));
        // Advances the main looper by one second so work posted after the failure runs before the
        // next click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        creating.findViewById(R.id.cv_next).performClick();
        // The retry uses the restored photo and no music track, and must reach the share screen.
        waitFor(() -> shadowOf(creating).peekNextStartedActivity() != null);
        Intent share = shadowOf(creating).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra(ShareExtras.VIDEO_PATH)).length() > 0);
        // The creation dir then holds only the new video, confirming the failed attempt left no
        // file.
        assertEquals(Arrays.asList(new File(share.getStringExtra(ShareExtras.VIDEO_PATH)).getName()),
                Arrays.asList(new File(AppUtils.getCreationPath(app)).list()));
    }
}
