/*
 * Robolectric tests that drive the video editor end to end with real ffmpeg. Each test builds a
 * clip, starts the editor with its path and duration extras, and waits for the preview pass's
 * processing dialog to close. It then works the theme, sticker, frame and music controls and taps
 * Next. Results are checked by probing the rendered file with ffprobe, sampling its pixels and
 * reading the share intent. Store and music screens never run: the test checks the intent started
 * for a result, then hands a result back through receiveResult.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.isAmber;
import static com.tordevex.status.videomaker.TestSupport.pixel;
import static com.tordevex.status.videomaker.TestSupport.probe;
import static com.tordevex.status.videomaker.TestSupport.run;
import static com.tordevex.status.videomaker.TestSupport.waitTicking;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.ParticleStoreActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.StickerStoreActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.VideoEditActivity;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.TextStrickers.ClgSingleFingerView;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import helper.ShareExtras;
import model.MediaListener;
import utils.AppUtils;

/**
 * The video editor: the square preview pass, theme, sticker, frame and music, and the render
 * through the real ffmpeg into the file the share screen gets.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    /**
     * A fresh folder per test, so clip.mp4, mute.mp4 and track.mp3 never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With csv=p=0 each stream prints one line (codec type, width, height) and the format's
     * duration follows on its own line, e.g. "video,400,400", "audio", then "2.01".
     */
    private static final String ENTRIES = "stream=codec_type,width,height:format=duration";

    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // A track picked in an earlier test would otherwise still be mixed into the next test's
        // render.
        app.setMediaListener(null);
        // Clears the stickers left by earlier tests, so the count after one tap is exactly 1.
        AppUtils.clearStickers();
        // The framework's players and retriever read no files here: every clip counts as 2 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** A 2 s 320x240 green clip whose left eighth is red, with a tone or silent. */
    private File video(boolean withAudio) throws Exception {
        File file = new File(tmp.getRoot(), withAudio ? "clip.mp4" : "mute.mp4");
        // Green 320x240 at 25 fps for 2 s; the drawbox fills columns 0 to 39 red, 40 of 320 being
        // the left eighth.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "color=c=0x00A000:s=320x240:r=25:d=2,drawbox=x=0:y=0:w=40:h=240:color=red:t=fill"));
        if (withAudio) {
            // Added only with sound, so the mute clip has a single video stream.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath()));
        // run fails the test unless ffmpeg exits with 0.
        run(cmd.toArray(new String[0]));
        return file;
    }

    private static boolean isGreen(int[] c) {
        // Source green is (0,160,0); the bounds leave room for encoder drift, and red (255,0,0)
        // fails the first test.
        return c[0] < 90 && c[1] > 110 && c[2] < 90;
    }

    /** Starts the editor as OptionActivity does after the video picker and waits for the preview pass. */
    private VideoEditActivity start(File video, boolean expectPreview) throws Exception {
        // 2000 ms matches both the clip and the players' 2 s in setUp.
        return start(video, expectPreview, 2000L);
    }

    private VideoEditActivity start(File video, boolean expectPreview, long duration) throws Exception {
        Intent intent = new Intent(app, VideoEditActivity.class)
                .putExtra("path", Uri.fromFile(video).toString())
                .putExtra("duration", duration);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Read right after setup, so this is the preview pass's dialog; the title check makes sure
        // the wait below watches the right one.
        Dialog processing = ShadowDialog.getLatestDialog();
        assertEquals("Processing Video...", ((TextView) processing.findViewById(R.id.txtDialogTitle)).getText().toString());
        // The clock moves 100 ms per poll, for up to 60 s, so delayed posts and the dialog's
        // dismissal run while ffmpeg works in the background.
        waitTicking("the preview pass", 60, () -> !processing.isShowing());
        // One more tick runs whatever was posted as the dialog closed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        if (expectPreview) {
            // The platform prepares the preview clip in the VideoView.
            VideoView videoView = activity.findViewById(R.id.viFootage);
            // Robolectric's VideoView never prepares by itself, so a player is prepared on the
            // same path (2 s, from setUp) and the view's listener is called by hand.
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(shadowOf(videoView).getVideoPath());
            player.prepare();
            shadowOf(videoView).getOnPreparedListener().onPrepared(player);
            // The shadow retriever knows only registered metadata, so the preview's length is
            // registered as 2000 ms.
            ShadowMediaMetadataRetriever.addMetadata(shadowOf(videoView).getVideoPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        return activity;
    }

    private static void tapItem(RecyclerView list, int position, int viewId) {
        // Ticks first so the list has laid out and bound its rows; an unbound row gives a null
        // holder.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a 3 s tone as the music: the music tab opens the picker, whose chain leaves the track on the application. */
    private void pickMusic(VideoEditActivity activity) throws Exception {
        File music = new File(tmp.getRoot(), "track.mp3");
        // A 3 s track, longer than the 2 s clip, so the render's length shows whether the music
        // stretched it.
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=3", "-c:a", "libmp3lame", music.getPath());
        activity.findViewById(R.id.ll_ibAddMusic).performClick();
        activity.findViewById(R.id.imgSelectMusic).performClick();
        // The picker must be started for a result with request code 101.
        ShadowActivity.IntentForResult picker = nextForResult(activity, MusicTabActivity.class, 101);
        MediaListener track = new MediaListener();
        track.path = music.getPath();
        track.title = "track";
        // The result carries only a flag and a title; the track itself is read from the
        // application, so it is set before the result arrives.
        app.setMediaListener(track);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", true).putExtra("title", "track"));
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> type, int requestCode) {
        // Idles first so a start that was posted is recorded.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Pops the same start from the plain queue too, so renderAndShare's peek and the null
        // check in the failure test see only later starts.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    /** Next: waits for the share screen and returns the rendered file's path. */
    private static String renderAndShare(VideoEditActivity activity) throws Exception {
        activity.findViewById(R.id.txtNext).performClick();
        // The render runs off the main thread; any started activity ends the wait, and the next
        // lines require it to be the share screen.
        waitTicking("the share screen", 60, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        String out = share.getStringExtra(ShareExtras.VIDEO_PATH);
        // The path is the assertion message, and an empty or absent file fails.
        assertTrue(out, new File(out).length() > 0);
        return out;
    }

    private static int checkedTiles(VideoEditActivity activity) {
        ViewGroup tiles = activity.findViewById(R.id.effectLayout);
        int checked = 0;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // A tile counts as selected when its check mark is visible; 0 means no theme.
            if (tiles.getChildAt(i).findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE) {
                checked++;
            }
        }
        return checked;
    }

    @Test
    public void editThemeStickerFrameMusicAndRenderOpensShareScreen() throws Exception {
        VideoEditActivity activity = start(video(true), true);
        String preview = shadowOf((VideoView) activity.findViewById(R.id.viFootage)).getVideoPath();
        // The regex drops the trailing duration line whatever its digits, leaving the streams: the
        // 320x240 clip became 400x400 and kept its audio.
        assertEquals("video,400,400\naudio", probe(preview, ENTRIES).trim().replaceAll("\\n[0-9.]+$", ""));

        // theme1 is unpacked from the assets on the first run and starts selected
        ViewGroup tiles = activity.findViewById(R.id.effectLayout);
        // Exactly one tile; clicking the selected tile must leave one checked.
        assertEquals(1, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.effectItem).performClick();
        assertEquals(1, checkedTiles(activity));

        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        // Row 0 of the sticker grid, tapped as a whole, adds one sticker view and one entry in the
        // shared list.
        tapItem(activity.findViewById(R.id.rvselect_strickers), 0, 0);
        FrameLayout container = activity.findViewById(R.id.llContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ClgSingleFingerView);
        assertEquals(1, AppUtils.stickers.size());

        activity.findViewById(R.id.ll_frame_click).performClick();
        tapItem(activity.findViewById(R.id.recyclerFrameEffect), 1, R.id.imageView);
        // Row 1's frame is scaled to the app's maximum width.
        assertEquals(MyApplication.maxWidth, ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) activity.findViewById(R.id.mIvFrame)).getDrawable()).getBitmap().getWidth());

        pickMusic(activity);
        assertEquals("track", ((TextView) activity.findViewById(R.id.txtSongName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDeleteMusic).getVisibility());

        String out = renderAndShare(activity);
        String[] info = probe(out, ENTRIES).trim().split("\n");
        assertEquals("video,400,400", info[0]);
        assertEquals("audio", info[1]);
        // Within 0.3 s of 2 s, so the 3 s track was cut to the clip.
        assertEquals(2.0, Double.parseDouble(info[2]), 0.3);
        // theme frame d1 lies over the top-left corner
        int[] corner = pixel(out, 60, 60);
        assertTrue(Arrays.toString(corner), isAmber(corner));
        // the music was mixed into the square preview, whose centred crop cut off the red edge
        int[] edge = pixel(out, 35, 200);
        // A centred square crop of 320x240 starts at (320-240)/2 = 40, just past the red columns 0
        // to 39, so x=35 of the output shows green.
        assertTrue(Arrays.toString(edge), isGreen(edge));
        // The render's dialog must be closed once the share screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeNoneAndStoreResultsChooseWhatIsRenderedAndListed() throws Exception {
        // a clip without sound still makes its preview (its audio map is optional)
        VideoEditActivity activity = start(video(false), true);
        String preview = shadowOf((VideoView) activity.findViewById(R.id.viFootage)).getVideoPath();
        // Only the first line is checked: the mute clip gives one stream line, then the duration.
        assertEquals("video,400,400", probe(preview, ENTRIES).trim().split("\n")[0]);

        activity.findViewById(R.id.imgNoneEffect).performClick();
        assertEquals(0, checkedTiles(activity));
        String plain = renderAndShare(activity);
        // Without a theme the corner shows the clip's green, where the themed render shows amber.
        assertTrue(isGreen(pixel(plain, 60, 60)));

        // the theme store hands back a folder name; case is ignored and it is selected again
        activity.findViewById(R.id.imgStore).performClick();
        ShadowActivity.IntentForResult store = nextForResult(activity, ParticleStoreActivity.class, 100);
        // Request code 100; "Theme1" differs in case from the unpacked theme1 folder, and the tile
        // still comes back selected.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Theme1"));
        assertEquals(1, checkedTiles(activity));
        String themed = renderAndShare(activity);
        assertTrue(isAmber(pixel(themed, 60, 60)));

        // a pack the sticker store unpacked is listed and selected; the strip switches back
        File pack = new File(StorageUtil.getStickerDirectory(activity), "pack2");
        pack.mkdirs();
        File stiker = new File(StorageUtil.getStickerDirectory(activity), "stiker");
        for (String name : new String[]{"thumb.png", "a.png", "b.png"}) {
            Files.copy(new File(stiker, "s1.png").toPath(), new File(pack, name).toPath());
        }
        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        RecyclerView grid = activity.findViewById(R.id.rvselect_strickers);
        // 3 items before the store result.
        assertEquals(3, grid.getAdapter().getItemCount());
        activity.findViewById(R.id.stickerMore).performClick();
        // Request code 444.
        ShadowActivity.IntentForResult stickers = nextForResult(activity, StickerStoreActivity.class, 444);
        shadowOf(activity).receiveResult(stickers.intent, Activity.RESULT_OK, new Intent().putExtra("result", "pack2"));
        // After the result the grid shows pack2's items and the category strip has two entries.
        assertEquals(2, grid.getAdapter().getItemCount());
        RecyclerView strip = activity.findViewById(R.id.rvcat_strickers);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Rows are tapped only while the grid still shows pack2's 2 items, so tapping stops once
        // some row has switched it back to 3.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (grid.getAdapter().getItemCount() == 2) {
                tapItem(strip, i, 0);
            }
        }
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void deletedMusicIsNotMixedIn() throws Exception {
        VideoEditActivity activity = start(video(false), true);
        pickMusic(activity);
        // Taken before the delete, as the field may point elsewhere afterwards.
        MediaPlayer picked = ReflectionHelpers.getField(activity, "musicPlayer");
        activity.findViewById(R.id.imgDeleteMusic).performClick();
        assertEquals("Default.mp3", ((TextView) activity.findViewById(R.id.txtSongName)).getText().toString());
        // The picked player ends in state END once the music is deleted.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(picked).getState());

        // the clip has no sound, so neither has the video
        String out = renderAndShare(activity);
        // No duration entry is asked for, so the whole output must be this single line: no audio
        // stream at all.
        assertEquals("video,400,400", probe(out, "stream=codec_type,width,height").trim());
    }

    @Test
    public void videoWithoutLengthIsPreviewedAndRendered() throws Exception {
        // the video picker passes 0 when the metadata has no length
        VideoEditActivity activity = start(video(false), true, 0L);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.effectLayout)).getChildCount());
        renderAndShare(activity);
    }

    @Test
    public void failedFfmpegStepsCloseTheirDialogs() throws Exception {
        // not a video: the preview pass fails, its dialog closes and no tool is built
        File broken = tmp.newFile("broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        // No preview is expected, so no VideoView path is read.
        VideoEditActivity failed = start(broken, false);
        // Zero tiles: the failed pass builds no theme list.
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id.effectLayout)).getChildCount());

        // unreadable music: the mix fails, the render dialog closes and nothing is shared
        VideoEditActivity activity = start(video(false), true);
        File music = tmp.newFile("noise.mp3");
        Files.write(music.toPath(), "not audio".getBytes());
        MediaListener track = new MediaListener();
        track.path = music.getPath();
        // Set straight on the application, skipping the picker, so Next mixes this file.
        app.setMediaListener(track);
        activity.findViewById(R.id.txtNext).performClick();
        // The dialog opened by Next, shown while the mix runs.
        Dialog creating = ShadowDialog.getLatestDialog();
        assertTrue(creating.isShowing());
        waitTicking("the mix to fail", 60, () -> !creating.isShowing());
        // One more second of clock, so a delayed start of the share screen would be recorded
        // before the null check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
