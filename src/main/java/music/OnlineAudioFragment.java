/*
 * Shows a list of downloadable songs fetched as JSON from a remote endpoint and caches the
 * response. It lets the user download a song to local storage after an ad prompt, then passes the
 * file path to a listener. onCreateView chooses between a fresh fetch, the cached JSON or a
 * no-connection state. loadSongs and showSongs parse the JSON into the shared songs list,
 * interleave ad placeholders and install a new MusicAdapter. The adapter binds rows; a click
 * either reports an existing file or runs the ad prompt, a consent check, a progress dialog and a
 * DownloadTask, whose completion reports the new file. The adapter's position, fileName and
 * downloading fields carry state between the click, the task and the close button.
 */
package music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import dialog.LoadingDialogFragment;
import download.DownloadMonitor;
import model.SongItem;
import utils.AppUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAudioFragment extends Fragment {

    private String TAG = "OnlineAudioFragment";
    private RecyclerView recyclerView;
    /**
     * Holds the entries the adapter shows; showSongs replaces its contents with songs and ad
     * placeholders, and getItemViewType reads each entry's type.
     */
    private ArrayList<SongItem> songs = new ArrayList<>();
    /**
     * Set in onCreateView and used as the context for cache, network, file and ad calls, so those
     * calls assume the view was already created.
     */
    private Activity activity;
    private TextView noInternetText;
    /**
     * Assigned by the adapter's showDownloadDialog each time a download dialog is built.
     */
    private ImageView closeView;

    /**
     * Byte thresholds for the size label in onBindViewHolder; sizeFormat keeps at most two
     * decimals.
     */
    private long mbSize = 1024 * 1024;
    private long kbSize = 1024;
    private DecimalFormat sizeFormat = new DecimalFormat("#.##");
    /**
     * Receives the chosen audio file path; it is set by the one-argument constructor or, failing
     * that, by onAttach when the host implements the interface.
     */
    private OnAudioSelectedListener listener;
    private ProgressBar progressBar;


    /**
     * Used when the fragment is rebuilt by the system; the hosting activity is then the listener.
     */
    public OnlineAudioFragment() {
    }

    /**
     * Takes the listener directly; if the system later re-creates the fragment through the
     * no-argument constructor, this listener is not kept and the onAttach fallback applies.
     */
    @SuppressLint("ValidFragment")
    public OnlineAudioFragment(OnAudioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the listener only when none was given, so a listener passed to the constructor
        // wins over the host activity.
        if (listener == null && context instanceof OnAudioSelectedListener) {
            listener = (OnAudioSelectedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_audio, container, false);
        recyclerView = v.findViewById(R.id.gridview);
        noInternetText = v.findViewById(R.id.noInternet);
        progressBar = v.findViewById(R.id.onlinProgressbar);

        activity = getActivity();
        // A fresh fetch happens only when the cached list is stale and a connection exists;
        // otherwise the branches below fall back to the cache.
        if (AppUtils.isStale(AppUtils.getSongsUpdateTime(activity)) && AppUtils.isNetworkAvailable(activity)) {
            noInternetText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadSongs();
        } else if (AppUtils.getCachedSongs(activity).equalsIgnoreCase("")) {
            Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isNetworkAvailable(activity)) {
            noInternetText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showSongs(AppUtils.getCachedSongs(activity));
        }


        return v;
    }


    /**
     * Binds songs to rows and runs the ad-gated download for one song at a time; position,
     * fileName and downloadedFlag are set on click and read again when the download task finishes.
     */
    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {


        private Dialog downloadDialog;
        private TextView progressText;
        private ProgressBar downloadProgressBar;
        // stays true while a download may continue; the close button sets it to false
        private volatile boolean downloading = true;
        private int position;
        String fileName;
        private int downloadedFlag;

        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();

        public MusicAdapter() {

            loadingDialog.setCancelable(false);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 from getItemViewType inflates the native ad container; any other type
            // inflates the song row.
            switch (viewType) {
                case 0:
                    return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_layout_list_native_container, parent, false));
                case 1:
                default:
                    return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(MusicViewHolder viewHolder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                //ad
                AdManager.getInstance(activity).showNativeBanner(viewHolder.adContainer, viewHolder.adNoSpaceText);
            } else {
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(songs.get(position).title + ".mp3");
                String sizeText;
                double size = songs.get(position).size;
                // Worked example: a size of 3,500,000 is above 1,048,576 and gives 3.34 mb; 2,048
                // gives 2 kb; exactly 1,024 is not above kbSize and prints as 1024 b.
                if (size > mbSize) {
                    sizeText = sizeFormat.format(size / mbSize) + " mb";
                } else if (size > kbSize) {
                    sizeText = sizeFormat.format(size / kbSize) + " kb";
                } else
                    sizeText = sizeFormat.format(size) + " b";

                viewHolder.durationView.setText(sizeText + " | " + songs.get(position).duration);
                viewHolder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.music));
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.durationView.setTextColor(getResources().getColor(R.color.unselected2));

                // The storage directory is created here if missing so the existence check below
                // can run; a file there named like the song marks it as downloaded and shows the
                // use card instead of the download card.
                File f = new File(StorageUtil.getDirectory(activity));
                if (!f.exists()) {
                    f.mkdirs();
                }
                File file = new File(f, audioFileName(songs.get(position)));
                if (file.exists()) {
                    viewHolder.downloadCard.setVisibility(View.GONE);
                    viewHolder.useCard.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadCard.setVisibility(View.VISIBLE);
                    viewHolder.useCard.setVisibility(View.GONE);
                }
                // The lambda captures the bind-time position, which indexes songs when the row is
                // tapped.
                viewHolder.rowLayout.setOnClickListener(v -> onSongClicked(position, v));
            }  //Song


        }

        private void onSongClicked(int position, View v) {
            File f = new File(StorageUtil.getDirectory(activity));
            f.mkdirs();
            // Stored in the adapter field because startDownloadAfterAd and
            // DownloadTask.onPostExecute read fileName later instead of receiving it.
            fileName = audioFileName(songs.get(position));
            File file = new File(f, fileName);

            // An already downloaded song goes straight to the listener with flag 0 and no ad
            // prompt.
            if (file.exists()) {
                listener.onAudioSelected(file.getAbsolutePath(), position, 0);
            } else {
                // Reported as soon as the prompt is shown, before the user decides to watch or
                // cancel.
                DownloadMonitor.getInstance().onDownloadRequested();

                // position and downloadedFlag are kept on the adapter for onPostExecute, which
                // passes them to the listener.
                this.position = position;
                downloadedFlag=0;
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
                dialog.setContentView(R.layout.dialog_rander);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                TextView titleText = dialog.findViewById(R.id.txtTitle);
                TextView messageText = dialog.findViewById(R.id.txtMsg);
                messageText.setText("Please Watch full video ad to use this Music");
                titleText.setText("Premium Music");
                final Button cancel = dialog.findViewById(R.id.rl_cancel);
                cancel.setOnClickListener(view -> {
                    dialog.dismiss();
                });
                Button watchButton = dialog.findViewById(R.id.rl_watch);
                watchButton.setOnClickListener(view -> {
                        startDownloadAfterAd(dialog, position, view);
                });
                dialog.show();
            }
            // Rebinding all rows refreshes the download and use cards.
            notifyDataSetChanged();

        }

        private void startDownloadAfterAd(Dialog dialog, int position, View view) {
            dialog.dismiss();
            // The prompt is dismissed first; the download then starts only if the callback reports
            // consent or a watched ad, and nothing happens otherwise.
            AdManager.getInstance(activity).checkConsent(true, new AdManager.ResultCallback() {
                @Override
                public void onResult(boolean isConsentGiven, boolean adWatched) {
                    if (isConsentGiven || adWatched){
                        showDownloadDialog();
                        String directory = StorageUtil.getDirectory(activity);
                        String fileName = MusicAdapter.this.fileName;
                        // The path is the directory string joined directly with the file name; the
                        // task shows downloadDialog in onPreExecute and reports progress into
                        // progressText.
                        new DownloadTask(songs.get(position).url, directory + fileName, progressText, songs.get(position).size, downloadDialog).execute();

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Entries built by showSongs carry the type audio or ad; anything not equal to ad,
            // ignoring case, is treated as a song.
            if (songs.get(position).getType().equalsIgnoreCase("ad")) {
                return 0;
            } else
                return 1;
        }

        /**
         * Builds a fresh non-cancellable progress dialog each time and points progressText,
         * downloadProgressBar and closeView at its views; DownloadTask keeps its own reference to
         * this dialog.
         */
        void showDownloadDialog() {
            downloadDialog = new Dialog(activity, android.R.style.Theme_Light);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            downloadDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
            downloadDialog.setContentView(R.layout.dialog_downloading);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            progressText = downloadDialog.findViewById(R.id.download_progress);
            downloadProgressBar = downloadDialog.findViewById(R.id.progressBar);
            closeView = downloadDialog.findViewById(R.id.ivClose);
            progressText.setText("0%");
            downloadProgressBar.setProgress(0);

            AdManager.getInstance(activity).showNativeAd(downloadDialog.findViewById(R.id.banner_container), downloadDialog.findViewById(R.id.txtNoSpace));
            TextView txtTitle = downloadDialog.findViewById(R.id.txtTitle);
            txtTitle.setText("Music Downloading...");
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag makes the running task's read loop stop at its next chunk,
                    // and makes onPostExecute take the failure branch without a toast.
                    downloading = false;
                    downloadDialog.cancel();
                }
            });
        }

        class MusicViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView, durationView;
            RelativeLayout rowLayout;
            CardView downloadCard, useCard;
            LinearLayout adContainer;
            TextView adNoSpaceText;

            MusicViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_music);
                titleView = itemView.findViewById(R.id.tv_musicname);
                durationView = itemView.findViewById(R.id.tv_musicduaration);
                rowLayout = itemView.findViewById(R.id.relRow);
                downloadCard = itemView.findViewById(R.id.cardDownload);
                useCard = itemView.findViewById(R.id.cardUse);

                adContainer = itemView.findViewById(R.id.banner_container);
                adNoSpaceText = itemView.findViewById(R.id.txtNoSpace);
            }

        }

        /**
         * Streams the file at url to filePath on a background thread, publishing whole percentages
         * of totalSize, and reports the finished file to the listener on the main thread.
         */
        class DownloadTask extends AsyncTask<String, String, String> {

            String filePath;
            String url;
            TextView percentText;
            int totalSize;

            /**
             * Kept as a field so onPostExecute can tell how the loop ended: -1 after end of
             * stream, a positive count after the cancel break, and 0 if an exception came before
             * any read.
             */
            int bytesRead;
            Dialog dialog;

            DownloadTask(String url, String filePath, TextView textView, int totalSize, Dialog progressDialog) {
                this.filePath = filePath;
                this.url = url;
                this.percentText = textView;
                this.totalSize = totalSize;
                this.dialog = progressDialog;
            }


            @Override
            protected String doInBackground(String... params) {
                try {
                    URL url = new URL(this.url);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    // Output stream
                    OutputStream output = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((bytesRead = input.read(data)) != -1) {
                        // Checked after each read, so a cancel from the close button stops the
                        // copy with the last chunk unwritten.
                        if (!downloading) {
                            break;
                        }

                        total += bytesRead;

                        // Example: with totalSize 2,000,000 and 500,000 bytes received so far,
                        // (500,000 × 100) / 2,000,000 publishes 25; total is a long, so the
                        // product is computed in long arithmetic.
                        publishProgress("" + (int) ((total * 100) / totalSize));
                        output.write(data, 0, bytesRead);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // A failure before or during the read loop is only logged and leaves bytesRead
                    // other than -1, so onPostExecute treats the download as failed.
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                }

                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                File file = new File(filePath);
                // Success needs all three conditions: the file exists, the user did not cancel,
                // and the loop reached end of stream.
                if (file.exists() && downloading && bytesRead == -1) {
                    try {
                        DownloadMonitor.getInstance().onDownloadCompleted();

                        dialog.dismiss();

                        // The listener gets the path rebuilt from the adapter's current fileName
                        // and position, not from filePath.
                        File f = new File(StorageUtil.getDirectory(activity));
                        f.mkdirs();
                        File file1 = new File(f, fileName);

                        listener.onAudioSelected(file1.getAbsolutePath(), position, downloadedFlag);

                    } catch (Error e) {
                        Log.e("IOEXCEPTION: ", e.toString());
                    }
                } else {
                    // also when the connection failed before the file was created; a failure that
                    // the user did not cancel says so
                    if (downloading) {
                        Toast.makeText(activity, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                    }
                    // The flag is reset so the next download can run, and the partial file is
                    // deleted so onBindViewHolder will not show the song as downloaded.
                    downloading = true;
                    percentText.setText("0 %");
                    (new File(filePath)).delete();
                    dialog.dismiss();
                }
            }


            @Override
            protected void onProgressUpdate(String... progress) {
                try {
                    // Values above 100, which occur when more bytes arrive than totalSize
                    // promised, are shown as 100%.
                    if (Integer.parseInt(progress[0]) <= 100) {

                        downloadProgressBar.setProgress(Integer.parseInt(progress[0]));
                        percentText.setText(Integer.parseInt(progress[0]) + "%");
                    } else {

                        downloadProgressBar.setProgress(100);
                        percentText.setText("100%");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is shown here, just before the background work starts, rather than in
                // showDownloadDialog.
                dialog.show();
            }

        }
    }

    /**
     * Posts the package name to the song endpoint. Any error, a false flag or unparsable JSON
     * falls back to the cached JSON, while a good response is cached with its update time and then
     * shown.
     */
    void loadSongs() {
        // Replacing the list means an adapter that is already installed reads an empty list until
        // showSongs installs a new one.
        songs = new ArrayList<>();
        ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post("http://media-api.example/Get_Music");
        androidNetworking.addBodyParameter("package_name", activity.getPackageName());
        androidNetworking.setPriority(Priority.HIGH);
        androidNetworking.build().getAsString(new StringRequestListener() {

            @Override
            public void onError(ANError anError) {
                Log.e("API", anError.toString());
                showSongs(AppUtils.getCachedSongs(activity));
            }

            @Override
            public void onResponse(String response) {
                // A null response is ignored, leaving the progress bar and views as they were.
                if (response != null && response != "") {
                    Log.e("onResponsemore", response);
                    try {

                        JSONObject reader = new JSONObject(response);
                        Log.e(TAG, " getSongs " + reader);
                        if (reader.getBoolean("flag")) {
                            AppUtils.saveSongs(activity, response);
                            AppUtils.markSongsUpdated(activity);
                            showSongs(response);
                        } else {
                            showSongs(AppUtils.getCachedSongs(activity));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSongs(AppUtils.getCachedSongs(activity));
                    }
                }
            }
        });
    }

    /**
     * Parses the JSON into songs, inserts ad placeholders and installs a new adapter; an empty or
     * null string shows the no-connection message instead.
     */
    void showSongs(String response) {
        progressBar.setVisibility(View.GONE);
        if (response == null || response.equals("")) {
            noInternetText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject reader = new JSONObject(response);
            // getString reads the boolean flag as text, so a false flag returns below and leaves
            // the current list and adapter unchanged.
            String status = reader.getString("flag");
            // throws if the field is missing
            reader.getString("message");
            if (status.equalsIgnoreCase("false")) {
                return;
            }

            JSONArray data = reader.getJSONArray("data");

            songs = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject audio = data.getJSONObject(i);
                SongItem song = new SongItem();

                // throws if the field is missing
                audio.getInt("id");
                // Spaces are removed from the title; the result plus .mp3 is both the name shown
                // in the row and the file name looked up in storage.
                song.title = audio.getString("title").replaceAll(" ", "");
                song.url = audio.getString("assets");
                song.size = audio.getInt("assets_size");
                song.duration = audio.getString("duration");
                song.type = "audio";
                songs.add(song);
            }
            Log.e("dsahdjksahdnja", " --- " + songs.size());

            ArrayList<SongItem> arr = new ArrayList<>();

            // Each ad slot follows adInterval - 1 songs. Example with adInterval 5 and 9 songs: 9
            // + 8 / 4 = 11 entries; positions 5 and 10 become ads and the other nine take the
            // songs in order.
            int itemCount = songs.size() + ((songs.size() - 1) / (MyApplication.adInterval - 1));
            Log.e("Dsadsadjsahda", " total -> " + itemCount);


            // every adInterval-th entry becomes an ad placeholder
            if (songs.size() > MyApplication.adInterval) {
                for (int i = 1; i <= itemCount; i++) {
                    if (i % MyApplication.adInterval == 0) {
                        SongItem adItem = new SongItem();
                        adItem.type = "ad";
                        arr.add(adItem);
                    } else {
                        // Songs are taken from the front and removed, so their order is kept in
                        // arr.
                        arr.add(songs.get(0));
                        songs.remove(0);
                    }
                }
            } else {

                // With adInterval songs or fewer, no ads go between songs and a single ad entry is
                // appended at the end.
                arr.addAll(songs);
                SongItem adItem = new SongItem();
                adItem.type = "ad";
                arr.add(adItem);


            }
            // songs is refilled in place with the mixed list, which the new adapter reads through
            // getItemCount and onBindViewHolder.
            songs.clear();
            songs.addAll(arr);

            progressBar.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            MusicAdapter musicAdapter = new MusicAdapter();
            recyclerView.setAdapter(musicAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getName keeps only the part after the last path separator, so a title like a/b yields b.mp3
     * with no directory part.
     */
    private String audioFileName(SongItem song) {
        return new File(song.title + ".mp3").getName();
    }

    /**
     * Called with the absolute path of a local file, the song's list position (which counts ad
     * entries), and a flag that is 0 in every call shown here.
     */
    public interface OnAudioSelectedListener {
        void onAudioSelected(String fileName, int position, int downloadFlag);
    }
}
