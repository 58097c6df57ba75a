/*
 * Shows the device's audio files in a list and reports the one the user taps. onCreateView
 * installs an empty adapter, then either loads at once or asks for read-storage permission;
 * onRequestPermissionsResult loads on a grant and shows the empty message on a denial. loadSongs
 * queries the media store on a worker thread and hands the result to showSongs on the UI thread,
 * which fills both the adapter's list and MyApplication.taskList from it. A tap sends the song's
 * path and position to the listener given to the constructor or, failing that, to the attached
 * activity.
 */
package music;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The device's songs: lists the audio files of the media store (also kept in
 * MyApplication.taskList, in the same order) and reports the one the user taps.
 */
public class StorageUtils extends Fragment {

    /**
     * Request code that ties the permission prompt to its answer in onRequestPermissionsResult;
     * other request codes are ignored there.
     */
    private static final int REQUEST_READ_STORAGE = 201;

    private OnFileSelectedListener listener;
    private RecyclerView recyclerView;
    private TextView noSongsText;
    private ProgressBar progressBar;
    /**
     * Backing list of the adapter; only showSongs replaces its contents, and the adapter and click
     * handler read it by position.
     */
    private final ArrayList<TaskItem> songs = new ArrayList<>();

    /**
     * Used when the fragment is rebuilt by the system; the hosting activity is then the listener.
     */
    public StorageUtils() {
    }

    /**
     * The given listener is kept through onAttach, which only falls back to the activity when this
     * one is null.
     */
    @SuppressLint("ValidFragment")
    public StorageUtils(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener from the constructor wins; the context is used only when none was given and
        // it implements the interface. With neither, taps do nothing because the click handler
        // checks for null.
        if (listener == null && context instanceof OnFileSelectedListener) {
            listener = (OnFileSelectedListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_local_songs, container, false);
        recyclerView = v.findViewById(R.id.rvLocalSongs);
        noSongsText = v.findViewById(R.id.txtNoSongs);
        progressBar = v.findViewById(R.id.localProgressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with zero rows; showSongs fills the list later and notifies it.
        recyclerView.setAdapter(new SongAdapter());

        // With permission already held the list loads right away; otherwise the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty result array means the request was cancelled; it is handled like a denial,
            // which shows the no-songs text.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadSongs();
            } else {
                showSongs(new ArrayList<>());
            }
        }
    }

    /**
     * Reads the media store off the main thread, then shows the result.
     */
    private void loadSongs() {
        progressBar.setVisibility(View.VISIBLE);
        // The application context is captured so the worker does not call requireContext, which
        // would throw if the fragment detached during the query.
        final Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            final ArrayList<TaskItem> found = querySongs(context);
            // If the fragment was detached while the query ran, getActivity returns null and the
            // result is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showSongs(found));
            }
        }).start();
    }

    /**
     * Returns the songs sorted by title, skipping rows whose DATA path is null or does not name an
     * existing file. A null cursor gives an empty list; a runtime error partway through gives the
     * songs gathered up to that row.
     */
    private static ArrayList<TaskItem> querySongs(Context context) {
        ArrayList<TaskItem> found = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.TITLE + " ASC")) {
            if (cursor == null) {
                return found;
            }
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // The file check means each listed path existed when the query ran, so the list
                // does not offer media store rows whose file is gone.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                TaskItem item = new TaskItem();
                item.path = path;
                item.duration = cursor.getLong(durationColumn);
                found.add(item);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Runs on the UI thread. Returns early when the view was never created; otherwise hides the
     * spinner, replaces both lists with found in the same order and switches between the list and
     * the no-songs text.
     */
    private void showSongs(ArrayList<TaskItem> found) {
        if (recyclerView == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        songs.clear();
        songs.addAll(found);
        MyApplication.taskList.clear();
        MyApplication.taskList.addAll(found);
        recyclerView.getAdapter().notifyDataSetChanged();
        noSongsText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Formats milliseconds as mm:ss, clamping negatives to zero; e.g. 185000 gives 185 s, so
     * 03:05. Minutes are not capped, so 3725000 gives 62:05.
     */
    private static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

        @NonNull
        @Override
        public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_song, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
            TaskItem item = songs.get(position);
            holder.nameView.setText(new File(item.path).getName());
            holder.durationView.setText(formatDuration(item.duration));
            // The position is read again at tap time, because the position given to
            // onBindViewHolder goes stale once the data is reloaded.
            holder.rowLayout.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    // taskCode is always 0 from this list; pos indexes songs, which showSongs
                    // filled in the same order as MyApplication.taskList.
                    listener.onFileSelected(songs.get(pos).path, pos, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        class SongViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowLayout;
            TextView nameView, durationView;

            SongViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rlLocalSong);
                nameView = itemView.findViewById(R.id.tvLocalSongName);
                durationView = itemView.findViewById(R.id.tvLocalSongDuration);
            }
        }
    }

    /**
     * Reports the song the user picked from this list.
     */
    public interface OnFileSelectedListener {
        void onFileSelected(String path, int pos, int taskCode);
    }

    /**
     * One local song.
     */
    public static class TaskItem {
        public String path;
        /**
         * Length in milliseconds.
         */
        public long duration;
    }
}
