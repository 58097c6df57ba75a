/*
 * Runs a one-photo editing screen. It reads a photo path from the launching intent, then shrinks
 * and rotates the photo on a background task and shows it in a PhotoEditorView. The user can apply
 * crop, adjust, filter, overlay, sticker and text tools picked from a tool strip. Picking a tool
 * sets toolType and slides that tool's panel in; the panel's save button bakes the result into a
 * new source bitmap through an AsyncTask, and back or close undoes the tool and brings the strip
 * back. The final save follows the is_arrange extra: it either swaps a new file path into
 * MyApplication.deletedPaths and returns RESULT_OK, or saves a gallery file and opens
 * SinglePhotoVideoActivity.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import androidx.exifinterface.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.SlideShow.Activity.SinglePhotoVideoActivity;
import com.tordevex.status.videomaker.SlideShow.Activity.StickerStoreActivity;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.AddTextProperties;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext.TextEditorDialogFragment;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.adjust.AdjustAdapter;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.adjust.AdjustListener;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop.CropDialogFragment;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.sticker.adapter.StickerAdapter;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters.FilterListener;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters.FilterUtils;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters.FilterViewAdapter;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor.OnPhotoEditorListener;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor.OnSaveBitmap;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor.PhotoEditor;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.photoeditor.PhotoEditorView;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.BitmapStickerIcon;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.DrawableSticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.Sticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.StickerView;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.TextSticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event.AlignHorizontallyEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event.DeleteIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event.EditTextIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event.FlipHorizontallyEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.event.ZoomIconEvent;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.tools.EditingToolsAdapter;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.tools.ToolType;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.FileUtils;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.PermissionsUtils;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.ScanListner;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.SharePreferenceUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import model.StickerCategory;
import dialog.StickerDialogFragment;
import utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * One activity is the listener for the editor, its tool strip, the filter, adjust, crop, sticker
 * and text dialogs, and the panel buttons, so every callback changes the same fields and views.
 */
public class EditImageActivity extends AppCompatActivity implements OnPhotoEditorListener,
    View.OnClickListener,
    StickerAdapter.OnClickStickerListener,
    StickerDialogFragment.StickerDialogListener,
    CropDialogFragment.OnCropPhoto,
    EditingToolsAdapter.OnItemSelected,
    FilterListener,
    AdjustListener {
    /**
     * Holds the sticker subfolder name last passed to loadStickerFiles, even when that folder does
     * not exist. It is static, so each instance overwrites it.
     */
    public static String currentFolder;
    private RelativeLayout loadingView;
    /**
     * Set in bindViews. It is static so the text editor callbacks can reach it through the class
     * name, and each new instance replaces the previous one's view.
     */
    public static PhotoEditorView photoEditorView;
    /**
     * Assigned in onCreate, so it holds the most recently created editor.
     */
    public static Activity instance;
    public LinearLayout stickerListWrapper;
    public AdjustAdapter adjustAdapter;
    public ConstraintLayout filterLayout;
    public ConstraintLayout overlayLayout;
    public RelativeLayout photoViewWrapper;
    public SeekBar stickerAlphaSeekBar;
    public ImageView compareOverlayView;
    public ImageView compareAdjustView;
    public SeekBar filterIntensitySeekBar;
    public SeekBar overlayIntensitySeekBar;
    public ImageView compareFilterView;
    public RecyclerView overlayRecyclerView;
    public RecyclerView filterRecyclerView;
    public RecyclerView toolsRecyclerView;
    public PhotoEditor photoEditor;
    public ToolType toolType = ToolType.NONE;
    public TextEditorDialogFragment textEditorDialog;
    public TextEditorDialogFragment.TextEditor textEditor;
    /**
     * Filter preview thumbnails built by FilterThumbnailTask and cleared when the filter panel is
     * closed with back.
     */
    public List<Bitmap> filterBitmaps = new ArrayList<>();
    /**
     * Overlay preview thumbnails built by OverlayThumbnailTask and cleared when the overlay panel
     * is closed with back.
     */
    public List<Bitmap> overlayBitmaps = new ArrayList<>();
    /**
     * Registered with CGENativeLibrary in onCreate. loadImage opens the requested name from the
     * app assets and decodes it, and it returns null when the asset cannot be opened. loadImageOK
     * recycles the bitmap once the library reports it loaded, which frees its pixel memory on the
     * Java side.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            try {
                AssetManager assetManager = getAssets();
                InputStream is = assetManager.open(name);
                return BitmapFactory.decodeStream(is);
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };
    /**
     * Set by fitPhotoToView from the GL render viewport, truncated to whole pixels.
     */
    public int renderWidth;
    public int renderHeight;
    public LinearLayout addStickerButton;
    /**
     * Shared by the three compare buttons. While a finger is down, the GL surface is hidden at
     * alpha 0; on release it is shown again. Returning true for ACTION_DOWN claims the gesture, so
     * the matching ACTION_UP is delivered here.
     */
    View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    photoEditorView.getGLSurfaceView().setAlpha(0.0F);
                    return true;
                case MotionEvent.ACTION_UP:
                    photoEditorView.getGLSurfaceView().setAlpha(1.0F);
                    return false;
                default:
                    return true;
            }
        }
    };
    RelativeLayout stickerMoreButton;
    RecyclerView stickerCategoryRecycler;
    /**
     * Read from the is_arrange extra with "" appended, so a missing extra becomes the text "null"
     * rather than null. Only "no", in any case, takes the replace-in-list save path.
     */
    String isArrange;
    private ConstraintLayout adjustLayout;
    private RecyclerView adjustRecyclerView;
    /**
     * Built when the field is initialised, with this activity as its selection listener;
     * onToolSelected receives the taps.
     */
    private EditingToolsAdapter toolsAdapter = new EditingToolsAdapter(this);
    private TextView saveButton;
    private SeekBar adjustLevelSeekBar;
    private ImageView addTextButton;
    private ConstraintLayout stickerLayout;
    private ConstraintLayout textControlLayout;
    /**
     * Index into MyApplication.deletedPaths that is replaced on save; it defaults to 0 when the
     * extra is absent.
     */
    private int selectedPos;
    /**
     * One entry per folder in the sticker directory, each pointing at that folder's thumb.png, in
     * the order listFiles returns them.
     */
    private ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Absolute paths of the sticker files in the current category, rebuilt by loadStickerFiles.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private RelativeLayout saveControl;
    private StickerCategoryAdapter stickerCategoryAdapter;
    /**
     * Kept so that onAddStickerDialogResult can dismiss the dialog that produced the sticker.
     */
    StickerDialogFragment stickerDialog;

    /**
     * Prepares the sticker panel in a fixed order. The bundled assets are unzipped before the
     * directory is listed, so the bundled folder exists on a first run. The category list and the
     * bundled folder's files are loaded before the adapter is attached.
     */
    private void setupStickerPanel() {
        stickerListWrapper.setVisibility(View.GONE);

        stickerMoreButton = findViewById(R.id.stickerMore);
        stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(EditImageActivity.this)) {
                    Intent stickerStoreIntent = new Intent(EditImageActivity.this, StickerStoreActivity.class);
                    // Request code 444 is the one onActivityResult checks to reload categories
                    // after a visit to the store.
                    startActivityForResult(stickerStoreIntent, 444);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        stickerCategoryRecycler = findViewById(R.id.rvcat_strickers);

        stickerCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        copyStickerAssets();
        loadStickerCategories();
        // Fills stickerPaths from the bundled folder that copyStickerAssets extracts.
        loadStickerFiles("stiker");

        // The first category, if there is one, starts selected.
        if (!stickerCategories.isEmpty()) {
            stickerCategories.get(0).setSelected(true);
        }
        setupStickerCategoryList();
    }

    /**
     * A new adapter is created that reads stickerCategories directly, so later changes to that
     * list need notifyDataSetChanged.
     */
    private void setupStickerCategoryList() {
        stickerCategoryAdapter = new StickerCategoryAdapter();
        stickerCategoryRecycler.setAdapter(stickerCategoryAdapter);
    }

    /**
     * Looks up the views and wires every listener. It also builds the sticker control icons and
     * then the sticker panel. The photo view starts invisible and the loading view visible until
     * fitPhotoToView sizes the photo and ends loading.
     */
    private void bindViews() {

        stickerListWrapper = findViewById(R.id.wrapStickerList);

        photoEditorView = findViewById(R.id.photoEditorView);

        photoEditorView.setVisibility(View.INVISIBLE);
        toolsRecyclerView = findViewById(R.id.rvConstraintTools);
        filterRecyclerView = findViewById(R.id.rvFilterView);
        overlayRecyclerView = findViewById(R.id.rvOverlayView);
        adjustRecyclerView = findViewById(R.id.rvAdjustView);


        filterLayout = findViewById(R.id.filterLayout);
        overlayLayout = findViewById(R.id.overlayLayout);
        adjustLayout = findViewById(R.id.adjustLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        textControlLayout = findViewById(R.id.textControl);
        filterIntensitySeekBar = findViewById(R.id.filterIntensity);
        overlayIntensitySeekBar = findViewById(R.id.overlayIntensity);
        stickerAlphaSeekBar = findViewById(R.id.stickerAlpha);
        stickerAlphaSeekBar.setVisibility(View.GONE);
        photoViewWrapper = findViewById(R.id.wrap_photo_view);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        saveButton = findViewById(R.id.save);
        saveControl = findViewById(R.id.saveControl);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on the tap unless PermissionsUtils.checkPermissions returns
                // true.
                if (PermissionsUtils.checkPermissions(EditImageActivity.this)) {


                    // With "no", the edited image is written as a PNG into the crop folder,
                    // swapped into MyApplication.deletedPaths at selectedPos, and RESULT_OK is
                    // returned to the caller. Otherwise the image is saved and opened in
                    // SinglePhotoVideoActivity.
                    if (isArrange.equalsIgnoreCase("no")) {
                        Bitmap bitmap = photoEditorView.getCurrentBitmap();

                        // The current time in milliseconds is part of the name, so repeated saves
                        // create separate files in the crop folder.
                        Uri tempFileUri = Uri.fromFile(new File(FileUtils.getOrCreateDirectory("crop"), "cropped_" + System.currentTimeMillis() + ".png"));

                        File outFile = new File(tempFileUri.getPath());
                        //Write pictures
                        FileOutputStream fos = null;
                        boolean written = false;
                        try {
                            fos = new FileOutputStream(outFile);
                            // compress returns false when the bitmap cannot be written, and that
                            // result decides success. PNG is lossless, so the quality of 100 has
                            // no effect.
                            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    // If close fails, the file may be incomplete, so the save is
                                    // counted as failed as well.
                                    written = false;
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A failed write keeps the old path in the list and the editor open.
                        if (!written) {
                            Toast.makeText(getApplicationContext(), "Oop! Something went wrong", Toast.LENGTH_LONG).show();
                            return;
                        }


                        // Removing and then inserting at the same index replaces the entry and
                        // keeps the list's size and order. For example, [a, b, c] with selectedPos
                        // 1 becomes [a, new, c]. selectedPos must be a valid index here.
                        MyApplication.deletedPaths.remove(selectedPos);


                        MyApplication.deletedPaths.add(selectedPos, "" + outFile.getAbsolutePath());


                        // The result is set and the activity finished only inside the ad callback,
                        // after AdManager.showInterstitialAd runs it.
                        AdManager.getInstance(EditImageActivity.this).showInterstitialAd(() -> {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }, AdManager.innerCounter);

                    } else {
                        new SaveBitmapAsFile().execute();
                    }


                }
            }
        });
        compareAdjustView = findViewById(R.id.compareAdjust);
        compareAdjustView.setOnTouchListener(compareTouchListener);
        compareAdjustView.setVisibility(View.GONE);
        compareFilterView = findViewById(R.id.compareFilter);
        compareFilterView.setOnTouchListener(compareTouchListener);
        compareFilterView.setVisibility(View.GONE);
        compareOverlayView = findViewById(R.id.compareOverlay);
        compareOverlayView.setOnTouchListener(compareTouchListener);
        compareOverlayView.setVisibility(View.GONE);
        findViewById(R.id.exitEditMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Progress is passed straight to the handled sticker as its alpha. The bar is set from
        // sticker.getAlpha when a sticker is added or touched, so both use one scale.
        stickerAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Sticker sticker = photoEditorView.getCurrentSticker();
                if (sticker != null) {
                    sticker.setAlpha(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        addStickerButton = findViewById(R.id.addNewSticker);
        addStickerButton.setVisibility(View.GONE);
        addStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStickerButton.setVisibility(View.GONE);
                stickerListWrapper.setVisibility(View.VISIBLE);
                slideUp(stickerListWrapper);
            }
        });
        addTextButton = findViewById(R.id.addNewText);
        addTextButton.setVisibility(View.GONE);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoEditorView.setHandlingSticker(null);
                showAddTextDialog();
            }
        });

        adjustLevelSeekBar = findViewById(R.id.adjustLevel);
        adjustLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns progress into a fraction of the bar's maximum: 50 of 100 gives 0.5.
                // setProgress called from onAdjustChanged also lands here, because fromUser is not
                // checked.
                adjustAdapter.getCurrentAdjustModel().setSeekBarIntensity(photoEditor, (float) progress / seekBar.getMax(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each icon is a drawable, a corner position and a name, plus the event that runs when it
        // is tapped.
        BitmapStickerIcon deleteIcon;
        BitmapStickerIcon transparentDeleteIcon, zoomIcon, transparentZoomIcon, flipIcon, transparentFlipIcon, editIcon, transparentEditIcon, alignIcon, transparentAlignIcon, rotateIcon, transparentRotateIcon;
        deleteIcon = new BitmapStickerIcon(getResources().getDrawable(R.drawable.stic_close, null), BitmapStickerIcon.LEFT_TOP, "REMOVE");
        deleteIcon.setIconEvent(new DeleteIconEvent());

        transparentDeleteIcon = new BitmapStickerIcon(getResources().getDrawable(R.drawable.stic_icon_bg, null), BitmapStickerIcon.LEFT_TOP, "REMOVE");
        transparentDeleteIcon.setIconEvent(new DeleteIconEvent());

        zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_scale), BitmapStickerIcon.RIGHT_BOTTOM, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        transparentZoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_icon_bg), BitmapStickerIcon.RIGHT_BOTTOM, "ZOOM");
        transparentZoomIcon.setIconEvent(new ZoomIconEvent());


        flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_flip), BitmapStickerIcon.RIGHT_TOP, "FLIP");
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        transparentFlipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_icon_bg), BitmapStickerIcon.RIGHT_TOP, "FLIP");
        transparentFlipIcon.setIconEvent(new FlipHorizontallyEvent());


        rotateIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_rotate), BitmapStickerIcon.RIGHT_BOTTOM, "ROTATE");
        rotateIcon.setIconEvent(new ZoomIconEvent());

        transparentRotateIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_icon_bg), BitmapStickerIcon.RIGHT_BOTTOM, "ROTATE");
        transparentRotateIcon.setIconEvent(new ZoomIconEvent());


        editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_edit), BitmapStickerIcon.RIGHT_TOP, "EDIT");
        editIcon.setIconEvent(new EditTextIconEvent());

        transparentEditIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_icon_bg), BitmapStickerIcon.RIGHT_TOP, "EDIT");
        transparentEditIcon.setIconEvent(new EditTextIconEvent());


        alignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_center), BitmapStickerIcon.LEFT_BOTTOM, "ALIGN_HORIZONTALLY");
        alignIcon.setIconEvent(new AlignHorizontallyEvent());

        transparentAlignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.stic_icon_bg), BitmapStickerIcon.LEFT_BOTTOM, "ALIGN_HORIZONTALLY");
        transparentAlignIcon.setIconEvent(new AlignHorizontallyEvent());


        // Each action has a visible icon and a background-only icon that share a position and an
        // event. ROTATE uses RIGHT_BOTTOM and ZoomIconEvent, the same as ZOOM.
        photoEditorView.setIcons(Arrays.asList(transparentDeleteIcon, deleteIcon, transparentZoomIcon, zoomIcon, transparentFlipIcon, flipIcon, transparentEditIcon, editIcon, transparentRotateIcon, rotateIcon, transparentAlignIcon, alignIcon));
        photoEditorView.setBackgroundColor(Color.BLACK);
        // Unlocked so stickers can be touched. The sticker and text save and back paths lock the
        // view again.
        photoEditorView.setLocked(false);
        photoEditorView.setConstrained(true);
        // Keeps the alpha bar in step with sticker focus. It is shown with the sticker's alpha
        // when a sticker is added or touched, and hidden on a touch outside or a delete.
        photoEditorView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchOutside() {
                stickerAlphaSeekBar.setVisibility(View.GONE);
            }

            @Override
            public void onTouchDown(float x, float y) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            // Double-tapping a text sticker hides it and opens the text editor filled with its
            // properties. Back shows the hidden sticker again. Done removes the view's last
            // handling sticker and adds a new TextSticker built from the edited properties.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    sticker.setShow(false);
                    photoEditorView.setHandlingSticker(null);
                    textEditorDialog = TextEditorDialogFragment.showEdit(EditImageActivity.this, ((TextSticker) sticker).getAddTextProperties());
                    textEditor = new TextEditorDialogFragment.TextEditor() {
                        @Override
                        public void onBackButton() {
                            EditImageActivity.photoEditorView.showLastHandlingSticker();
                        }

                        @Override
                        public void onDone(AddTextProperties addTextProperties, Bitmap bitmap) {
                            photoEditorView.getStickers().remove(photoEditorView.getLastHandlingSticker());
                            photoEditorView.addSticker(new TextSticker(EditImageActivity.this, addTextProperties));
                        }
                    };
                    textEditorDialog.setOnTextEditorListener(textEditor);
                }
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                stickerAlphaSeekBar.setVisibility(View.VISIBLE);
                stickerAlphaSeekBar.setProgress(sticker.getAlpha());
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                stickerAlphaSeekBar.setVisibility(View.GONE);
            }

            @Override
            public void onTouchMove(float x, float y) {
            }

            @Override
            public void onTouchUp(float x, float y) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                // A touched text sticker is passed to replace and the view is redrawn; other
                // sticker types only update the alpha bar.
                if (sticker instanceof TextSticker) {
                    photoEditorView.replace(sticker);
                    photoEditorView.invalidate();
                }
                stickerAlphaSeekBar.setVisibility(View.VISIBLE);
                stickerAlphaSeekBar.setProgress(sticker.getAlpha());
            }
        });

        filterIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so 70 gives 0.7. This matches the bar being treated
                // as 0 to 100 elsewhere, as in setProgress(100).
                photoEditorView.setFilterIntensity((float) progress / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        overlayIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The overlay bar drives the same setFilterIntensity call as the filter bar, with
                // the same 0 to 100 scale.
                photoEditorView.setFilterIntensity((float) progress / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setupStickerPanel();
    }

    /**
     * Moves every tool panel down by its own height. onCreate calls this after layout, so the
     * heights are known.
     */
    public static void slideDownPanels(EditImageActivity activity) {
        activity.slideDown(activity.adjustLayout);
        activity.slideDown(activity.filterLayout);
        activity.slideDown(activity.stickerLayout);
        activity.slideDown(activity.textControlLayout);
        activity.slideDown(activity.overlayLayout);
    }

    /**
     * The panels are made transparent in onCreate and slid off-screen after layout; this gives
     * them back full opacity.
     */
    public static void resetPanelAlpha(EditImageActivity activity) {
        activity.adjustLayout.setAlpha(1.0F);
        activity.filterLayout.setAlpha(1.0F);
        activity.stickerLayout.setAlpha(1.0F);
        activity.textControlLayout.setAlpha(1.0F);
        activity.overlayLayout.setAlpha(1.0F);
    }

    /**
     * Unzips the bundled stiker.zip only when the target folder is missing, so an extracted folder
     * is never refreshed. If the unzip fails, the folder may still be absent and the next run
     * tries again.
     */
    private void copyStickerAssets() {
        File stickerDir = new File(StorageUtil.getStickerDirectory(this) + "/stiker");
        if (!stickerDir.exists())
            try {
                UnzipUtil.unzip(getAssets().open("stiker.zip"), StorageUtil.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Rebuilds the category list from the sticker directory's entries, none of them selected. Each
     * entry becomes a category pointing at its thumb.png, whether or not that file exists; a
     * missing thumbnail shows a fallback drawable when bound.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        File dirStickers = new File(StorageUtil.getStickerDirectory(EditImageActivity.this));

        File[] stickerCatDirs = dirStickers.listFiles();
        // An unreadable sticker directory gives no categories.
        if (stickerCatDirs == null) {
            return;
        }

        for (File stickerCatDir : stickerCatDirs) {
            stickerCategories.add(new StickerCategory(stickerCatDir.getAbsolutePath() + "/thumb.png", false));
            Log.e("EditImageActivity", "loadStickerCategories :: " + stickerCatDir.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Choosing discard sets toolType to null before finishing, so any later onBackPressed does
     * nothing. Cancel only closes the dialog.
     */
    private void showDiscardDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.dialog_discard_title).setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toolType = null;
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onAddStickerDialogResult(@NonNull Bitmap stickerBitmap) {
        Log.e("EditImageActivity", "onAddStickerDialogResult ==> " + stickerBitmap);
        stickerDialog.getDialog().dismiss();
        photoEditorView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), stickerBitmap)));
        stickerAlphaSeekBar.setVisibility(View.VISIBLE);
        stickerListWrapper.setVisibility(View.GONE);
        addStickerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        photoEditorView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
        stickerAlphaSeekBar.setVisibility(View.VISIBLE);
        stickerListWrapper.setVisibility(View.GONE);
        addStickerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilterSelected(String config) {
        photoEditor.setFilterEffect(config);
        filterIntensitySeekBar.setProgress(100);
        if (toolType == ToolType.OVERLAY)
            overlayIntensitySeekBar.setProgress(70);
        if (toolType == ToolType.OVERLAY)
            photoEditorView.getGLSurfaceView().setFilterIntensity(0.7f);

    }

    @Override
    public void onPhotoCropped(Bitmap bitmap) {
        photoEditorView.setImageSource(bitmap);
        toolType = ToolType.NONE;
        fitPhotoToView();
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        this.toolType = toolType;
        switch (toolType) {

            case CROP:
                CropDialogFragment.newInstance(this, this, photoEditorView.getCurrentBitmap());
                break;
            case ADJUST:
                hideSaveButton();
                compareAdjustView.setVisibility(View.VISIBLE);
                adjustAdapter = new AdjustAdapter(getApplicationContext(), this);
                adjustRecyclerView.setAdapter(adjustAdapter);
                adjustAdapter.setSelectedAdjust(0);
                photoEditor.setAdjustFilter(adjustAdapter.getFilterConfig());
                slideUp(adjustLayout);
                slideDown(toolsRecyclerView);
                break;
            case FILTER:
                hideSaveButton();
                new FilterThumbnailTask().execute();
                break;
            case OVERLAY:
                hideSaveButton();
                new OverlayThumbnailTask().execute();
                break;
            case STICKER:
                hideSaveButton();
                photoEditorView.setLocked(false);
                slideDown(toolsRecyclerView);

                stickerListWrapper.setVisibility(View.VISIBLE);
                slideUp(stickerLayout);
                break;
            case TEXT:
                photoEditorView.setLocked(false);
                showAddTextDialog();
                slideDown(toolsRecyclerView);
                slideUp(textControlLayout);
                addTextButton.setVisibility(View.VISIBLE);
                break;
        }

        photoEditorView.setHandlingSticker(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode && requestCode == 444) {
            loadStickerCategories();
            String stickerCategoryName = data.getStringExtra("result");
            for (int i = 0; i < stickerCategories.size(); i++) {
                if (stickerCategories.get(i).getPath().contains(stickerCategoryName)) {
                    for (int j = 0; j < stickerCategories.size(); j++) {
                        stickerCategories.get(j).setSelected(false);
                    }
                    stickerCategories.get(i).setSelected(true);
                    loadStickerFiles(stickerCategoryName);
                    stickerCategoryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (toolType != null) {
            try {
                switch (toolType) {
                    case ADJUST:
                        photoEditor.setFilterEffect("");
                        compareAdjustView.setVisibility(View.GONE);
                        slideDown(adjustLayout);
                        slideUp(toolsRecyclerView);
                        showSaveControls();
                        toolType = ToolType.NONE;
                        break;
                    case FILTER:
                        slideDown(filterLayout);
                        slideUp(toolsRecyclerView);
                        showSaveControls();
                        photoEditor.setFilterEffect("");
                        compareFilterView.setVisibility(View.GONE);
                        filterBitmaps.clear();
                        if (filterRecyclerView.getAdapter() != null) {
                            filterRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        toolType = ToolType.NONE;
                        break;
                    case OVERLAY:
                        photoEditor.setFilterEffect("");
                        compareOverlayView.setVisibility(View.GONE);
                        overlayBitmaps.clear();
                        slideUp(toolsRecyclerView);
                        slideDown(overlayLayout);
                        showSaveControls();
                        overlayRecyclerView.getAdapter().notifyDataSetChanged();
                        toolType = ToolType.NONE;
                        break;
                    case STICKER:
                        // With stickers placed and the list open, the first back only collapses
                        // the list to the add button. A second back clears every sticker and
                        // leaves the tool. With no stickers, it leaves at once.
                        if (photoEditorView.getStickers().size() > 0) {
                            if (addStickerButton.getVisibility() != View.VISIBLE) {
                                stickerListWrapper.setVisibility(View.GONE);
                                addStickerButton.setVisibility(View.VISIBLE);
                            } else {
                                photoEditorView.getStickers().clear();
                                addStickerButton.setVisibility(View.GONE);
                                slideDown(stickerLayout);
                                photoEditorView.setHandlingSticker(null);
                                slideUp(toolsRecyclerView);
                                photoEditorView.setLocked(true);
                                toolType = ToolType.NONE;
                            }
                        } else {
                            slideDown(stickerLayout);
                            addStickerButton.setVisibility(View.GONE);
                            photoEditorView.setHandlingSticker(null);
                            slideUp(toolsRecyclerView);
                            photoEditorView.setLocked(true);
                            toolType = ToolType.NONE;
                        }

                        showSaveControls();
                        break;
                    case TEXT:
                        // Any sticker still present is unsaved, because StickerSaveTask clears
                        // stickers after baking them, so leaving text mode discards them.
                        if (!photoEditorView.getStickers().isEmpty()) {
                            photoEditorView.getStickers().clear();
                            photoEditorView.setHandlingSticker(null);
                        }

                        slideDown(textControlLayout);
                        addTextButton.setVisibility(View.GONE);
                        photoEditorView.setHandlingSticker(null);
                        slideUp(toolsRecyclerView);
                        photoEditorView.setLocked(true);
                        toolType = ToolType.NONE;
                        showSaveControls();
                        break;
                    case CROP:
                    case NONE:
                        showDiscardDialog();
                        break;
                    default:
                        super.onBackPressed();
                        break;
                }
            } catch (Exception e) {
            }


        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgCloseAdjust:
            case R.id.imgCloseFilter:
            case R.id.imgCloseOverlay:
            case R.id.imgCloseSticker:
            case R.id.imgCloseText:
                showSaveControls();
                onBackPressed();
                break;


            case R.id.imgSaveAdjust:
                new ApplyFilterSaveTask().execute();
                compareAdjustView.setVisibility(View.GONE);
                slideDown(adjustLayout);
                slideUp(toolsRecyclerView);
                showSaveControls();
                toolType = ToolType.NONE;
                break;
            case R.id.imgSaveFilter:
                new ApplyFilterSaveTask().execute();
                compareFilterView.setVisibility(View.GONE);
                slideDown(filterLayout);
                slideUp(toolsRecyclerView);
                showSaveControls();
                toolType = ToolType.NONE;
                break;
            case R.id.imgSaveOverlay:
                new ApplyFilterSaveTask().execute();
                slideDown(overlayLayout);
                slideUp(toolsRecyclerView);
                compareOverlayView.setVisibility(View.GONE);
                showSaveControls();
                toolType = ToolType.NONE;
                break;

            case R.id.imgSaveSticker:
                photoEditorView.setHandlingSticker(null);
                // Locking the view and clearing the handled sticker before baking keeps selection
                // controls out of the rendered bitmap. With no stickers there is nothing to bake.
                photoEditorView.setLocked(true);
                stickerAlphaSeekBar.setVisibility(View.GONE);
                addStickerButton.setVisibility(View.GONE);
                if (!photoEditorView.getStickers().isEmpty())
                    new StickerSaveTask().execute();

                slideDown(stickerLayout);
                slideUp(toolsRecyclerView);
                showSaveControls();
                toolType = ToolType.NONE;
                break;
            case R.id.imgSaveText:
                photoEditorView.setHandlingSticker(null);
                photoEditorView.setLocked(true);
                addTextButton.setVisibility(View.GONE);
                if (!photoEditorView.getStickers().isEmpty())
                    new StickerSaveTask().execute();

                slideDown(textControlLayout);
                slideUp(toolsRecyclerView);
                showSaveControls();
                toolType = ToolType.NONE;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        AppUtils.setStatusBarColor(EditImageActivity.this, getResources().getColor(R.color.white));
        instance = this;

        bindViews();

        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

        // On API levels below 26 the window is set not to adjust for the soft keyboard.
        if (Build.VERSION.SDK_INT < 26) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        toolsRecyclerView.setLayoutManager(linearLayoutManager);
        toolsRecyclerView.setAdapter(toolsAdapter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        filterRecyclerView.setHasFixedSize(true);
        overlayRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        overlayRecyclerView.setHasFixedSize(true);
        // Adjust options are laid out in a grid of four columns.
        adjustRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adjustRecyclerView.setHasFixedSize(true);
        adjustAdapter = new AdjustAdapter(getApplicationContext(), this);
        adjustRecyclerView.setAdapter(adjustAdapter);
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        builder.setPinchTextScalable(true);
        photoEditor = builder.build();
        photoEditor.setOnPhotoEditorListener(this);

        adjustLayout.setAlpha(0.0f);
        filterLayout.setAlpha(0.0f);
        stickerLayout.setAlpha(0.0f);
        textControlLayout.setAlpha(0.0f);
        overlayLayout.setAlpha(0.0f);

        // post runs after the layout pass, so slideDownPanels sees real panel heights; before
        // layout, getHeight returns 0 and nothing would move. Opacity comes back one second later.
        findViewById(R.id.activitylayout).post(() -> slideDownPanels(this));
        new Handler().postDelayed(() -> resetPanelAlpha(this), 1000);

        SharePreferenceUtil.setNotchHeight(getApplicationContext(), 0);

        // When SharePreferenceUtil reports a notch, the photo wrapper gets a 5 dp top margin.
        if (SharePreferenceUtil.hasNotch(getApplicationContext())) {
            ConstraintLayout.LayoutParams photoViewWrapperParams = (ConstraintLayout.LayoutParams) photoViewWrapper.getLayoutParams();
            photoViewWrapperParams.topMargin = AppUtils.dpToPx(getApplicationContext(), 5);
        }

        Bundle bundle = getIntent().getExtras();
        isArrange = bundle.getString("is_arrange") + "";

        String photo = bundle.getString("SELECTED_PHOTOS");

        // Defaults to 0 when the caller does not pass selectedPos.
        selectedPos = bundle.getInt("selectedPos", 0);

        String photoPath = bundle.getString("SELECTED_PHOTOS");
        new LoadImageTask().execute(photoPath);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAdjustChanged(AdjustAdapter.AdjustModel adjust) {
        Log.d("EditImageActivity", "onAdjustChanged " + adjust.intensity + " " + adjustLevelSeekBar.getMax());
        adjustLevelSeekBar.setProgress((int) (adjust.intensity * adjustLevelSeekBar.getMax()));
    }

    /**
     * Replaces stickerPaths with every entry in the named folder whose absolute path does not
     * contain "thumb", which leaves out the category thumbnail. If the folder is not a directory,
     * the list stays empty.
     */
    public void loadStickerFiles(String path) {
        currentFolder = path;
        stickerPaths.clear();
        File dirStickers = new File(StorageUtil.getStickerDirectory(EditImageActivity.this) + "/" + currentFolder);
        if (dirStickers.isDirectory()) {
            for (File stickerFile : dirStickers.listFiles()) {
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(stickerFile.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Animates translationY from 0 to the view's height, moving it down by its full height. It
     * always starts from 0, whatever the current offset.
     */
    public void slideDown(View layout) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", 0, layout.getHeight());
        animator.start();
    }

    /**
     * The reverse of slideDown: from the view's height back to 0, its laid-out position.
     */
    public void slideUp(View layout) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight(), 0);
        animator.start();
    }

    /**
     * The dialog comes from newInstance with the category name and paths; the reference is kept so
     * onAddStickerDialogResult can dismiss it.
     */
    public void showStickerNameDialog(ArrayList<String> stickerPaths, String stickerCatName) {
        stickerDialog = new StickerDialogFragment();
        stickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        stickerDialog = StickerDialogFragment.newInstance(stickerCatName, stickerPaths, EditImageActivity.this);
        stickerDialog.show(getSupportFragmentManager(), "fragment_edit_name");
    }

    /**
     * Done adds a new TextSticker. Back only closes the text tool, through onBackPressed, when no
     * sticker has been placed yet.
     */
    public void showAddTextDialog() {
        textEditorDialog = TextEditorDialogFragment.show(this);
        textEditor = new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onBackButton() {
                if (photoEditorView.getStickers().isEmpty()) {
                    onBackPressed();
                }
            }

            @Override
            public void onDone(AddTextProperties addTextProperties, Bitmap bitmap) {

                photoEditorView.addSticker(new TextSticker(getApplicationContext(), addTextProperties));
            }
        };
        textEditorDialog.setOnTextEditorListener(textEditor);
    }

    /**
     * Shows or hides the loading view and turns the window's touch blocking on or off to match.
     * Every task calls it with true before starting and with false when done.
     */
    public void setLoading(boolean loading) {
        int visibility = View.GONE;
        if (loading) {
            // The window ignores touches while loading.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            visibility = View.VISIBLE;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        loadingView.setVisibility(visibility);
    }

    public void showSaveControls() {
        saveControl.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
    }

    public void hideSaveButton() {
        saveButton.setVisibility(View.GONE);
    }

    /**
     * After 300 ms, once the GL view has a render viewport, sizes the photo to fit. With a screen
     * width of 1080, a wrapper height of 1500 and a render of 1000x800, 1080*800/1000=864 fits, so
     * the photo takes the full width. With a 600x1200 render, 2160 is too tall, so the width
     * becomes 1500*600/1200=750 at full height. Loading ends even if sizing throws.
     */
    public void fitPhotoToView() {
        photoEditorView.postDelayed(new Runnable() {
            public void run() {
                try {
                    Display display = EditImageActivity.this.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = photoViewWrapper.getHeight();
                    float rh = photoEditorView.getGLSurfaceView().getRenderViewport().height;
                    float rw = photoEditorView.getGLSurfaceView().getRenderViewport().width;
                    renderWidth = (int) rw;
                    renderHeight = (int) rh;
                    if ((int) (width * rh / rw) <= height) {
                        // The view is centred in both branches.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        photoEditorView.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (height * rw / rh), ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                        photoEditorView.setLayoutParams(layoutParams2);
                    }
                    photoEditorView.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }

                setLoading(false);
            }
        }, 300);
    }

    /**
     * Writes the current bitmap through FileUtils.saveBitmap and asks the media scanner to index
     * it. Any exception, including a null file, gives a null path and a toast. On success,
     * SinglePhotoVideoActivity opens after the ad, and this activity stays open.
     */
    public class SaveBitmapAsFile extends AsyncTask<Void, String, String> {
        SaveBitmapAsFile() {
        }

        private void startSinglePhotoActivity(String imgPath) {
            Intent intent = new Intent(EditImageActivity.this, SinglePhotoVideoActivity.class);

            intent.putExtra("path", imgPath);
            // The same path goes in both path and processedImagePath, with type "edit".
            intent.putExtra("processedImagePath", imgPath);
            intent.putExtra("type", "edit");
            startActivity(intent);
        }

        public String doInBackground(Void... params) {
            File imgFile = FileUtils.saveBitmap(photoEditorView.getCurrentBitmap());
            try {
                MediaScannerConnection.scanFile(EditImageActivity.this.getApplicationContext(), new String[]{imgFile.getAbsolutePath()}, null, ScanListner.INSTANCE);
                return imgFile.getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }

        public void onPostExecute(String path) {
            setLoading(false);
            if (path == null) {
                Toast.makeText(getApplicationContext(), "Oop! Something went wrong", Toast.LENGTH_LONG).show();
                return;
            }
            AdManager.getInstance(EditImageActivity.this).showInterstitialAd(() -> {
                startSinglePhotoActivity(path);
            }, AdManager.innerCounter);
        }

        public void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Asks photoEditor to render the stickers into a bitmap, then polls every 100 ms until the
     * callback fills the holder. If the call throws, the outer loop requests it again. A
     * one-element array is used because the callback can only change a final holder.
     */
    class StickerSaveTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            final Bitmap[] bitmap = {null};

            while (bitmap[0] == null) {
                try {
                    photoEditor.saveStickerAsBitmap(new OnSaveBitmap() {
                        @Override
                        public void onBitmapReady(Bitmap bmp) {
                            bitmap[0] = bmp;
                        }
                    });
                    while (bitmap[0] == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            }
            return bitmap[0];
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            // The baked bitmap becomes the source, so the stickers are cleared to avoid drawing
            // them twice. The GL surface hidden in onPreExecute is shown again, and the view is
            // refitted.
            photoEditorView.setImageSource(bmp);
            photoEditorView.getStickers().clear();
            photoEditorView.getGLSurfaceView().setAlpha(1.0F);
            setLoading(false);
            fitPhotoToView();
        }

        @Override
        public void onPreExecute() {
            photoEditorView.getGLSurfaceView().setAlpha(0.0F);
            setLoading(true);
        }
    }

    /**
     * Takes the view's current rendered output through saveBitmap, waiting in 100 ms polls for the
     * callback, so the preview effect is baked into a plain bitmap.
     */
    class ApplyFilterSaveTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            final Bitmap[] bitmap = {null};
            photoEditorView.saveBitmap(new OnSaveBitmap() {
                @Override
                public void onBitmapReady(Bitmap bmp) {
                    bitmap[0] = bmp;
                }
            });
            while (bitmap[0] == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return bitmap[0];
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            photoEditorView.setImageSource(bmp);
            // The effect is already inside the new source, so it is reset to empty rather than
            // applied a second time.
            photoEditorView.setFilterEffect("");
            setLoading(false);
        }

        @Override
        public void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Decodes the photo at the given path and scales it down so its longer side is at most 1280.
     * For example, 4000x3000 gives scaleX 3.125 and scaleY 2.34, so it becomes 1280x960; 1000x800
     * has scale 0.78 and stays as it is.
     */
    class LoadImageTask extends AsyncTask<String, Bitmap, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            try {
                Uri imageUri = Uri.fromFile(new File(strings[0]));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                float bitmapWidth = (float) bitmap.getWidth();
                float bitmapHeight = (float) bitmap.getHeight();
                float scaleX = bitmapWidth / 1280.0F;
                float scaleY = bitmapHeight / 1280.0F;
                float scale = scaleX > scaleY ? scaleX : scaleY;
                if (scale > 1.0F) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth / scale), (int) (bitmapHeight / scale), false);
                }

                // Rotate bitmap if needed
                ExifInterface exif = new ExifInterface(getContentResolver().openInputStream(imageUri));
                // An image without orientation data is treated as ORIENTATION_NORMAL.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Bitmap rotatedBitmap = AppUtils.rotateBitmap(bitmap, orientation);

                // The scaled bitmap is recycled only when rotation produced a separate bitmap;
                // otherwise it is the one returned.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }

                return rotatedBitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A photo that cannot be read leaves nothing to edit.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "Oop! Something went wrong", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            photoEditorView.setImageSource(bitmap);
            fitPhotoToView();
        }

        @Override
        public void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Builds overlay previews from a 100x100 centre-cropped thumbnail of the current image, off
     * the main thread. Then it attaches a new adapter pairing them with FilterUtils.OVERLAYS,
     * slides the panel in and resets the overlay bar to full.
     */
    class OverlayThumbnailTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            overlayBitmaps.clear();
            overlayBitmaps.addAll(FilterUtils.getOverlayBitmaps(ThumbnailUtils.extractThumbnail(
                    photoEditorView.getCurrentBitmap(),
                    100, 100)));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            overlayRecyclerView.setAdapter(new FilterViewAdapter(overlayBitmaps,
                    EditImageActivity.this,
                    getApplicationContext(),
                    Arrays.asList(FilterUtils.OVERLAYS)));
            slideDown(toolsRecyclerView);
            slideUp(overlayLayout);
            compareOverlayView.setVisibility(View.VISIBLE);
            overlayIntensitySeekBar.setProgress(100);
            setLoading(false);
        }

        @Override
        public void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Same as OverlayThumbnailTask but for filters: thumbnails from FilterUtils.getFilterBitmaps,
     * paired with FilterUtils.FILTERS, in the filter panel.
     */
    class FilterThumbnailTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            filterBitmaps.clear();
            filterBitmaps.addAll(FilterUtils.getFilterBitmaps(ThumbnailUtils.extractThumbnail(
                    photoEditorView.getCurrentBitmap(),
                    100, 100)));

            Log.d("EditImageActivity", "FilterThumbnailTask " + filterBitmaps.size());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            filterRecyclerView.setAdapter(new FilterViewAdapter(filterBitmaps,
                    EditImageActivity.this,
                    getApplicationContext(),
                    Arrays.asList(FilterUtils.FILTERS)));
            slideDown(toolsRecyclerView);
            slideUp(filterLayout);
            compareFilterView.setVisibility(View.VISIBLE);
            filterIntensitySeekBar.setProgress(100);
            setLoading(false);
        }

        @Override
        public void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Shows one row per stickerCategories entry, and the selected row shows an indicator. It reads
     * the outer activity's list directly.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.stickercat_list_item, parent, false));
        }

        /**
         * Takes the second-to-last part of the thumbnail path as the folder name:
         * .../stickers/love/thumb.png gives "love". It selects only that category, reloads its
         * files, redraws the list, and opens the sticker dialog with those paths.
         */
        private void onCategoryClicked(int position, View view) {
            // The element before "thumb.png" in the "/"-split thumbnail path is the category
            // folder name, whatever the sticker directory's depth.
            String[] folderPathArr = stickerCategories.get(position).getPath().split("/");
            Log.e("onCategoryClicked: ", folderPathArr[folderPathArr.length - 2]);
            for (int i = 0; i < stickerCategories.size(); i++) {
                stickerCategories.get(i).setSelected(false);
            }
            stickerCategories.get(position).setSelected(true);
            loadStickerFiles(folderPathArr[folderPathArr.length - 2]);
            notifyDataSetChanged();
            showStickerNameDialog(stickerPaths, folderPathArr[folderPathArr.length - 2]);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Decodes the category thumbnail on the main thread; a missing or unreadable file
            // falls back to the download drawable.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategories.get(position).getPath()).getAbsolutePath());
            if (bitmap != null) {
                holder.thumbnailView.setImageBitmap(bitmap);
            } else {
                holder.thumbnailView.setImageDrawable(getDrawable(R.drawable.download));
            }

            // The listener captures the position given at bind time.
            holder.itemView.setOnClickListener(view -> onCategoryClicked(position, view));

            // Binding the selected row reloads stickerPaths from its folder, so the list tracks
            // whichever category was selected at the most recent bind.
            if (stickerCategories.get(position).isSelected()) {
                String[] split = stickerCategories.get(position).getPath().split("/");
                loadStickerFiles(split[split.length - 2]);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        /**
         * Holds the thumbnail image and the selected-state indicator for one category row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnailView;
            View selectedIndicator;

            ViewHolder(View itemView) {
                super(itemView);
                thumbnailView = itemView.findViewById(R.id.item_sticker_category);
                selectedIndicator = itemView.findViewById(R.id.imgSelectedSticker);
            }
        }

    }
}
