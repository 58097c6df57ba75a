/*
 * Walks the slideshow screens under Robolectric: OptionActivity, PhotoGalleryActivity,
 * SwapImageActivity and MultipleImagesActivity. These screens share state through MyApplication's
 * static selectedPaths and deletedPaths lists, its selected images and selectedImageDir, so setUp
 * empties them before every test. Photos are solid-colour JPEGs; gallery photos are also inserted
 * as rows into TestSupport.FakeMediaStore, which setUp registers under the MediaStore authority.
 * Views are measured and laid out by hand so that RecyclerView rows exist to click. The last test
 * renders through ffmpeg and checks the video with probe and raw pixel reads.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.probe;
import static com.tordevex.status.videomaker.TestSupport.run;
import static com.tordevex.status.videomaker.TestSupport.started;
import static com.tordevex.status.videomaker.TestSupport.text;
import static com.tordevex.status.videomaker.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.MultipleImagesActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.OptionActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.PhotoGalleryActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.SwapImageActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.VideoEditActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.EditImageActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import helper.ShareExtras;
import imagepicker.ImagePicker;
import model.MediaListener;

/**
 * The slideshow flow: OptionActivity's three ways in, the gallery's pick of many photos,
 * arranging them and rendering them into a video in the slideshow editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    /** How many rows the test added to the MediaStore images table. */
    private int mediaRows;
    private MyApplication app;

    /**
     * JUnit makes a new instance for each test, so mediaRows restarts at 0, but the MyApplication
     * statics do not reset, so they are cleared here.
     */
    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        MyApplication.selectedPaths.clear();
        MyApplication.deletedPaths.clear();
        app.getSelectedImages().clear();
        app.isAdShown = false;
        app.isInitialized = false;
        app.setMediaListener(null);
        // Registering the fake provider under MediaStore.AUTHORITY makes the gallery's image
        // queries read the rows added by addMediaRow.
        Robolectric.buildContentProvider(TestSupport.FakeMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /** A JPEG of one colour, written by the JDK's encoder. */
    private static File photo(File dir, String name, int rgb) throws Exception {
        dir.mkdirs();
        // 64x48, filled pixel by pixel; the later checks compare the bytes of copies against these
        // files, not colours.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A photo in the shared Pictures folder, added to the MediaStore. */
    private File mediaPhoto(String folder, String name, int rgb) throws Exception {
        File file = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder), name, rgb);
        addMediaRow(file);
        return file;
    }

    /** Adds the file's path to the MediaStore images table, as older than the rows added before. */
    private void addMediaRow(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The first row gets 1000, the next 999 and so on, so a newest-first query returns rows in
        // the order they were added.
        row.put(MediaStore.Images.Media.DATE_ADDED, 1000 - mediaRows++);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 720x1280 measure and layout makes each RecyclerView bind its visible rows;
        // without it, holder lookups return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static View item(Activity activity, int recyclerId, int position) {
        // Lays out again before each lookup, because a click may have changed the adapter's
        // contents.
        layout(activity);
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private PhotoGalleryActivity startGallery(Intent intent) throws InterruptedException {
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        // Photos load in the background, so the test waits up to 10 s for the progress bar to go,
        // then idles to apply the adapter updates.
        waitFor("the gallery", 10, () -> gallery.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    @Test
    public void optionUnpacksThemeOnceAndOpensGalleryCameraEditorAndVideoEditor() throws Exception {
        File theme = new File(StorageUtil.getStorageDir(app) + "/theme1");
        // Deleting theme1 forces the first OptionActivity to unpack it again.
        MyApplication.deleteRecursive(theme);
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertTrue(new File(theme, "thumb.png").exists());
        assertTrue(new File(theme, "d1.png").delete());
        Robolectric.buildActivity(OptionActivity.class).setup();
        // The second start does not restore d1.png, so the theme is unpacked only once.
        assertFalse("unpacked again", new File(theme, "d1.png").exists());

        option.findViewById(R.id.layoutMultipleImage).performClick();
        Intent gallery = shadowOf(option).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // No onActivity extra means the gallery is not opened from the slideshow editor.
        assertFalse(gallery.hasExtra("onActivity"));

        // single image: the camera writes a photo turned by EXIF, the editor gets it with 90 degrees
        option.findViewById(R.id.layoutSingleImage).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = ImagePicker.getCameraFile(option);
        // The JPEG is written to the same file the camera intent was told to fill.
        photo(shot.getParentFile(), shot.getName(), 0x3366cc);
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        // ROTATE_90 in EXIF is what should arrive as rotateImage 90 in the editor intent.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(option).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(option).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(shot.getCanonicalPath(), editor.getStringExtra("SELECTED_PHOTOS"));
        assertEquals(90, editor.getIntExtra("rotateImage", -1));
        assertEquals("yes", editor.getStringExtra("is_arrange"));

        // a cancelled capture leaves no empty file behind
        option.findViewById(R.id.layoutSingleImage).performClick();
        camera = shadowOf(option).getNextStartedActivityForResult();
        // Clears what was recorded, so the null check below sees only what the cancel starts.
        shadowOf(option).clearNextStartedActivities();
        File empty = ImagePicker.getCameraFile(option);
        assertTrue(empty.createNewFile());
        shadowOf(option).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(empty.exists());
        assertNull(shadowOf(option).getNextStartedActivity());

        // video: the first tap only asks for storage, then the picker opens and its pick goes to the video editor
        option.findViewById(R.id.layoutVideo).performClick();
        // Under Robolectric, a permission request appears as a started-for-result intent with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(option).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, shadowOf(option).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(option).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        option.findViewById(R.id.layoutVideo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(option).getNextStartedActivityForResult();
        // The picker is sent with request code 444, inside a chooser whose wrapped intent is the
        // video PICK.
        assertEquals(444, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The length is registered under the same data source the activity builds from this URI,
        // so the retriever returns 3500.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(option, video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
        shadowOf(option).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        Intent videoEdit = shadowOf(option).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), videoEdit.getComponent().getClassName());
        assertEquals(video.toString(), videoEdit.getStringExtra("path"));
        assertEquals(3500L, videoEdit.getLongExtra("duration", 0));

        // a video whose metadata has no length still opens the editor, with 0
        option.findViewById(R.id.layoutVideo).performClick();
        picker = shadowOf(option).getNextStartedActivityForResult();
        // Nothing is registered for media/8, so the duration comes through as 0.
        shadowOf(option).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/8")));
        assertEquals(0L, shadowOf(option).getNextStartedActivity().getLongExtra("duration", -1));
    }

    @Test
    public void galleryGroupsFoldersAndKeepsTwoToFiftyPhotosBeforeArranging() throws Exception {
        // Rows get dates 1000 for t1, 999 for p1, 998 for t2, then 997 for the gif and 996 for
        // gone.jpg, which is never written.
        File t1 = mediaPhoto("Trip", "t1.jpg", 0xff0000);
        File p1 = mediaPhoto("Pets", "p1.jpg", 0x0000ff);
        File t2 = mediaPhoto("Trip", "t2.jpg", 0x00ff00);
        File gif = photo(t1.getParentFile(), "anim.gif", 0);
        addMediaRow(gif);
        addMediaRow(new File(t1.getParentFile(), "gone.jpg"));
        PhotoGalleryActivity gallery = startGallery(new Intent(app, PhotoGalleryActivity.class));

        // Trip counts 2, so neither the gif nor the missing file is listed, and only Trip and Pets
        // form folders.
        assertEquals(2, count(gallery, R.id.recyclerFolder));
        View trip = item(gallery, R.id.recyclerFolder, 0);
        assertEquals("Trip", text(trip, R.id.tv_foldername));
        assertEquals("2", text(trip, R.id.tv_count));
        assertEquals(2, count(gallery, R.id.recyclerPhotos));
        // The gallery opens on Trip, newest first, so row 1 is t2; picking it shows the strip and
        // a count of (1).
        item(gallery, R.id.recyclerPhotos, 1).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lv_recycleview).getVisibility());
        assertEquals("(1)", text(gallery.getWindow().getDecorView(), R.id.tv_count));
        gallery.findViewById(R.id.txtNextGallery).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());

        item(gallery, R.id.recyclerFolder, 1).performClick();
        assertEquals(1, count(gallery, R.id.recyclerPhotos));
        // Tapping Pets' only photo 50 times adds it 50 times, because duplicates are allowed,
        // giving 51 with t2.
        for (int i = 0; i < 50; i++) {
            item(gallery, R.id.recyclerPhotos, 0).performClick();
        }
        assertEquals(51, count(gallery, R.id.recyclerSelectedPhotos));
        gallery.findViewById(R.id.txtNextGallery).performClick();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());

        // a tap on the strip's first thumb takes t2 out again
        item(gallery, R.id.recyclerSelectedPhotos, 0).findViewById(R.id.imageview).performClick();
        assertEquals(50, MyApplication.selectedPaths.size());
        assertFalse(MyApplication.deletedPaths.contains(t2.getAbsolutePath()));
        // The order list deletedPaths is kept equal to the selection.
        assertEquals(MyApplication.selectedPaths, MyApplication.deletedPaths);
        gallery.findViewById(R.id.txtNextGallery).performClick();
        // 50 ms of main-looper time lets the copy and the start of SwapImageActivity run.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(SwapImageActivity.class.getName(), started(gallery));

        // opened by the slideshow editor: the pick joins the earlier one and is copied in order
        MyApplication.selectedPaths.clear();
        MyApplication.deletedPaths.clear();
        MyApplication.selectedPaths.add(p1.getAbsolutePath());
        MyApplication.deletedPaths.add(p1.getAbsolutePath());
        // Opened with onActivity set, the gallery adds its pick (Trip rows 0 and 1, that is t1 and
        // t2) after p1, then returns RESULT_OK and finishes.
        PhotoGalleryActivity more = startGallery(new Intent(app, PhotoGalleryActivity.class).putExtra("onActivity", true));
        item(more, R.id.recyclerPhotos, 0).performClick();
        item(more, R.id.recyclerPhotos, 1).performClick();
        more.findViewById(R.id.txtNextGallery).performClick();
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertImages(p1, t1, t2);
    }

    /** MyApplication.selectedImageDir holds exactly these photos as img00.jpg, img01.jpg, ... */
    private void assertImages(File... sources) throws Exception {
        // Sorting the names and matching the count also proves that no extra files remain in the
        // folder.
        String[] names = MyApplication.selectedImageDir.list();
        Arrays.sort(names);
        assertEquals(sources.length, names.length);
        for (int i = 0; i < sources.length; i++) {
            File copy = new File(MyApplication.selectedImageDir, String.format("img%02d.jpg", i));
            // Each copy must be byte-identical to its source, and the selected image at the same
            // index must point to the copy.
            assertArrayEquals(copy.getName(), Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(copy.toPath()));
            assertEquals(copy.getAbsolutePath(), app.getSelectedImages().get(i).getPath());
        }
    }

    @Test
    public void arrangeReordersDeletesTakesTheEditedPhotoAndCopiesInOrder() throws Exception {
        File dir = new File(app.getCacheDir(), "picked");
        List<File> photos = Arrays.asList(photo(dir, "a.jpg", 0xff0000), photo(dir, "b.jpg", 0x00ff00),
                photo(dir, "c.jpg", 0x0000ff), photo(dir, "d.jpg", 0xffffff));
        for (File photo : photos) {
            MyApplication.selectedPaths.add(photo.getAbsolutePath());
            MyApplication.deletedPaths.add(photo.getAbsolutePath());
        }
        SwapImageActivity swap = Robolectric.buildActivity(SwapImageActivity.class,
                new Intent(app, SwapImageActivity.class)).setup().get();
        assertEquals(4, count(swap, R.id.rvVideoAlbum));

        // drag a onto c's place: a touch on the move handle starts the drag, the helper moves it
        View handle = item(swap, R.id.rvVideoAlbum, 0).findViewById(R.id.imgMove);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        RecyclerView grid = swap.findViewById(R.id.rvVideoAlbum);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // The ItemTouchHelper is the grid's first item decoration; its private callback is driven
        // directly, because no real drag gesture runs here.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(grid.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = grid.findViewHolderForAdapterPosition(0);
        // Each move steps a one place, from 0 to 1 and then to 2.
        assertTrue(callback.onMove(grid, dragged, grid.findViewHolderForAdapterPosition(1)));
        assertTrue(callback.onMove(grid, dragged, grid.findViewHolderForAdapterPosition(2)));
        // Ending the drag must leave deletedPaths as b, c, a, d.
        callback.clearView(grid, dragged);
        assertEquals(Arrays.asList(path(photos, 1), path(photos, 2), path(photos, 0), path(photos, 3)), MyApplication.deletedPaths);

        // delete b, after a cancelled first try
        item(swap, R.id.rvVideoAlbum, 0).findViewById(R.id.imgClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, MyApplication.deletedPaths.size());
        item(swap, R.id.rvVideoAlbum, 0).findViewById(R.id.imgClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(path(photos, 2), path(photos, 0), path(photos, 3)), MyApplication.deletedPaths);
        assertFalse(MyApplication.selectedPaths.contains(path(photos, 1)));
        assertEquals(3, count(swap, R.id.rvVideoAlbum));

        // edit a (now second): the editor replaces its entry as EditImageActivity does
        item(swap, R.id.rvVideoAlbum, 1).findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(swap).getNextStartedActivityForResult();
        shadowOf(swap).clearNextStartedActivities();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit opens with request code 100, and selectedPos says which entry the editor will
        // replace.
        assertEquals(100, edit.requestCode);
        assertEquals(path(photos, 0), edit.intent.getStringExtra("SELECTED_PHOTOS"));
        assertEquals("no", edit.intent.getStringExtra("is_arrange"));
        int position = edit.intent.getIntExtra("selectedPos", -1);
        assertEquals(1, position);
        File edited = photo(new File(app.getCacheDir(), "crop"), "cropped_1.png", 0x808080);
        // The test writes the edited file into deletedPaths itself, then returns RESULT_OK with an
        // empty intent.
        MyApplication.deletedPaths.remove(position);
        MyApplication.deletedPaths.add(position, edited.getAbsolutePath());
        shadowOf(swap).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());

        swap.findViewById(R.id.ivAdd).performClick();
        Intent add = shadowOf(swap).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), add.getComponent().getClassName());
        // Adding more photos opens the gallery in onActivity mode, so its pick is appended.
        assertTrue(add.getBooleanExtra("onActivity", false));

        swap.findViewById(R.id.iv_next).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Next copies c, the edited photo and d, in that order, to img00 to img02, then opens the
        // slideshow editor.
        assertImages(photos.get(2), edited, photos.get(3));
        assertEquals(MultipleImagesActivity.class.getName(), started(swap));
        assertFalse(app.isExporting);
    }

    private static String path(List<File> files, int index) {
        return files.get(index).getAbsolutePath();
    }

    @Test
    public void editorRendersThePhotosWithFrameAndMusicIntoAVideoToShare() throws Exception {
        Robolectric.buildActivity(OptionActivity.class).setup(); // unpacks theme1, the default theme
        File dir = MyApplication.selectedImageDir;
        // The folder is emptied so it holds only the three images written next.
        MyApplication.deleteRecursive(dir);
        photo(dir, "img00.jpg", 0x00ff00);
        photo(dir, "img01.jpg", 0x0000ff);
        photo(dir, "img02.jpg", 0x00ff00);
        File music = new File(app.getCacheDir(), "tone.m4a");
        // A one-second 440 Hz AAC tone becomes the music track.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:a", "aac", music.getAbsolutePath());
        MediaListener track = new MediaListener();
        track.setPath(music.getAbsolutePath());
        app.setMediaListener(track);
        MultipleImagesActivity editor = Robolectric.buildActivity(MultipleImagesActivity.class,
                new Intent(app, MultipleImagesActivity.class)).setup().get();

        // arranged again: one of three photos deleted, the arrange screen returns to the editor
        editor.findViewById(R.id.llArrange).performClick();
        ShadowActivity.IntentForResult arrange = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).clearNextStartedActivities();
        assertTrue(arrange.intent.getBooleanExtra("onActivity", false));
        File picked = new File(app.getCacheDir(), "picked");
        // Only two of the three photos are placed in the lists, as if the arrange screen's pick
        // had dropped one.
        for (File kept : Arrays.asList(photo(picked, "g.jpg", 0x00ff00), photo(picked, "b.jpg", 0x0000ff))) {
            MyApplication.selectedPaths.add(kept.getAbsolutePath());
            MyApplication.deletedPaths.add(kept.getAbsolutePath());
        }
        // The arrange screen is built from the editor's own intent, so its onActivity extra is
        // present.
        SwapImageActivity swap = Robolectric.buildActivity(SwapImageActivity.class, arrange.intent).setup().get();
        swap.findViewById(R.id.iv_next).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(swap.isFinishing());
        // The arrange screen's result is fed back to the editor, which must stay open and start
        // nothing.
        shadowOf(editor).receiveResult(arrange.intent, shadowOf(swap).getResultCode(), shadowOf(swap).getResultIntent());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.findViewById(R.id.llFrame).performClick();
        // Row 1 of the frame options applies a frame, so the frame view becomes visible.
        item(editor, R.id.rvOptions, 1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivFrame).getVisibility());
        editor.findViewById(R.id.txtExport).performClick();
        // The render runs through ffmpeg in the background, so the test waits up to 90 s for the
        // share screen.
        waitFor("the share screen", 90, () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra(ShareExtras.VIDEO_PATH));
        assertTrue(video.length() > 0);
        String streams = probe(video.getAbsolutePath(), "stream=codec_type,r_frame_rate");
        // probe prints r_frame_rate as a fraction, here frameRate over 1.
        assertTrue(streams, streams.contains("video," + MyApplication.frameRate + "/1"));
        assertTrue(streams, streams.contains("audio"));
        // two photos of 2 s joined by a 0.5 s transition
        double seconds = Double.parseDouble(probe(video.getAbsolutePath(), "format=duration").trim());
        assertEquals(3.5, seconds, 0.3);
        // the chosen frame (red border, clear inside) lies over the first photo
        byte[] corner = run("ffmpeg", "-v", "error", "-i", video.getAbsolutePath(), "-frames:v", "1",
                "-vf", "crop=2:2:1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // A strong red with little green means the frame's border covers that pixel.
        assertTrue((corner[0] & 0xff) > 200 && (corner[1] & 0xff) < 60);
    }
}
