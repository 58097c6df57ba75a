/*
 * Work is split between a preview loop and an export path. onCreate builds three option adapters
 * that take turns in one horizontal RecyclerView, reads the photos, and starts a main-looper
 * Handler that advances the preview every PHOTO_SECONDS. The chosen theme lives in
 * MyApplication.defaultThemeName, the transition and frame in transitionIndex and frameIndex, and
 * the music in the app's media listener. startRender snapshots these on the UI thread and runs
 * ffmpeg on a worker thread with buildCommand's arguments; onRenderDone returns to the UI thread.
 * The rendering flag spans that whole interval and blocks clicks and back.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Activity.ShareVideoActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Music.Activity.MusicTabActivity;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import adapters.FrameAssetAdapter;
import adapters.ThemeAdapter;
import adapters.ThemeAdapter2;
import db.FrameCallback;
import helper.ShareExtras;
import interfaces.OnThemeClickListener;
import model.MediaListener;
import model.ThemeItem;
import utils.AppUtils;

/**
 * The slideshow editor. It previews the photos of MyApplication.selectedImageDir (imgNN.jpg, in
 * name order), lets the user choose a theme (the particle frames of a theme folder, laid over the
 * video), a transition between photos, a frame (assets/Border) and music (MusicTabActivity), and
 * add or arrange photos again (PhotoGalleryActivity / SwapImageActivity with "onActivity"). Export
 * renders everything with ffmpeg at MyApplication.frameRate into the creations folder and opens
 * ShareVideoActivity.
 */
public class MultipleImagesActivity extends AppCompatActivity implements View.OnClickListener, FrameCallback, OnThemeClickListener {

    /**
     * Log tag; the messages below are logged at error level.
     */
    private static final String TAG = MultipleImagesActivity.class.getSimpleName();
    /**
     * The ffmpeg xfade transitions offered, in the order of AppUtils.themeImages.
     */
    public static final String[] TRANSITIONS = {"fade", "slideleft", "wipeleft", "circleopen", "dissolve"};
    /**
     * How long each photo is shown, in seconds.
     */
    private static final int PHOTO_SECONDS = 2;
    /**
     * How long a transition between two photos lasts, in seconds.
     */
    private static final float TRANSITION_SECONDS = 0.5f;
    /**
     * Request codes tell the returning activity apart in onActivityResult.
     */
    private static final int REQUEST_MUSIC = 101;
    private static final int REQUEST_ADD_PHOTOS = 102;
    private static final int REQUEST_ARRANGE = 103;

    private MyApplication app;
    private ImageView previewImage, frameImage;
    private TextView musicNameText, exportText;
    private RelativeLayout progressLayout;
    private RecyclerView optionsRecycler;

    /**
     * Photo files in name order; both the preview loop and the export read this list.
     */
    private final ArrayList<File> photos = new ArrayList<>();
    /**
     * Sorted theme folders; a click position from themeAdapter indexes this list.
     */
    private final ArrayList<File> themeFolders = new ArrayList<>();
    private final ArrayList<ThemeItem> transitions = new ArrayList<>();
    private final ArrayList<ThemeItem> frames = new ArrayList<>();
    /**
     * Asset paths kept parallel to frames, so a frame position is also an index here; it stays
     * empty when assets/Border cannot be listed.
     */
    private String[] framePaths = new String[0];
    private ThemeAdapter themeAdapter;
    private ThemeAdapter2 transitionAdapter;
    private FrameAssetAdapter frameAdapter;
    /**
     * Indexes TRANSITIONS; it is clamped into range only when a render starts.
     */
    private int transitionIndex;
    private int frameIndex;
    /**
     * True from startRender until onRenderDone.
     */
    private boolean rendering;

    /**
     * Posts to the main looper, so the preview loop and the delayed reload run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int previewIndex;
    /**
     * Reposts itself after each step, forming the preview loop; restartPreview and onPause control
     * it.
     */
    private final Runnable showNextPhoto = new Runnable() {
        @Override
        public void run() {
            if (!photos.isEmpty()) {
                // Wraps around: with three photos the index goes 0, 1, 2, 0.
                previewIndex = (previewIndex + 1) % photos.size();
                Glide.with(MultipleImagesActivity.this).load(photos.get(previewIndex)).into(previewImage);
            }
            // Reposts even with no photos, so the loop keeps running until its callbacks are
            // removed.
            handler.postDelayed(this, PHOTO_SECONDS * 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images);
        app = MyApplication.getInstance();

        previewImage = findViewById(R.id.ivPreview);
        frameImage = findViewById(R.id.ivFrame);
        musicNameText = findViewById(R.id.txtMusicName);
        exportText = findViewById(R.id.txtExport);
        progressLayout = findViewById(R.id.rlProgress);
        // Hidden until an export starts.
        progressLayout.setVisibility(View.GONE);
        optionsRecycler = findViewById(R.id.rvOptions);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        findViewById(R.id.ivBack).setOnClickListener(this);
        exportText.setOnClickListener(this);
        findViewById(R.id.llTheme).setOnClickListener(this);
        findViewById(R.id.llTransition).setOnClickListener(this);
        findViewById(R.id.llFrame).setOnClickListener(this);
        findViewById(R.id.llMusic).setOnClickListener(this);
        findViewById(R.id.llAddPhotos).setOnClickListener(this);
        findViewById(R.id.llArrange).setOnClickListener(this);

        // All three adapters exist before any button can swap them in; the theme list is shown
        // first.
        setupThemes();
        setupTransitions();
        setupFrames();
        optionsRecycler.setAdapter(themeAdapter);
        loadPhotos();
    }

    /**
     * One entry per theme folder; the checked one is MyApplication.defaultThemeName.
     */
    private void setupThemes() {
        themeFolders.clear();
        // Only subdirectories count as themes; listFiles gives null when the folder is missing,
        // which leaves the list empty.
        File[] dirs = new File(StorageUtil.getStorageDir(this)).listFiles(File::isDirectory);
        if (dirs != null) {
            // A case-insensitive name sort keeps positions stable between runs.
            Arrays.sort(dirs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            themeFolders.addAll(Arrays.asList(dirs));
        }
        themeAdapter = new ThemeAdapter(themeFolders, this);
        // Theme clicks go to onThemeFolderClick, which sets MyApplication.defaultThemeName.
        themeAdapter.setClickListener(this::onThemeFolderClick);
    }

    /**
     * One entry per transition; the one saved by ThemeAdapter2 (prefs "theme") is selected.
     */
    private void setupTransitions() {
        transitions.clear();
        // The count comes from AppUtils.themeImages, not TRANSITIONS; startRender clamps the index
        // into TRANSITIONS' five entries.
        for (int i = 0; i < AppUtils.themeImages.length; i++) {
            transitions.add(new ThemeItem());
        }
        transitionAdapter = new ThemeAdapter2(transitions, this, this);
        // The saved position is checked before the adapter selects it.
        transitionIndex = savedPosition("theme", transitions.size());
        transitionAdapter.selectTheme(transitionIndex);
    }

    /**
     * One entry per file of assets/Border (the first is "no frame"); the one saved by
     * FrameAssetAdapter (prefs "frame") is applied.
     */
    private void setupFrames() {
        frames.clear();
        try {
            String[] names = getAssets().list("Border");
            if (names != null) {
                // Sorting makes positions follow name order, and framePaths is filled in the same
                // order as frames.
                Arrays.sort(names);
                framePaths = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    framePaths[i] = "Border" + File.separator + names[i];
                    frames.add(new ThemeItem());
                }
            }
        } catch (IOException e) {
            // On failure frames stays empty, so savedPosition resets the frame to 0 and no overlay
            // is shown.
            e.printStackTrace();
        }
        frameAdapter = new FrameAssetAdapter(framePaths, frames, this, this);
        frameIndex = savedPosition("frame", frames.size());
        frameAdapter.applyFrame(frameIndex);
        // Shows the overlay for the restored frame at start.
        showFrame();
    }

    /**
     * The "position" saved in the prefs file by the adapter; one outside 0..count-1 is reset to 0
     * (and saved) before the adapter reads it.
     */
    private int savedPosition(String prefsName, int count) {
        // Mode 0 is MODE_PRIVATE; the adapters keep their "position" in these same files.
        SharedPreferences prefs = getSharedPreferences(prefsName, 0);
        int position = prefs.getInt("position", 0);
        // Example: a saved 7 with five entries becomes 0. commit writes synchronously, so the
        // adapter then reads 0.
        if (position < 0 || position >= count) {
            position = 0;
            prefs.edit().putInt("position", 0).commit();
        }
        return position;
    }

    /**
     * Reads the photos of the slideshow folder and restarts the preview from the first one.
     */
    private void loadPhotos() {
        photos.clear();
        // Only names ending in ".jpg", in any case, are kept; listFiles gives null for a missing
        // or unreadable folder, which leaves no photos.
        File[] files = MyApplication.selectedImageDir.listFiles((dir, name) -> name.toLowerCase(Locale.ENGLISH).endsWith(".jpg"));
        if (files != null) {
            // A plain, case-sensitive name sort: img01 comes before img10 because the numbers have
            // two digits.
            Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
            photos.addAll(Arrays.asList(files));
        }
        Log.e(TAG, "photos: " + photos.size());
        previewIndex = 0;
        if (!photos.isEmpty()) {
            Glide.with(this).load(photos.get(0)).into(previewImage);
        }
        // Restarting removes any pending step, so the new first photo gets its full time.
        restartPreview();
    }

    private void restartPreview() {
        // Removing first keeps a single pending step; without it, onResume and loadPhotos would
        // each add a loop and the preview would advance faster.
        handler.removeCallbacks(showNextPhoto);
        handler.postDelayed(showNextPhoto, PHOTO_SECONDS * 1000L);
    }

    private void showFrame() {
        // Index 0, or any index beyond the asset list, hides the overlay.
        if (frameIndex > 0 && frameIndex < framePaths.length) {
            Bitmap bitmap = frameAdapter.loadAssetBitmap(this, framePaths[frameIndex]);
            frameImage.setImageBitmap(bitmap);
            frameImage.setVisibility(View.VISIBLE);
        } else {
            frameImage.setImageDrawable(null);
            frameImage.setVisibility(View.GONE);
        }
    }

    private void onThemeFolderClick(int position) {
        // Positions outside the folder list are ignored.
        if (position < 0 || position >= themeFolders.size()) {
            return;
        }
        MyApplication.defaultThemeName = themeFolders.get(position).getName();
        // Rebinds all rows so the check mark follows the new defaultThemeName.
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeClick(int position) {
        // Only stored; the preview does not change, and the value is used at the next export.
        transitionIndex = position;
    }

    @Override
    public void onFrameSelected(int position) {
        // The adapter applies the frame first; then the overlay view is refreshed from the new
        // index.
        frameAdapter.applyFrame(position);
        frameIndex = position;
        showFrame();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // While rendering, every button is ignored, including the back icon.
        if (rendering) {
            return;
        }
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.txtExport) {
            startRender();
        } else if (id == R.id.llTheme) {
            // The three lists share one RecyclerView; switching only swaps adapters, and each
            // adapter keeps its own selection.
            optionsRecycler.setAdapter(themeAdapter);
        } else if (id == R.id.llTransition) {
            optionsRecycler.setAdapter(transitionAdapter);
        } else if (id == R.id.llFrame) {
            optionsRecycler.setAdapter(frameAdapter);
        } else if (id == R.id.llMusic) {
            startActivityForResult(new Intent(this, MusicTabActivity.class), REQUEST_MUSIC);
        } else if (id == R.id.llAddPhotos) {
            Intent intent = new Intent(this, PhotoGalleryActivity.class);
            // Tells the gallery it was opened from this editor.
            intent.putExtra("onActivity", true);
            startActivityForResult(intent, REQUEST_ADD_PHOTOS);
        } else if (id == R.id.llArrange) {
            Intent intent = new Intent(this, SwapImageActivity.class);
            intent.putExtra("onActivity", true);
            startActivityForResult(intent, REQUEST_ARRANGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_MUSIC) {
            // Only the title is shown here; the music file is read from the app's media listener
            // at export time.
            if (data != null && data.getBooleanExtra("result", false)) {
                musicNameText.setText(data.getStringExtra("title"));
            }
        } else if (requestCode == REQUEST_ADD_PHOTOS) {
            // The gallery copies the photos 50 ms after it finishes, on this same thread; a
            // reload posted with the same delay runs after that copy.
            handler.postDelayed(this::loadPhotos, 50);
        } else if (requestCode == REQUEST_ARRANGE) {
            // An arrange result is reloaded at once, with no delay.
            loadPhotos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop that onPause stopped, so photos do not advance while the screen is
        // hidden.
        restartPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(showNextPhoto);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while rendering, so the activity stays to receive the result.
        if (rendering) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The chosen theme folder, when it holds the d%d.png frames an overlay needs; else null.
     */
    private File selectedThemeFolder() {
        for (File folder : themeFolders) {
            // Matches the chosen theme name ignoring case.
            if (folder.getName().equalsIgnoreCase(MyApplication.defaultThemeName)) {
                // ffmpeg's image2 input looks for a first frame numbered 0 to 4 by default, so any
                // of d0.png to d4.png makes the folder usable.
                for (int i = 0; i <= 4; i++) {
                    if (new File(folder, "d" + i + ".png").exists()) {
                        return folder;
                    }
                }
            }
        }
        // When no folder matches, or none has frames, the export has no theme overlay.
        return null;
    }

    /**
     * The path of the chosen music, or null when there is none.
     */
    private String selectedMusicPath() {
        MediaListener media = app.getMediaListener();
        // Null when there is no listener, no path, or the file is gone; the video is then made
        // without sound.
        if (media == null || media.getPath() == null || !new File(media.getPath()).exists()) {
            return null;
        }
        return media.getPath();
    }

    private void copyAsset(String assetPath, File dest) throws IOException {
        // try-with-resources closes both streams even when the copy fails.
        try (InputStream in = getAssets().open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            AppUtils.copyStream(in, out);
        }
    }

    private void startRender() {
        // With no photos no thread is started and the editor stays usable.
        if (photos.isEmpty()) {
            Toast.makeText(this, "No images to create a video", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set and the preview stopped before the thread starts, so no click can slip
        // in.
        rendering = true;
        handler.removeCallbacks(showNextPhoto);
        progressLayout.setVisibility(View.VISIBLE);
        // A copy of the list, so a reload during the render cannot change the input.
        final ArrayList<File> input = new ArrayList<>(photos);
        final File theme = selectedThemeFolder();
        final String music = selectedMusicPath();
        // Example: index 7 becomes 4 ("dissolve"), and -1 becomes 0 ("fade").
        final String transition = TRANSITIONS[Math.min(Math.max(transitionIndex, 0), TRANSITIONS.length - 1)];
        // Captured on the UI thread; the worker uses this copy, not the field.
        final int frame = frameIndex;
        new Thread(() -> {
            File output = null;
            int rc = -1;
            try {
                File frameFile = null;
                // ffmpeg takes file paths, so the chosen asset is copied to
                // tempDir/slideshow/frame.png first.
                if (frame > 0 && frame < framePaths.length) {
                    File workDir = new File(MyApplication.tempDir, "slideshow");
                    workDir.mkdirs();
                    frameFile = new File(workDir, "frame.png");
                    copyAsset(framePaths[frame], frameFile);
                }
                File outDir = app.videoOutputDir;
                outDir.mkdirs();
                // Named to the second; a second export within the same second reuses the name, and
                // -y overwrites it.
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                output = new File(outDir, "Slideshow_" + stamp + ".mp4");
                String[] command = buildCommand(input, transition, theme, frameFile, music, output);
                Log.e(TAG, "ffmpeg " + Arrays.toString(command));
                // Blocks this worker thread until ffmpeg ends and returns its exit code.
                rc = FFmpeg.execute(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final int result = rc;
            final File video = output;
            // The result is handed to the UI thread because onRenderDone touches views.
            runOnUiThread(() -> onRenderDone(result, video));
        }).start();
    }

    private void onRenderDone(int rc, File video) {
        // Cleared first, so buttons and back work again on both outcomes.
        rendering = false;
        progressLayout.setVisibility(View.GONE);
        // Return code 0 is success.
        if (rc == 0 && video != null && video.exists()) {
            // Registers the file with the gallery, then opens the share screen with its path.
            AppUtils.refreshGallery(this, video);
            Intent intent = new Intent(this, ShareVideoActivity.class);
            intent.putExtra(ShareExtras.VIDEO_PATH, video.getAbsolutePath());
            startActivity(intent);
        } else {
            if (video != null) {
                // Removes a partial or unusable file so no broken video is left in the output
                // folder.
                video.delete();
            }
            Toast.makeText(this, "Video creation failed", Toast.LENGTH_SHORT).show();
            // Only the failure path restarts the preview here; after success, onResume restarts it
            // when the user returns.
            restartPreview();
        }
    }

    /**
     * The ffmpeg arguments: every photo is shown PHOTO_SECONDS, fitted into a
     * maxWidth x maxHeight square, joined to the next by the xfade transition; then the theme's
     * looping d%d.png frames and the frame image are laid over it, and the music (looped) is
     * added. Video at MyApplication.frameRate, H.264 + AAC.
     */
    static String[] buildCommand(ArrayList<File> input, String transition, File theme, File frame, String music, File output) {
        int width = MyApplication.maxWidth;
        int height = MyApplication.maxHeight;
        int fps = MyApplication.frameRate;
        int count = input.size();
        // Transitions overlap neighbouring photos. Example: 4 photos give 4 × 2 − 3 × 0.5 = 6.5 s,
        // and 1 photo gives 2 s.
        float total = count * PHOTO_SECONDS - (count - 1) * TRANSITION_SECONDS;

        ArrayList<String> args = new ArrayList<>();
        // Overwrites an existing output file without asking.
        args.add("-y");
        for (File photo : input) {
            // Each photo is looped as a still for PHOTO_SECONDS and becomes input 0, 1, … count-1.
            args.addAll(Arrays.asList("-loop", "1", "-framerate", String.valueOf(fps), "-t", String.valueOf(PHOTO_SECONDS), "-i", photo.getAbsolutePath()));
        }
        // Optional inputs are numbered after the photos. Example: 3 photos with theme, frame and
        // music give inputs 3, 4 and 5.
        int next = count;
        int themeInput = -1, frameInput = -1, musicInput = -1;
        if (theme != null) {
            // d%d.png is read as a numbered image sequence and looped for as long as output is
            // needed.
            args.addAll(Arrays.asList("-loop", "1", "-framerate", String.valueOf(fps), "-i", new File(theme, "d%d.png").getAbsolutePath()));
            themeInput = next++;
        }
        if (frame != null) {
            args.addAll(Arrays.asList("-loop", "1", "-framerate", String.valueOf(fps), "-i", frame.getAbsolutePath()));
            frameInput = next++;
        }
        if (music != null) {
            // -stream_loop -1 repeats the audio without end; the final -t cuts it to the video
            // length.
            args.addAll(Arrays.asList("-stream_loop", "-1", "-i", music));
            // No increment, since music is the last possible input.
            musicInput = next;
        }

        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each photo is fitted inside width × height keeping its aspect ratio, then centred by
            // padding. It is given square pixels, fps and yuv420p so every xfade input has the
            // same size, rate and format.
            filter.append('[').append(i).append(":v]scale=").append(width).append(':').append(height)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(width).append(':').append(height)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=").append(fps).append(",format=yuv420p[v").append(i).append("];");
        }
        String last = "[v0]";
        // Offsets count from the start of the joined stream: i × (2 − 0.5) = 1.5 s, 3.0 s, and so
        // on. With a single photo the loop does not run and last stays [v0].
        for (int i = 1; i < count; i++) {
            String out = "[x" + i + "]";
            filter.append(last).append("[v").append(i).append("]xfade=transition=").append(transition)
                    .append(":duration=").append(String.format(Locale.US, "%.2f", TRANSITION_SECONDS))
                    .append(":offset=").append(String.format(Locale.US, "%.2f", i * (PHOTO_SECONDS - TRANSITION_SECONDS)))
                    .append(out).append(';');
            last = out;
        }
        if (themeInput >= 0) {
            // Theme frames are stretched to the full size and kept rgba so transparency shows the
            // photos below. shortest=1 ends the overlay with the shorter input, which is the
            // slideshow, since the theme loops.
            filter.append('[').append(themeInput).append(":v]scale=").append(width).append(':').append(height)
                    .append(",setsar=1,format=rgba[theme];").append(last).append("[theme]overlay=0:0:shortest=1[themed];");
            last = "[themed]";
        }
        if (frameInput >= 0) {
            filter.append('[').append(frameInput).append(":v]scale=").append(width).append(':').append(height)
                    .append(",setsar=1,format=rgba[frame];").append(last).append("[frame]overlay=0:0:shortest=1[framed];");
            last = "[framed]";
        }
        // The label [vout] is the stream that is mapped to the output.
        filter.append(last).append("format=yuv420p[vout]");

        args.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[vout]"));
        if (musicInput >= 0) {
            // Audio is mapped only when music was given; otherwise the file has no audio stream.
            args.addAll(Arrays.asList("-map", musicInput + ":a", "-c:a", "aac"));
        }
        // -t total trims the looped inputs; Locale.US keeps a dot as the decimal separator that
        // ffmpeg expects.
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-r", String.valueOf(fps), "-t", String.format(Locale.US, "%.2f", total), output.getAbsolutePath()));
        return args.toArray(new String[0]);
    }
}
