/*
 * Drives EditImageActivity under Robolectric with native graphics, starting from a generated
 * red-and-blue PNG passed in through intent extras. A tool is chosen by its position in
 * toolsRecyclerView (0 crop, 1 adjust, 4 sticker, 5 text), applied with its tick button, and the
 * photo is then saved. The tests check the saved pixels, the file's location and which branch the
 * save took. Background work is awaited by polling through TestSupport and then idling the main
 * looper. The static EditImageActivity.photoEditorView and MyApplication.deletedPaths are shared
 * state, and the list is cleared after each test. Separate tests cover the filter dialog, two
 * custom views and back handling.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tordevex.status.videomaker.SlideShow.Activity.SinglePhotoVideoActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.EditImageActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop.CropDialogFragment;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters.FilterDialogFragment;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters.FilterUtils;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.Sticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.TextSticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.CustomSpinner;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.SquareItemLayout;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The photo editor: each tool (crop, adjust, sticker, text) applied to a photo and saved, both save
 * branches (back to the arrange list, or on to the single-photo video), crop ratios and the
 * discard question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoEditorTest.DecodingMedia.class)
public class PhotoEditorTest {

    /**
     * Robolectric hands back a blank 100x100 bitmap from MediaStore.Images.Media.getBitmap; this
     * decodes the file as Android does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed on every path; decodeStream returns null for data it cannot
            // decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @After
    public void resetLists() {
        // deletedPaths lives on MyApplication and so outlives each test; the arrange test fills it
        // and would otherwise leak entries into later tests.
        MyApplication.deletedPaths.clear();
    }

    /** A 200x100 PNG, red on the left half and blue on the right. */
    private static File photo() throws IOException {
        // Columns 0 to 99 are red and 100 to 199 are blue; the pixel checks depend on that split
        // at x = 100.
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bmp.setPixel(x, y, Color.BLUE);
            }
        }
        // Each call overwrites the same file, so every test starts from an identical photo.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colour assertions hold after decoding.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        // Advances the main looper's clock by 1.5 seconds, running posted and delayed UI work such
        // as dialog shows and adapter binds.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitTicking("the editor", 30, done);
    }

    /** Starts the editor as OptionActivity ("yes") or SwapImageActivity ("no", with selectedPos) does. */
    private static EditImageActivity open(String path, String isArrange, Integer selectedPos) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        intent.putExtra("SELECTED_PHOTOS", path);
        intent.putExtra("rotateImage", 0);
        intent.putExtra("is_arrange", isArrange);
        // Only the "no" branch, from the arrange list, passes selectedPos; the "yes" branch leaves
        // it out.
        if (selectedPos != null) {
            intent.putExtra("selectedPos", selectedPos);
        }
        // setup() takes the activity through create, start and resume, but the photo loads
        // asynchronously, so the helper waits for the editor view to hold a bitmap.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        waitFor(() -> EditImageActivity.photoEditorView.getCurrentBitmap() != null);
        idle();
        return editor;
    }

    private static void click(RecyclerView list, int position) {
        // The item is scrolled to first because findViewHolderForAdapterPosition returns null for
        // a position that is not bound.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static CropDialogFragment openCrop(EditImageActivity editor) {
        click(editor.toolsRecyclerView, 0);
        // Returns null if the click did not open the crop dialog, and a later use then fails.
        return (CropDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("CropDialogFragment");
    }

    private static void pickRatio(CropDialogFragment crop, int position) {
        RecyclerView ratios = crop.getView().findViewById(R.id.fixed_ratio_list);
        ratios.scrollToPosition(position);
        idle();
        // The click goes to the preview view inside the item, not to the item itself.
        ratios.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspect_ratio_preview).performClick();
    }

    /** Applies the open tool with its tick and waits until the photo is replaced by the result. */
    private static void apply(EditImageActivity editor, int tickId) throws InterruptedException {
        // The wait compares references, so it relies on the tool putting a new bitmap object in
        // place rather than changing the old one.
        Bitmap before = EditImageActivity.photoEditorView.getCurrentBitmap();
        editor.findViewById(tickId).performClick();
        waitFor(() -> EditImageActivity.photoEditorView.getCurrentBitmap() != before);
        idle();
    }

    /** Save on the main screen ("yes" branch): the saved photo is handed to SinglePhotoVideoActivity. */
    private static Bitmap saveAndOpenVideo(EditImageActivity editor) throws InterruptedException {
        editor.findViewById(R.id.save).performClick();
        // Saving finishes off the main thread, so the helper waits until an activity start has
        // been recorded.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SinglePhotoVideoActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("processedImagePath"));
        // On the "yes" branch the file goes under appCacheDir/Photo, and the editor stays open
        // behind the video screen.
        assertEquals(new File(MyApplication.appCacheDir, "Photo"), saved.getParentFile());
        assertFalse(editor.isFinishing());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void cropWithRatioAndRotateThenSaveReplacesThatPhotoInTheArrangeList() throws Exception {
        String picked = photo().getPath();
        // The picked path sits at index 1 to match selectedPos 1, with neighbours on both sides
        // that must stay as they are.
        MyApplication.deletedPaths.addAll(Arrays.asList("/a.jpg", picked, "/c.jpg"));
        EditImageActivity editor = open(picked, "no", 1);

        CropDialogFragment crop = openCrop(editor);
        pickRatio(crop, 9); // 16:9
        crop.getView().findViewById(R.id.rotate).performClick();
        crop.getView().findViewById(R.id.imgSave).performClick();
        waitFor(() -> !crop.isAdded());
        idle();

        editor.findViewById(R.id.save).performClick();
        idle();
        // On the "no" branch, save finishes the editor with RESULT_OK and starts nothing.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(Arrays.asList("/a.jpg", "/c.jpg"), Arrays.asList(MyApplication.deletedPaths.get(0), MyApplication.deletedPaths.get(2)));
        // Index 1 now holds the cropped file in tempDir/crop, not the picked path.
        File saved = new File(MyApplication.deletedPaths.get(1));
        assertEquals(new File(MyApplication.tempDir, "crop"), saved.getParentFile());
        assertTrue(saved.getName().startsWith("cropped_"));
        // turned clockwise the photo is 100x200, red above blue; the 16:9 cut is its middle
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // Rotated, the photo is 100x200; a 16:9 cut at full width is 100 * 9 / 16 = 56.25, so 56
        // high. Centred, it starts near row (200 - 56) / 2 = 72, so cut row 5 is rotated row 77,
        // which is red, and row 50 is row 122, which is blue.
        assertEquals(100, result.getWidth());
        assertEquals(56, result.getHeight());
        assertEquals(Color.RED, result.getPixel(50, 5));
        assertEquals(Color.BLUE, result.getPixel(50, 50));
    }

    @Test
    public void cropRatiosFrameThePhotoAndCloseKeepsIt() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        CropDialogFragment crop = openCrop(editor);
        // Each row gives an item position and the expected cut size on the 200x100 photo. Position
        // 1 gives the largest square, 100x100; 6 gives 150x100; 8 gives 100 * 9 / 16 = 56 wide by
        // 100; 0 gives the whole frame.
        int[][] picks = {{1, 100, 100}, {6, 150, 100}, {8, 56, 100}, {0, 200, 100}};
        for (int[] pick : picks) {
            pickRatio(crop, pick[0]);
            Bitmap cut = crop.cropView.getCroppedBitmap();
            assertEquals("ratio " + pick[0], pick[1], cut.getWidth());
            assertEquals("ratio " + pick[0], pick[2], cut.getHeight());
        }

        // 1:1 takes the middle square; mirrored, blue comes first
        pickRatio(crop, 1);
        // The square covers original columns 50 to 149, so cut x = 10 is column 60, which is red,
        // and x = 90 is column 140, which is blue.
        assertEquals(Color.RED, crop.cropView.getCroppedBitmap().getPixel(10, 50));
        assertEquals(Color.BLUE, crop.cropView.getCroppedBitmap().getPixel(90, 50));
        crop.getView().findViewById(R.id.h_flip).performClick();
        assertEquals(Color.BLUE, crop.cropView.getCroppedBitmap().getPixel(10, 50));

        crop.getView().findViewById(R.id.imgClose).performClick();
        idle();
        assertFalse(crop.isAdded());
        // Closing throws the crop away, so the photo keeps its full width of 200.
        assertEquals(200, EditImageActivity.photoEditorView.getCurrentBitmap().getWidth());
    }

    @Test
    public void adjustPresetAndIntensityAppliedAndSaved() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        click(editor.toolsRecyclerView, 1);
        click(editor.findViewById(R.id.rvAdjustView), 2); // saturation
        ((SeekBar) editor.findViewById(R.id.adjustLevel)).setProgress(0);
        apply(editor, R.id.imgSaveAdjust);

        Bitmap saved = saveAndOpenVideo(editor);
        assertEquals(200, saved.getWidth());
        int left = saved.getPixel(10, 50);
        // The red pixel must change, and all its channels must end up within 8 of each other,
        // which means it has turned grey.
        assertNotEquals(Color.RED, left);
        assertTrue(Integer.toHexString(left), Math.abs(Color.red(left) - Color.green(left)) < 8
                && Math.abs(Color.green(left) - Color.blue(left)) < 8);
    }

    @Test
    public void stickerFromBundledCategoryMergedAndSaved() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        // The bundled category folder "stiker" holds a thumb.png for the category itself; every
        // other file is a sticker whose centre colour is recorded for the final check.
        File category = new File(StorageUtil.getStickerDirectory(editor), "stiker");
        assertTrue(new File(category, "thumb.png").exists());
        ArrayList<Integer> stickerColors = new ArrayList<>();
        for (File file : category.listFiles()) {
            if (!file.getName().equals("thumb.png")) {
                Bitmap sticker = BitmapFactory.decodeFile(file.getPath());
                stickerColors.add(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
            }
        }

        click(editor.toolsRecyclerView, 4);
        RecyclerView categories = editor.findViewById(R.id.rvcat_strickers);
        // Only one category is bundled, and its grid lists the three stickers in it.
        assertEquals(1, categories.getAdapter().getItemCount());
        click(categories, 0);
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals("stiker", ((TextView) dialog.getDialog().findViewById(R.id.txtStickerCategory)).getText().toString());
        RecyclerView grid = dialog.getDialog().findViewById(R.id.rvStickerGrid);
        assertEquals(3, grid.getAdapter().getItemCount());
        click(grid, 0);
        // Picking a sticker closes the grid dialog and places exactly one sticker on the editor
        // view.
        assertFalse(dialog.isAdded());
        assertEquals(1, EditImageActivity.photoEditorView.getStickers().size());
        apply(editor, R.id.imgSaveSticker);
        // Applying merges the sticker into the bitmap and removes it from the live sticker list.
        assertTrue(EditImageActivity.photoEditorView.getStickers().isEmpty());

        Bitmap saved = saveAndOpenVideo(editor);
        // The photo's centre must take one of the sticker colours while the corner stays red, so
        // the sticker landed in the middle and did not cover the whole photo.
        assertTrue(stickerColors.contains(saved.getPixel(100, 50)));
        assertEquals(Color.RED, saved.getPixel(2, 2));
    }

    @Test
    public void textFromEditorMergedAndSaved() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        click(editor.toolsRecyclerView, 5);
        DialogFragment textDialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TextEditorDialogFragment");
        ((EditText) textDialog.getDialog().findViewById(R.id.add_text_edit_text)).setText("Hello");
        // Done turns the typed text into a TextSticker, the first sticker on the editor view.
        textDialog.getDialog().findViewById(R.id.txtTextDone).performClick();
        idle();
        TextSticker text = (TextSticker) EditImageActivity.photoEditorView.getStickers().get(0);
        assertEquals("Hello", text.getAddTextProperties().getText());
        touch(text);
        // After a tap on it, the sticker still reports white as its text colour.
        assertEquals(Color.WHITE, text.getAddTextProperties().getTextColor());
        apply(editor, R.id.imgSaveText);

        Bitmap saved = saveAndOpenVideo(editor);
        int light = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Pure red and pure blue both have a green channel of 0, so only light pixels from
                // the merged text pass this test.
                if (Color.green(saved.getPixel(x, y)) > 128) {
                    light++;
                }
            }
        }
        assertTrue("white text pixels: " + light, light > 20);
        assertEquals(Color.RED, saved.getPixel(2, 2));
    }

    /** A tap (down, up) on the sticker's centre. */
    private static void touch(Sticker sticker) {
        PointF c = sticker.getMappedCenterPoint();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Events are obtained at the sticker's mapped centre in view coordinates and recycled
            // once dispatched.
            MotionEvent event = MotionEvent.obtain(0, 0, action, c.x, c.y, 0);
            EditImageActivity.photoEditorView.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void cropDialogRestoredWithoutItsPhotoClosesAndCropStillWorks() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        openCrop(editor);
        Bundle state = new Bundle();
        // The state is saved while the crop dialog is showing, as when the system stops the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(editor, state);

        // the app is restarted with the crop dialog open: the editor and the dialog are rebuilt
        EditImageActivity restored = Robolectric.buildActivity(EditImageActivity.class, editor.getIntent()).setup(state).get();
        waitFor(() -> EditImageActivity.photoEditorView.getCurrentBitmap() != null);
        idle();
        // A restored crop dialog that has no photo is removed rather than shown.
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("CropDialogFragment"));

        CropDialogFragment crop = openCrop(restored);
        pickRatio(crop, 1); // 1:1
        crop.getView().findViewById(R.id.imgSave).performClick();
        waitFor(() -> !crop.isAdded());
        idle();
        // A 1:1 cut of the 200x100 photo is 100 wide, so cropping works after the restore.
        assertEquals(100, EditImageActivity.photoEditorView.getCurrentBitmap().getWidth());
    }

    @Test
    public void filterDialogClosedWhileFilteringLeavesItsHostUsable() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity hosts the dialog, and its inputs are set directly instead of
        // through the editor.
        FilterDialogFragment filter = new FilterDialogFragment();
        filter.originalBitmap = BitmapFactory.decodeFile(photo().getPath());
        filter.thumbnails = FilterUtils.getFilterBitmaps(filter.originalBitmap);
        ArrayList<Bitmap> saved = new ArrayList<>();
        filter.filterSaveListener = saved::add;
        filter.show(host.getSupportFragmentManager(), "filter");
        idle();

        RecyclerView list = filter.getView().findViewById(R.id.rvFilterView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Starting filter 1 makes the host window untouchable while the filter runs.
        assertTrue((host.getWindow().getAttributes().flags & untouchable) != 0);
        filter.getView().findViewById(R.id.imgClose).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // Closing during filtering must still clear the flag and must not pass a result to the
        // listener.
        TestSupport.drain(); // the filter finishes after the dialog is gone

        assertFalse(filter.isAdded());
        assertEquals(0, host.getWindow().getAttributes().flags & untouchable);
        assertTrue(saved.isEmpty());
    }

    @Test
    public void squareLayoutAndSpinnerMadeInCodeAndFromLayoutAttributes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        int exactly = View.MeasureSpec.EXACTLY;
        // Both the code constructor and the inflater path are measured.
        for (View view : new View[]{new SquareItemLayout(context),
                inflater.createView(context, SquareItemLayout.class.getName(), null, attrs)}) {
            // With an exact 300x500 spec, the layout reports 300x300, taking its height from its
            // width.
            view.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(500, exactly));
            assertEquals(300, view.getMeasuredWidth());
            assertEquals(300, view.getMeasuredHeight());
        }
        assertFalse(new CustomSpinner(context).isOpened());
        // The spinner starts closed whichever constructor built it.
        assertFalse(((CustomSpinner) inflater.createView(context, CustomSpinner.class.getName(), null, attrs)).isOpened());
    }

    @Test
    public void backOnMainScreenAsksToDiscardButInAToolOnlyLeavesIt() throws Exception {
        EditImageActivity editor = open(photo().getPath(), "yes", null);
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.dialog_discard_title), shadowOf(ask).getMessage().toString());
        // The negative button only dismisses the question and keeps the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());

        click(editor.toolsRecyclerView, 1);
        // With the adjust tool open, back only leaves the tool, so the latest dialog is still the
        // earlier one.
        editor.onBackPressed();
        idle();
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(editor.isFinishing());

        // Back on the main screen asks again with a new dialog, and its positive button finishes
        // the editor.
        editor.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(ask, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }
}
