/*
 * Shows every file in the app's video output folder as a two-column grid, newest first, with ad
 * slots mixed in. Tapping a video opens it in ShareVideoActivity, and a long press starts a
 * multi-select that the delete button removes. loadVideos rebuilds the static videoItems list, and
 * the adapter, span lookup and touch listener all index into it by adapter position.
 * selectedVideos holds the selection and matches items by path, ignoring case. On Android R and
 * later, deletion goes through a MediaStore delete request with code 1020, and onActivityResult
 * reloads the list once it succeeds. Below R, files are deleted directly and the list reloads at
 * once.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import helper.ShareExtras;
import model.VideoItem;
import recycler.RecyclerTouchListener;
import utils.AppUtils;

public class CreationActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView deleteMessage;
    private TextView noPhotosText;
    private ImageView deleteButton;
    private ImageView cancelButton;
    private boolean selectionMode = false;
    private VideoAdapter videoAdapter;
    /**
     * Holds both video entries and ad placeholders (null path, isAd true), so an adapter position
     * is an index into this list, ad slots included.
     */
    public static ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Items the user has marked. It is replaced with a new list rather than cleared whenever the
     * selection resets, so code that kept the old reference still sees the old contents.
     */
    private ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * Kept so that the next loadVideos can detach this listener before attaching a new one.
     */
    private RecyclerTouchListener touchListener;
    /**
     * MediaStore content URIs collected for the system delete request. It is rebuilt on each
     * delete.
     */
    private ArrayList<Uri> pendingUris = new ArrayList<>();
    /**
     * Set after a tap opens a video directly, so that the next plain tap shows an interstitial
     * first and then opens. Tap openings therefore alternate between direct and after-an-ad.
     */
    private boolean awaitingAd = false;

    /**
     * Flips one item in or out of the selection by matching its path, ignoring case, against the
     * selected items. When the selection ends up empty it leaves selection mode and hides both
     * buttons. For example, long-pressing A and then tapping A again removes A, which empties the
     * list and ends selection mode.
     */
    private void toggleSelection(int position) {
        Log.e("shdjsahdjsa", " --- " + position + " size -> " + selectedVideos.size());
        boolean removed = false;
        String path = videoItems.get(position).getPath();
        if (selectedVideos.size() != 0) {
            for (int i = 0; i < selectedVideos.size(); i++) {
                if (selectedVideos.get(i).getPath().equalsIgnoreCase(path)) {
                    selectedVideos.remove(i);
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                selectedVideos.add(videoItems.get(position));
            }
        } else
            selectedVideos.add(videoItems.get(position));

        for (int i = 0; i < selectedVideos.size(); i++) {
            Log.e("Adsdkjhsjad", " --- " + selectedVideos.get(i).getPath());
        }

        // Rebinds every row so that the select icon, set in onBindViewHolder from selectedVideos,
        // matches the new selection.
        videoAdapter.notifyDataSetChanged();
        if (selectedVideos.size() <= 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectionMode = false;
        }
    }

    /**
     * Called by the cancel button. It drops the whole selection and leaves selection mode without
     * touching any file.
     */
    private void cancelSelection() {
        AppUtils.prepare();
        AppUtils.animateClick(cancelButton);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectionMode = false;
        selectedVideos = new ArrayList<>();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * An empty selection only shows a toast. On R and later no dialog is shown here, because the
     * system delete request asks the user itself. Below R, deletion is permanent with no system
     * prompt, so the app asks first.
     */
    private void confirmDelete() {
        AppUtils.prepare();
        AppUtils.animateClick(deleteButton);
        if (selectedVideos.size() == 0) {
            Toast.makeText(this, "Please Select Video", Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                deleteSelectedVideos();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setMessage("Your video will be deleted permanently.\n\nAre you sure want to Delete ?");
                builder.setTitle("Confirmation");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSelectedVideos();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * The position passed on is the index in videoItems, which counts the ad slots before it, not
     * the index among videos only.
     */
    private void openShareScreen(String path, int position) {
        Intent intent = new Intent(getApplicationContext(), ShareVideoActivity.class);
        intent.putExtra(ShareExtras.VIDEO_PATH, path);
        intent.putExtra("pos", position);
        intent.putExtra("creation", true);
        startActivity(intent);
    }

    /**
     * Handles each selected file that still exists. On R and later it looks up the file's
     * MediaStore URI and queues it; below R it deletes the file straight away. If a lookup throws,
     * the error is printed and that file is skipped. The method then goes one of three ways: on R
     * with nothing queued, it reloads through onActivityResult; on R with URIs queued, it waits
     * for the system dialog's result; below R, it reloads here.
     */
    private void deleteSelectedVideos() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        pendingUris = new ArrayList<>();
        for (int i = 0; i < selectedVideos.size(); i++) {
            File file = new File(selectedVideos.get(i).getPath());
            if (file.exists()) {
                if (currentApiVersion >= Build.VERSION_CODES.R) {
                    try {
                        // A file MediaStore has not indexed can't go into the delete request, so
                        // it is deleted directly, as below R.
                        Uri videoUri = getVideoUri(new File(file.getAbsolutePath()).getAbsolutePath(), this);
                        if (videoUri != null) {
                            pendingUris.add(videoUri);
                        } else {
                            file.delete();
                        }
                        Log.e("TAG", "deleteSelectedVideos ==>" + videoUri + " ==> " + file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    file.delete();
                }
            }
        }

        // Rescanning the whole output folder lets MediaStore drop rows for files removed from
        // disk.
        File folder = MyApplication.getInstance().videoOutputDir;

        // Selection mode ends even if the user later refuses the system request. In that case the
        // buttons stay visible until a result code of OK arrives.
        selectionMode = false;
        if (currentApiVersion >= Build.VERSION_CODES.R && pendingUris.isEmpty()) {
            // Feeding a synthetic OK result reuses the reload path, so the files deleted directly
            // above disappear from the grid without waiting for a system dialog.
            onActivityResult(1020, Activity.RESULT_OK, null);
        } else if (currentApiVersion >= Build.VERSION_CODES.R) {
            // Scoped storage: the user has to confirm the deletion
            try {
                startIntentSenderForResult(
                        MediaStore.createDeleteRequest(getContentResolver(), pendingUris).getIntentSender(),
                        1020,
                        null,
                        0,
                        0,
                        0,
                        null);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

            // The scan starts right after the request is launched, before the user has answered
            // it.
            MediaScannerConnection.scanFile(this, new String[]{folder.getAbsolutePath()}, null, (path, uri) -> {
                Log.e("ExternalStorage", "Scanned " + path + ":");
                Log.e("ExternalStorage", "-> uri=" + uri);
            });

        } else {

            MediaScannerConnection.scanFile(this, new String[]{folder.getAbsolutePath()}, null, (path, uri) -> {
                Log.e("ExternalStorage", "Scanned " + path + ":");
                Log.e("ExternalStorage", "-> uri=" + uri);
            });

            selectedVideos = new ArrayList<>();
            loadVideos();
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }


    /**
     * Returns null when rootDir is not a directory. Otherwise it returns the entries sorted newest
     * first by lastModified: for two files modified at 100 and 200, compare(f2, f1) puts the 200
     * file first.
     */
    private File[] listSortedFiles(File rootDir) {

        // Files must be directories
        if (!rootDir.isDirectory()) {
            return null;
        }

        File[] list = rootDir.listFiles();

        // Sort them by last modification date
        Arrays.sort(list, (f1, f2) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                return Long.compare(f2.lastModified(), f1.lastModified());
            } else {
                // Returning 0 for every pair leaves the order from listFiles, because Arrays.sort
                // on objects is stable.
                return 0;
            }
        });

        return list;
    }

    /**
     * When the folder has entries, this rebuilds videoItems with one item for every entry, not
     * just videos, adds ad slots, and then installs a fresh adapter, layout manager and touch
     * listener. With an empty or unreadable folder it only switches to the empty text, and any
     * earlier adapter stays in place.
     */
    private void loadVideos() {
        File folder = MyApplication.getInstance().videoOutputDir;
        if (folder.listFiles() != null && folder.listFiles().length > 0) {
            noPhotosText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            File[] files = listSortedFiles(folder);
            videoItems = new ArrayList<>();

            try {
                if (files != null) {
                    for (File file : files) {
                        VideoItem videoItem = new VideoItem(file.getAbsolutePath(), false, false);
                        videoItems.add(videoItem);
                    }
                } else {
                    noPhotosText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("sdsdjsaddsa", " ---> " + videoItems.size());

            // Add ad every 4 items
            ArrayList<VideoItem> itemsWithAds = new ArrayList<>();
            int size = videoItems.size();
            AppUtils.prepare();
            // With more than four videos, an ad goes before every index that is a multiple of 4
            // except 0, because itemsWithAds is still empty at i = 0. For example, 9 videos become
            // v0 v1 v2 v3 ad v4 v5 v6 v7 ad v8. With one to four videos, a single ad goes at the
            // end, so 3 videos become v0 v1 v2 ad.
            if (size > 4) {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (itemsWithAds.size() != 0) {
                        AppUtils.prepare();
                        if (i % 4 == 0) {
                            itemsWithAds.add(new VideoItem(null, false, true));
                        }
                    }
                    itemsWithAds.add(videoItems.get(i));
                }
            } else {
                itemsWithAds.addAll(videoItems);
                itemsWithAds.add(new VideoItem(null, false, true));
            }
            // The list is refilled in place so that the static reference stays the same object the
            // adapter reads.
            videoItems.clear();
            videoItems.addAll(itemsWithAds);
            noPhotosText.setVisibility(View.GONE);
            videoAdapter = new VideoAdapter(this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // Ad rows (type 0) span both columns and video cards take one. The -1 branch cannot be
            // reached, because getItemViewType only returns 0 or 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (videoAdapter.getItemViewType(position)) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                    }
                    return -1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(videoAdapter);
            // loadVideos runs again after a delete, so the previous listener goes first and a tap
            // fires once.
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener(touchListener = new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // Taps that resolve to no row, or to an ad slot, are ignored, so ad slots can
                    // never be opened or selected.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (videoItems.get(position).isAd()) {
                        return;
                    }
                    if (selectionMode) {
                        toggleSelection(position);
                    } else {
                        // Opening alternates: the first tap opens at once and sets awaitingAd, and
                        // the next tap opens only after the interstitial finishes, clearing the
                        // flag.
                        if (awaitingAd) {
                            AdManager.getInstance(CreationActivity.this).showInterstitialAd(new AdManager.AdCallback() {
                                @Override
                                public void onAdDone() {
                                    awaitingAd = false;
                                    openShareScreen(videoItems.get(position).getPath(), position);
                                }
                            }, AdManager.innerCounter);
                        } else {
                            awaitingAd = true;
                            openShareScreen(videoItems.get(position).getPath(), position);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (videoItems.get(position).isAd()) {
                        return;
                    }
                    selectionMode = true;
                    selectedVideos = new ArrayList<>();
                    toggleSelection(position);
                    deleteButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }));
        } else {
            noPhotosText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            deleteMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the MediaStore video row whose DATA column equals the path exactly and builds its
     * content URI by appending the _ID, so a row with id 42 gives EXTERNAL_CONTENT_URI/42. It
     * returns null when no row matches or the query returns no cursor. The cursor is closed on
     * both paths.
     */
    private Uri getVideoUri(String path, Context context) {

        Uri mediaUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{BaseColumns._ID},
                        MediaStore.Video.Media.DATA + "=? ",
                        new String[]{path},
                        null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            cursor.close();
            mediaUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (cursor != null) {
            cursor.close();
        }
        Log.e("dasjdahsdkjsadsa", " ===== " + mediaUri);
        return mediaUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            selectedVideos = new ArrayList<>();
            loadVideos();
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedVideos.size() > 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectionMode = false;
            selectedVideos = new ArrayList<>();
            videoAdapter.notifyDataSetChanged();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btndelete:
                confirmDelete();
                break;
            case R.id.btncancel:
                cancelSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_created_photos);
        deleteMessage = findViewById(R.id.txtDeleteMsg);
        recyclerView = findViewById(R.id.recyclerView);
        deleteButton = findViewById(R.id.btndelete);
        cancelButton = findViewById(R.id.btncancel);
        noPhotosText = findViewById(R.id.txtNoPhotos);
        noPhotosText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        loadVideos();
        findViewById(R.id.imgBack).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer videoItems and selectedVideos directly instead of keeping its own copy, so
     * changes to those lists show up after a notify. View type 0 is an ad slot and type 1 is a
     * video card.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        Activity activity;

        VideoAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_layout_list_native_container, parent, false));
                case 1:
                    return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mycreation_video_list, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, final int position) {
            if (getItemViewType(position) == 0) {
                AdManager.getInstance(activity).showNativeBanner(holder.bannerContainer, holder.noSpaceText);
            } else {
                final VideoItem video = videoItems.get(position);
                holder.selectIcon.setVisibility(View.GONE);
                for (int i = 0; i < selectedVideos.size(); i++) {
                    if (selectedVideos.get(i).getPath().equalsIgnoreCase(video.getPath())) {
                        holder.selectIcon.setVisibility(View.VISIBLE);
                    }
                }
                Glide.with(activity).load(video.getPath()).into(holder.thumbnail);
                holder.nameText.setText(new File(video.getPath()).getName());

                // The card colour cycles over six colours by adapter position, ad slots included.
                // For example, position 7 gives 7 % 6 = 1, the second colour.
                int pos = position % 6;
                if (pos == 0)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
                else if (pos == 1)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
                else if (pos == 2)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
                else if (pos == 3)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
                else if (pos == 4)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
                else if (pos == 5)
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public int getItemCount() {
            return videoItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (videoItems.get(position).isAd()) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * One holder class serves both layouts. Ids missing from the inflated layout leave their
         * fields null, so ad holders use only bannerContainer and noSpaceText, and video holders
         * use the rest.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView noSpaceText;
            ImageView thumbnail;
            ImageView selectIcon;
            CardView cardView;
            LinearLayout bannerContainer;

            VideoViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.iv_theme_image);
                selectIcon = view.findViewById(R.id.iv_select);
                cardView = view.findViewById(R.id.cv_adapter_cardView);
                nameText = view.findViewById(R.id.tv_theme_name);
                bannerContainer = view.findViewById(R.id.banner_container);
                noSpaceText = view.findViewById(R.id.txtNoSpace);
            }
        }
    }
}
