/*
 * Starts SinglePhotoVideoActivity as the photo editor's save would and renders real videos by
 * calling the ffmpeg binary through TestSupport.run. The outputs are inspected with probe and
 * pixel. setUp clears the media listener and stickers and makes every shadow MediaPlayer report a
 * 3000 ms source. Background work (the default music copy, the theme animation, the render) is
 * awaited with waitTicking, after which the ShareVideoActivity intent or the toast is checked.
 * Reflection reads the activity's mediaPlayer field and walks the main message queue to find work
 * still pending after destroy.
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
import static com.tordevex.status.videomaker.TestSupport.text;
import static com.tordevex.status.videomaker.TestSupport.waitTicking;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.SinglePhotoVideoActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import helper.ShareExtras;
import model.MediaListener;
import utils.AppUtils;

/**
 * One edited photo becomes a 10 second video with the default theme and music, rendered by the
 * real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // With no listener set, the screen loads its default music, and the stickers left by an
        // earlier test cannot enter the render.
        app.setMediaListener(null);
        AppUtils.clearStickers();
        // The first value is the duration in milliseconds and the second the preparation delay, so
        // every player source reports a 3 s length at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private SinglePhotoVideoActivity start(File photo) {
        return build(photo).get();
    }

    private ActivityController<SinglePhotoVideoActivity> build(File photo) {
        // as the photo editor's save opens it
        Intent intent = new Intent(app, SinglePhotoVideoActivity.class)
                .putExtra("path", photo.getPath())
                .putExtra("processedImagePath", photo.getPath())
                .putExtra("type", "edit");
        // setup() runs create, start and resume, so the screen is live when build returns.
        return Robolectric.buildActivity(SinglePhotoVideoActivity.class, intent).setup();
    }

    private File photo() throws Exception {
        File photo = new File(tmp.getRoot(), "photo.png");
        // A single blue 300x200 frame from ffmpeg's colour source; -y overwrites any file already
        // there.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=300x200", "-frames:v", "1", photo.getPath());
        return photo;
    }

    private static MediaPlayer player(SinglePhotoVideoActivity activity) {
        // mediaPlayer is private, so it is read by reflection; it can be null before the music is
        // ready.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    @Test
    public void doneRendersTenSecondVideoWithDefaultThemeAndMusic() throws Exception {
        // an earlier session ended on "None"; this one starts on the default theme
        StorageUtil.selectionState = "None";
        File photo = new File(tmp.getRoot(), "photo.png");
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=blue:s=300x200", "-frames:v", "1", photo.getPath());
        SinglePhotoVideoActivity activity = start(photo);

        File music = new File(MyApplication.musicDir, "temp.mp3");
        // The default music is copied in the background, so the test polls for up to 60 s.
        waitTicking("the default music", 60, () -> app.getMediaListener() != null);
        assertEquals(music.getPath(), app.getMediaListener().getPath());
        // Comparing with the raw resource's byte count shows the whole track was copied, not just
        // part of it.
        assertEquals(getRawLength(), music.length());
        assertEquals("Default.mp3", ((TextView) activity.findViewById(R.id.txtSongName)).getText().toString());
        ImageView overlay = activity.findViewById(R.id.ivOverlay);
        waitTicking("the theme animation", 60, () -> overlay.getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.ivFootage)).getDrawable());

        // The Robolectric retriever returns only metadata registered for a path, so the music's
        // 3030 ms length is set before the render reads it.
        ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3030");
        activity.findViewById(R.id.iv_next_done).performClick();
        waitTicking("the share screen", 60, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String out = share.getStringExtra(ShareExtras.VIDEO_PATH);
        // probe prints one line per stream, then the format duration: the video's type, width and
        // height, then the audio stream, then the length.
        String[] info = probe(out, "stream=codec_type,width,height:format=duration").trim().split("\n");
        // The output is 400x400 even though the photo is 300x200.
        assertEquals("video,400,400", info[0]);
        assertEquals("audio", info[1]);
        // The video must be ten seconds long, give or take 0.3 s, even though the music is only
        // about 3 s.
        assertEquals(10.0, Double.parseDouble(info[2]), 0.3);
        // the default theme's first frame covers the top-left corner
        int[] corner = pixel(out, 60, 60);
        assertTrue(Arrays.toString(corner), isAmber(corner));
    }

    @Test
    public void musicOfAnEarlierSessionPlaysAndIsRenderedFromAPathWithSpaces() throws Exception {
        // a track with spaces in its name, picked in an earlier session
        File music = new File(tmp.getRoot(), "my song.mp3");
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=3", "-c:a", "libmp3lame", music.getPath());
        // A track already set with isListenerSet true is used as it is, so no default music is
        // loaded.
        MediaListener track = new MediaListener();
        track.path = music.getPath();
        track.title = "my song.mp3";
        app.setMediaListener(track);
        app.isListenerSet = true;
        SinglePhotoVideoActivity activity = start(photo());
        assertEquals("my song.mp3", text(activity, R.id.txtSongName));
        // The maximum of 3 matches both the 3 s tone and the 3000 ms that every shadow player
        // reports.
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBarSong)).getMax());
        assertNotNull(player(activity));

        ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        activity.findViewById(R.id.iv_next_done).performClick();
        waitTicking("the share screen", 60, () -> shadowOf(activity).peekNextStartedActivity() != null);
        String out = shadowOf(activity).getNextStartedActivity().getStringExtra(ShareExtras.VIDEO_PATH);
        // A second stream that is audio shows the path with a space in it reached ffmpeg intact.
        assertEquals("audio", probe(out, "stream=codec_type").trim().split("\n")[1]);
    }

    @Test
    public void failedAudioStepClosesTheDialogAndSaysSo() throws Exception {
        SinglePhotoVideoActivity activity = start(photo());
        waitTicking("the default music", 60, () -> app.getMediaListener() != null);
        // The file holds plain text, so the audio step must fail, while the duration set on the
        // track makes the run get that far.
        File noise = tmp.newFile("noise.mp3");
        Files.write(noise.toPath(), "not audio".getBytes());
        MediaListener track = new MediaListener();
        track.path = noise.getPath();
        track.duration = 3000;
        app.setMediaListener(track);
        activity.findViewById(R.id.iv_next_done).performClick();
        Dialog creating = ShadowDialog.getLatestDialog();
        assertTrue(creating.isShowing());
        // the music is no audio: the audio step fails
        waitTicking("the failure", 60, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Video creation failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // The creating dialog must be dismissed on failure and no share screen started.
        assertFalse(creating.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replacedAndLastMusicPlayersAndTheirLoopsEnd() throws Exception {
        ActivityController<SinglePhotoVideoActivity> controller = build(photo());
        SinglePhotoVideoActivity activity = controller.get();
        waitTicking("the default music", 60, () -> player(activity) != null);
        // each reset of the music (as a new sticker or text does) makes a new player
        for (int i = 0; i < 2; i++) {
            MediaPlayer old = player(activity);
            // Deleting the music resets it, which replaces the player; the old one must reach END,
            // meaning it was released.
            activity.findViewById(R.id.imgDeleteMusic).performClick();
            waitTicking("a new player", 60, () -> player(activity) != old);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        }
        MediaPlayer last = player(activity);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        // Five seconds of main-looper time would run any repeating update still posted by the
        // screen; none may remain.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, screenTasks());
    }

    /** Posts on the main queue that run code of the single photo screen. */
    private static int screenTasks() {
        // Walks the private linked list of messages in the main queue, from mMessages along each
        // next field.
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            // Runnables defined in the activity's code have class names beginning with the
            // activity's class name, so this prefix picks them out.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(SinglePhotoVideoActivity.class.getName())) {
                n++;
            }
        }
        return n;
    }

    private static long getRawLength() throws Exception {
        // The resource stream gives no length up front, so the bytes are counted one read at a
        // time until -1.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw._1)) {
            long n = 0;
            while (in.read() != -1) {
                n++;
            }
            return n;
        }
    }

    @Test
    public void unreadablePhotoShowsErrorAndCloses() throws Exception {
        // as on a device, data that is no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File photo = tmp.newFile("broken.png");
        Files.write(photo.toPath(), "not an image".getBytes());
        SinglePhotoVideoActivity activity = start(photo);
        waitTicking("the photo task", 60, () -> ShadowToast.getLatestToast() != null);
        assertEquals("ERROR: Cannot manipulate the selected photo!", ShadowToast.getTextOfLatestToast());
        // After the failure toast, the screen finishes instead of staying open with no photo.
        assertTrue(activity.isFinishing());
    }
}
