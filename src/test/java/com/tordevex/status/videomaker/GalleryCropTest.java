/*
 * Drives the template photo flow under Robolectric with native graphics, so bitmaps are really
 * decoded and cropped. Real PNG files registered in a fake MediaStore feed GalleryActivity, whose
 * picks land in MyApplication.deletedPaths in tap order. CropActivity reads that list, writes one
 * cropped file per photo into MyApplication.pendingPaths, then starts ArrangePhotosActivity, which
 * reorders pendingPaths and copies them for VideoCreatingActivity. The template in
 * VideoRouterActivity.item sets the photo count and the crop size, so each test sets it before
 * opening a screen. The selection lists are static and outlive a test, which is why setUp resets
 * them.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordevex.status.videomaker.TestSupport.png;
import static com.tordevex.status.videomaker.TestSupport.text;
import static com.tordevex.status.videomaker.TestSupport.waitTicking;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.MVMaster.Gallery.ArrangePhotosActivity;
import com.tordevex.status.videomaker.MVMaster.Gallery.CropActivity;
import com.tordevex.status.videomaker.MVMaster.Gallery.GalleryActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.CategoryResponse;

/**
 * The template path's photo picking: the gallery lists MediaStore folders and takes exactly the
 * template's photo count, the crop screen crops or blur-fits each to the template's crop size, the
 * arrange screen reorders them by drag, and the one-photo crop that the making screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCropTest {

    /**
     * Gives each inserted photo a larger DATE_ADDED than the one before, so a later call to photo
     * counts as newer; the folder test relies on that order. JUnit builds a new instance per test,
     * so it restarts at 0.
     */
    private int added;

    @Before
    public void setUp() {
        // Registers the fake provider under the MediaStore authority, so the inserts and queries
        // below and the gallery's own queries all go to it.
        Robolectric.buildContentProvider(TestSupport.FakeMediaStore.class).create(MediaStore.AUTHORITY);
        // The selection is static app state, so picks left by an earlier test would change the
        // counts asserted here.
        MyApplication.resetSelection();
        MyApplication.pendingPaths = new ArrayList<>();
    }

    /** The server's template of that id, as the app parses it. */
    private static CategoryResponse.Category template(int id) throws IOException {
        // Parses the stub template list with Gson as a Category array and returns the first one
        // with a matching id; an id that is not there fails the test instead of returning null.
        try (FileReader in = new FileReader("stubs/backend/templates.json")) {
            for (CategoryResponse.Category c : new Gson().fromJson(in, CategoryResponse.Category[].class)) {
                if (c.getId() == id) return c;
            }
        }
        throw new AssertionError("no template " + id);
    }

    /** Writes a PNG of one colour under the folder and adds it to MediaStore; returns its Uri. */
    private Uri photo(String folder, String name, int color) throws IOException {
        // Each photo is a 200x150 image of a single colour under DCIM/<folder>, so the crop tests
        // can check the output size against the template's crop size.
        File file = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder), name, color, 200, 150);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + added++);
        // Bucket id and bucket name are both the folder string, so the gallery groups photos by
        // that name.
        values.put(MediaStore.Images.Media.BUCKET_ID, folder);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String path(Uri photo) {
        // Finds the row by the numeric id at the end of the Uri and returns its DATA column, the
        // file path the gallery passes on.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_id=" + ContentUris.parseId(photo), null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each screen loads its content after setup returns, so the tests poll through
        // TestSupport.waitTicking instead of asserting at once.
        waitTicking("the screen", 30, done);
    }

    private static RecyclerView.ViewHolder cell(Activity activity, int recycler, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(recycler);
        // RecyclerView makes a holder only for a row it has laid out, so this waits until the row
        // at that position exists.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static Bitmap decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertNotNull(path, bitmap);
        return bitmap;
    }

    private static GalleryActivity gallery() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.recyclerPhotos);
        // The photo grid's adapter is set after setup, so this wait marks the point where the
        // media query has finished.
        await(() -> photos.getAdapter() != null);
        return gallery;
    }

    private static void pick(GalleryActivity gallery, int position) throws InterruptedException {
        // The click goes to itemLayout inside the cell, the view that toggles a pick, and not to
        // the cell root.
        cell(gallery, R.id.recyclerPhotos, position).itemView.findViewById(R.id.itemLayout).performClick();
    }

    @Test
    public void galleryListsMediaStoreFoldersAndTakesTheTemplatesCountToCrop() throws Exception {
        // Template 101 takes three photos, as the "(0/3)" counter below shows.
        VideoRouterActivity.item = template(101);
        photo("Camera", "a.png", 0xffff0000);
        photo("Screens", "b.png", 0xff00ff00);
        photo("Camera", "c.png", 0xff0000ff);
        // This file sits in Camera, yet the Camera count of 2 asserted below shows the gallery
        // leaves it out.
        photo("Camera", "d.gif.png", 0xff000000);
        Uri gone = photo("Screens", "gone.png", 0xff000000);
        // The row stays in MediaStore but its file is gone; Screens later shows one photo, so the
        // gallery skips this entry.
        new File(path(gone)).delete();

        GalleryActivity gallery = gallery();
        assertEquals("(0/3)", text(gallery, R.id.tv_count));
        RecyclerView folders = gallery.findViewById(R.id.recyclerFolder);
        assertEquals(2, folders.getAdapter().getItemCount());
        // newest first: Camera's c.png is the newest photo
        View camera = cell(gallery, R.id.recyclerFolder, 0).itemView;
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_foldername)).getText().toString());
        assertEquals("2", ((TextView) camera.findViewById(R.id.tv_count)).getText().toString());
        pick(gallery, 0);
        pick(gallery, 1);
        // Opening the Screens folder swaps the photo grid to its one listed photo, b.png.
        cell(gallery, R.id.recyclerFolder, 1).itemView.findViewById(R.id.cardView).performClick();
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.recyclerPhotos)).getAdapter().getItemCount());
        pick(gallery, 0);
        assertEquals("(3/3)", text(gallery, R.id.tv_count));
        // deletedPaths keeps tap order across folders: c.png and a.png from Camera, then b.png
        // from Screens.
        assertEquals(Arrays.asList("c.png", "a.png", "b.png"),
                Arrays.asList(new File(MyApplication.deletedPaths.get(0)).getName(),
                        new File(MyApplication.deletedPaths.get(1)).getName(), new File(MyApplication.deletedPaths.get(2)).getName()));

        gallery.findViewById(R.id.txtNextGallery).performClick();
        // The crop screen starts only after the looper runs for 100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(CropActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionStopsAtTheTemplatesCountAndNextNeedsItFull() throws Exception {
        // Template 103 takes two photos.
        VideoRouterActivity.item = template(103);
        photo("Camera", "a.png", 0xffff0000);
        photo("Camera", "b.png", 0xff00ff00);
        photo("Camera", "c.png", 0xff0000ff);
        GalleryActivity gallery = gallery();

        pick(gallery, 0);
        // With one of two picks, Next shows a toast and starts nothing.
        gallery.findViewById(R.id.txtNextGallery).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        pick(gallery, 1);
        pick(gallery, 2);
        // The third pick is refused with a toast, and the count stays at the template's two.
        assertEquals("You can't select more than  2 image.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyApplication.selectedPaths.size());
        assertEquals("(2/2)", text(gallery, R.id.tv_count));

        // the strip's cancel removes a pick from both lists; tapping a picked photo unpicks it
        cell(gallery, R.id.recyclerSelectedPhotos, 0).itemView.findViewById(R.id.imgCancel).performClick();
        // The strip's cancel removed photo 0, leaving photo 1; tapping photo 1 in the grid then
        // empties both lists.
        assertEquals(1, MyApplication.deletedPaths.size());
        pick(gallery, 1);
        assertTrue(MyApplication.selectedPaths.isEmpty() && MyApplication.deletedPaths.isEmpty());
        assertEquals("(0/2)", text(gallery, R.id.tv_count));
    }

    private static CropActivity loaded(Intent intent) throws InterruptedException {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // layoutNext becomes visible once the current photo is loaded into the crop view, which
        // happens after setup returns.
        await(() -> crop.findViewById(R.id.layoutNext).getVisibility() == View.VISIBLE);
        return crop;
    }

    /** Taps Done and waits until the crop screen takes the result. */
    private static void done(CropActivity crop, BooleanSupplier taken) throws InterruptedException {
        // Lets pending layout and posted work run before Done, so the tap acts on the loaded
        // photo.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        crop.findViewById(R.id.imgDone).performClick();
        // Saving the crop finishes after the click, so the caller's condition decides when the
        // result has been taken.
        await(taken);
    }

    @Test
    public void cropFitsEachPhotoToTheCropSizeAndArrangeReordersByDrag() throws Exception {
        VideoRouterActivity.item = template(101);
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        // Fills deletedPaths directly with three files, skipping the gallery, because CropActivity
        // reads its photos from that list.
        for (int i = 0; i < 3; i++) MyApplication.deletedPaths.add(path(photo("Camera", i + ".png", colors[i])));

        CropActivity crop = loaded(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class));
        assertEquals("(1/3)", text(crop, R.id.tv_count));
        // 540x960 is cropped at 9:16
        Bitmap frame = ((CropImageView) crop.findViewById(R.id.imgCropView)).getCroppedBitmap();
        // The 200x150 source is cropped to the template's 9:16 frame; 0.05 allows for rounding in
        // the crop rectangle.
        assertEquals(9 / 16f, frame.getWidth() / (float) frame.getHeight(), 0.05f);
        done(crop, () -> MyApplication.pendingPaths.size() == 1);
        // After a Done the next photo loads, and the counter and the Next layout show when it is
        // ready.
        await(() -> text(crop, R.id.tv_count).equals("(2/3)") && crop.findViewById(R.id.layoutNext).getVisibility() == View.VISIBLE);
        // btnFull switches the second photo to the fit mode, where the whole photo is set inside
        // the frame instead of cut.
        crop.findViewById(R.id.btnFull).performClick();
        done(crop, () -> MyApplication.pendingPaths.size() == 2);
        await(() -> crop.findViewById(R.id.layoutNext).getVisibility() == View.VISIBLE);
        done(crop, () -> MyApplication.pendingPaths.size() == 3);

        // A copy, because the arrange step below reorders pendingPaths itself.
        List<String> cropped = new ArrayList<>(MyApplication.pendingPaths);
        for (int i = 0; i < 3; i++) {
            // Outputs are named image0.png, image1.png, image2.png by position, and each is
            // exactly 540x960 in either mode.
            assertEquals("image" + i + ".png", new File(cropped.get(i)).getName());
            Bitmap out = decode(cropped.get(i));
            assertEquals(540, out.getWidth());
            assertEquals(960, out.getHeight());
        }
        // The arrange screen starts from work posted after the third save, so the looper runs
        // first.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(ArrangePhotosActivity.class.getName(), next.getComponent().getClassName());

        // drag the first photo by its move handle onto the second cell
        ArrangePhotosActivity arrange = Robolectric.buildActivity(ArrangePhotosActivity.class, next).setup().get();
        RecyclerView grid = arrange.findViewById(R.id.recyclerArrangeImages);
        View first = cell(arrange, R.id.recyclerArrangeImages, 0).itemView;
        View second = cell(arrange, R.id.recyclerArrangeImages, 1).itemView;
        // Starts 10 px inside the first cell, where its move handle is, so the touch begins a drag
        // rather than a scroll.
        float x = first.getLeft() + 10, y = first.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart carry the touch to the second cell's left edge, with the looper
        // run between steps so the drag helper sees the motion as it would on a device.
        for (int step = 1; step <= 5; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE,
                    x + (second.getLeft() - first.getLeft()) * step / 5f, y, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + second.getLeft() - first.getLeft(), y, 0));
        // Lifts on the second cell and lets the drop finish; the first two paths then swap places
        // in pendingPaths.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(cropped.get(1), cropped.get(0), cropped.get(2)), MyApplication.pendingPaths);

        arrange.findViewById(R.id.imgNextArrange).performClick();
        assertEquals(VideoCreatingActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
        // Lets the copies finish before the bytes are compared.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) {
            // Copies are named img00.jpg, img01.jpg, img02.jpg in arranged order and hold the same
            // bytes as the arranged files.
            File copy = new File(MyApplication.selectedImageDir, String.format("img%02d.jpg", i));
            assertArrayEquals(Files.readAllBytes(new File(MyApplication.pendingPaths.get(i)).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void doneAgainAfterComingBackFromTheMakingScreenKeepsOnePath() throws Exception {
        VideoRouterActivity.item = template(103);
        // Only one photo is queued, so the first Done ends the queue and starts the making screen.
        MyApplication.deletedPaths.add(path(photo("Camera", "a.png", 0xffff0000)));
        CropActivity crop = loaded(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class));
        done(crop, () -> MyApplication.pendingPaths.size() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals(VideoCreatingActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());

        // peek leaves the started intent in place, so the assertion below can still read it.
        done(crop, () -> shadowOf(crop).peekNextStartedActivity() != null);
        // A second Done keeps one entry in pendingPaths rather than adding a second.
        assertEquals(1, MyApplication.pendingPaths.size());
        assertEquals(VideoCreatingActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onePhotoCropTakesThePickedContentUriAndReturnsCropUrl() throws Exception {
        // Template 102 crops at 960x540.
        VideoRouterActivity.item = template(102);
        // A path already in pendingPaths, checked at the end to show the one-photo crop leaves the
        // list as it was.
        MyApplication.pendingPaths.add("/kept.png");
        Uri picked = photo("Camera", "one.png", 0xffff0000);

        // as VideoCreatingActivity sends it: the content Uri ChoosePhotoActivity returned
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("mUrl", picked);
        CropActivity crop = loaded(intent);
        // 960x540 is cropped at 16:9
        Bitmap frame = ((CropImageView) crop.findViewById(R.id.imgCropView)).getCroppedBitmap();
        assertEquals(16 / 9f, frame.getWidth() / (float) frame.getHeight(), 0.05f);
        // In this mode Done ends the screen with a result instead of starting another.
        done(crop, crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The output path comes back in the cropUrl extra, and the file is the template's 960x540.
        Bitmap out = decode(shadowOf(crop).getResultIntent().getStringExtra("cropUrl"));
        assertEquals(960, out.getWidth());
        assertEquals(540, out.getHeight());
        assertEquals(Arrays.asList("/kept.png"), MyApplication.pendingPaths);
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("Can't load image"));
    }
}
