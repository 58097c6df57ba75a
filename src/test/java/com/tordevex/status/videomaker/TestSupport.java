package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Helpers the test classes share: media made and read back with the real ffmpeg, PNG photos, the
 * device's media store, bounded waits on background work and a few view and intent reads.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the body with the database stand-in answering a base URL and no secret key. */
    static void withoutSecretKey(org.junit.function.ThrowingRunnable body) throws Throwable {
        File db = File.createTempFile("database", ".json");
        Files.write(db.toPath(), "{\"baseurl\":\"http://127.0.0.1:18080/\"}".getBytes());
        String previous = System.getProperty("firebase.database");
        System.setProperty("firebase.database", db.getAbsolutePath());
        try {
            body.run();
        } finally {
            System.setProperty("firebase.database", previous);
        }
    }

    /**
     * Loads Retrofit's platform as Android's, which it picks by the VM's name, so that a screen's
     * Retrofit answers come on the main thread as on a device. Retrofit picks it once per sandbox:
     * each class that calls this, before any screen starts, has {@code @Config(instrumentedPackages =
     * "retrofit2")}, which keeps it out of the other classes' sandboxes.
     */
    static void retrofitOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the program, asserts that it exits with 0 (naming its error output) and returns its stdout. */
    static byte[] run(String... command) throws Exception {
        File errors = File.createTempFile("run", ".txt");
        Process process = new ProcessBuilder(command).redirectError(errors).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        int rc = process.waitFor();
        String message = Arrays.toString(command) + new String(Files.readAllBytes(errors.toPath()));
        errors.delete();
        assertEquals(message, 0, rc);
        return out.toByteArray();
    }

    /** ffprobe's csv lines for the given -show_entries of the media file. */
    static String probe(String path, String entries) throws Exception {
        return new String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path));
    }

    /** The RGB colour of one pixel of the video's first frame. */
    static int[] pixel(String path, int x, int y) throws Exception {
        byte[] rgb = run("ffmpeg", "-loglevel", "error", "-i", path, "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** The colour of the default theme's frames. */
    static boolean isAmber(int[] c) {
        return c[0] > 200 && c[1] > 150 && c[2] < 90;
    }

    /** A PNG of one colour, width x height, written as Android's Bitmap writes it. */
    static File png(File dir, String name, int color, int width, int height) throws IOException {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs what the main looper has due every 20 ms until done holds; fails after the given seconds. */
    static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        poll(what, seconds, ShadowLooper::idleMainLooper, done);
    }

    /** As {@link #waitFor}, but moves the main looper's clock on by 100 ms each time (delayed posts, animations). */
    static void waitTicking(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        poll(what, seconds, () -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS), done);
    }

    private static void poll(String what, int seconds, Runnable idle, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle.run();
        }
    }

    /** Waits for the AsyncTasks queued so far on the serial executor, then runs what they posted. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** The class name of the next activity the activity started, or null. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The file name a send intent shares through the app's FileProvider. */
    static String streamName(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.tordevex.status.videomaker.Provider", uri.getAuthority());
        return uri.getLastPathSegment();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The device's media store: the images and audio tables with the columns the app reads, rows
     * as a test inserts them, image files opened by their _data path.
     */
    public static class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER)");
            return true;
        }

        /** content://media/external/images/media and .../audio/media name their table. */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = db.query(table(uri), new String[]{"_data"}, "_id=" + ContentUris.parseId(uri), null, null, null, null)) {
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
