/*
 * Lists the saved .mp4 creations in the app's creation folder as a two-column grid, newest first,
 * with native ad slots mixed in, and sends taps to the share screen. loadCreations reads and sorts
 * the folder and rebuilds creationItems, which the inner ThemeAdapter reads directly by position.
 * View type 0 marks an ad slot and spans both columns; type 1 marks a video and spans one. The
 * adPending flag makes taps alternate between asking AdManager for an interstitial before sharing
 * and opening the share screen straight away.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import helper.ShareExtras;
import utils.AppUtils;
import model.VideoItem;

public class MyCreationActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Initial two-column manager; when videos are found, loadCreations installs its own manager
     * with a span lookup, so this one stays on the view only when there is nothing to show.
     */
    GridLayoutManager gridLayoutManager = null;
    private TextView txtNoPhotos;
    private String tag = MyCreationActivity.class.getSimpleName();
    /**
     * Shared with ThemeAdapter, which indexes it by adapter position, so it must hold exactly the
     * rows to display: videos plus ad placeholders with no file name.
     */
    ArrayList<VideoItem> creationItems = new ArrayList<>();
    /**
     * True means the next tap goes through the interstitial first; shareWithAd flips it on every
     * tap.
     */
    private boolean adPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_created_photos);

        findViewById(R.id.imgBack).setOnClickListener(this::finishScreen);

        recyclerView = findViewById(R.id.recyclerView);
        txtNoPhotos = findViewById(R.id.txtNoPhotos);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Keeping 20 off-screen rows cached lets short scrolls back reuse bound rows instead of
        // rebinding them, which would reload Glide images and native banners.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        loadCreations();
    }

    private void finishScreen(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes with a fade; if that throws, the default back handling runs instead.
        try{
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    ThemeAdapter adapter;

    /**
     * Three cases show the empty-state text: the folder is missing or unreadable, it is empty, or
     * it has no .mp4 files.
     */
    private void loadCreations() {
        creationItems = new ArrayList<>();
        String path = AppUtils.getCreationPath(this);
        File folder = new File(path);
        File[] listOfFiles = null;
        // listFiles returns null when the path is not a readable directory, which the null check
        // below treats like a missing folder.
        if (folder.exists()) {
            listOfFiles = folder.listFiles();
        }
        if (listOfFiles != null) {
            // Hidden early; the branches below show it again if no video qualifies.
            txtNoPhotos.setVisibility(View.GONE);
            if (listOfFiles.length > 0) {
                // Newest files first
                Arrays.sort(listOfFiles, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        // Sorts by last-modified time, descending: files stamped 200 and 100 end
                        // up as 200 then 100, and equal stamps compare as 0.
                        if (((File) first).lastModified() > ((File) second).lastModified()) {
                            return -1;
                        }
                        if (((File) first).lastModified() < ((File) second).lastModified()) {
                            return 1;
                        }
                        return 0;
                    }
                });

                ArrayList<VideoItem> videos = new ArrayList<>();
                for (int i = 0, length = listOfFiles.length; i < length; i++) {
                    String filePath = listOfFiles[i].getAbsolutePath();
                    // Keeps only the part after the last slash, because the adapter rebuilds full
                    // paths from the creation folder.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    Log.e(tag, "loadCreations: " + fileName);
                    // Files without the .mp4 ending are skipped, so a folder holding only other
                    // files still shows the empty-state text.
                    if (fileName.endsWith(".mp4"))
                        videos.add(new VideoItem(fileName, false, false));
                }
                creationItems = new ArrayList<>();

                // Insert an ad slot every fourth item, or a single one at the end of short lists
                for (int i = 0; i < videos.size(); i++) {
                    // With more than five videos, an ad goes before every index divisible by four
                    // except 0: six videos give v0 v1 v2 v3 AD v4 v5. With five or fewer, a single
                    // ad is added after the last one: three videos give v0 v1 v2 AD.
                    if (videos.size() > 5) {
                        if (i != 0 && i % 4 == 0)
                            creationItems.add(new VideoItem(null, false, true));
                        creationItems.add(videos.get(i));
                    } else {
                        creationItems.add(videos.get(i));
                        if (i == videos.size() - 1)
                            creationItems.add(new VideoItem(null, false, true));
                    }
                }

                // Ads are only added next to videos, so this check also means creationItems is
                // non-empty.
                if (videos.size() > 0) {
                    txtNoPhotos.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new ThemeAdapter(this);
                    // A new local manager shadows the field; the span lookup needs the adapter
                    // created just above.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Ad rows take the full width of the two columns and video rows take
                            // one column each.
                            switch (adapter.getItemViewType(position)) {
                                case 0:
                                    return 2;
                                case 1:
                                    return 1;
                                default:
                                    return -1;
                            }
                        }
                    });

                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    txtNoPhotos.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                txtNoPhotos.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            txtNoPhotos.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the outer creationItems instead of keeping its own copy, so the list must not change
     * while the adapter is attached without the adapter being notified.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

        private Activity activity;
        private LayoutInflater inflater;

        public ThemeAdapter(Activity activity) {
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the native ad container; every other type inflates the video card.
            switch (viewType) {
                case 0:
                    return new ThemeHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ad_layout_list_native_container, parent, false));
                default:
                    return new ThemeHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.mycreation_video_list, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(ThemeHolder holder, int position) {
            // Video rows get a thumbnail, name, card colour and selection state; ad rows only get
            // a banner.
            if (getItemViewType(position) == 1) {
                VideoItem item = creationItems.get(position);
                Log.e("====================>: ", " " + item.getFileName());
                // Glide loads the file at creation folder + "/" + file name into the thumbnail
                // view.
                Glide.with(activity).load(AppUtils.getCreationPath(activity) + "/" + item.getFileName()).into(holder.themeImage);

                holder.themeName.setText(item.getFileName());

                // Cycles through six card colours by adapter position, and ad slots count as
                // positions: position 7 gives 7 % 6 = 1, the second colour.
                int pos = position % 6;
                if (pos == 0) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
                } else if (pos == 1) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
                } else if (pos == 2) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
                } else if (pos == 3) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
                } else if (pos == 4) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
                } else if (pos == 5) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                }

                // A selected item shows the select icon over a half-transparent thumbnail;
                // otherwise both are reset, which matters because holders are reused.
                if (item.isSelected()) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.themeImage.setAlpha(0.5f);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.themeImage.setAlpha(1f);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("******>>> ", " " + ShareExtras.VIDEO_PATH);
                        // Sharing goes through shareWithAd, so the interstitial can run before the
                        // share screen opens.
                        shareWithAd(AppUtils.getCreationPath((MyCreationActivity.ThemeAdapter.this.activity)) + item.getFileName());
                    }
                });
            } else {
                // AdManager gets the ad row's container and its no-space text to fill.
                AdManager.getInstance(activity).showNativeBanner(holder.bannerContainer, holder.noSpaceText);
            }
        }

        @Override
        public int getItemCount() {
            return creationItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it changes whenever the list is rebuilt.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad placeholders are type 0 and every video is type 1, matching the span lookup and
            // onCreateViewHolder.
            return creationItems.get(position).isAd() ? 0 : 1;
        }

        class ThemeHolder extends RecyclerView.ViewHolder {
            ImageView themeImage;
            ImageView selectIcon;
            CardView cardView;
            TextView themeName;
            TextView noSpaceText;
            LinearLayout bannerContainer;

            /**
             * One holder serves both layouts; findViewById returns null for ids a layout lacks, so
             * video fields are only used on type 1 rows and banner fields only on type 0 rows.
             */
            ThemeHolder(View itemView) {
                super(itemView);
                themeImage = itemView.findViewById(R.id.iv_theme_image);
                selectIcon = itemView.findViewById(R.id.iv_select);
                cardView = itemView.findViewById(R.id.cv_adapter_cardView);
                themeName = itemView.findViewById(R.id.tv_theme_name);
                bannerContainer = itemView.findViewById(R.id.banner_container);
                noSpaceText = itemView.findViewById(R.id.txtNoSpace);
            }
        }
    }

    /**
     * Alternates on each tap: the first tap asks for an interstitial and shares from its callback,
     * and the next tap opens the share screen directly.
     */
    private void shareWithAd(String share_path) {
        if (adPending) {
            adPending = false;
            // shareAfterAd is passed as the callback that AdManager calls, with innerCounter
            // passed along with it.
            AdManager.getInstance(this).showInterstitialAd(() -> MyCreationActivity.this.shareAfterAd(share_path), AdManager.innerCounter);
        } else {
            adPending = true;
            openShareScreen(share_path);
        }
    }

    private void shareAfterAd(String path) {
        openShareScreen(path);
    }

    private void openShareScreen(String path) {
        // The creation flag and the video path go to ShareVideoActivity as intent extras.
        startActivity(new Intent(this, ShareVideoActivity.class).putExtra("creation", true).putExtra(ShareExtras.VIDEO_PATH, path));
    }
}
