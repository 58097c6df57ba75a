/*
 * A grid screen of other apps with a native ad. Each cell shows a name and an icon loaded by
 * Glide, shows an animated loader until the icon arrives, and opens the app's link when tapped.
 * The more-app count that HomeActivity saved decides whether the second grid's container is shown.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helper.ApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import model.MoreAppItem;

import utils.AppUtils;

/**
 * Shows the more-apps list in up to two grids. The data comes from MyApplication.firstGridApps and
 * secondGridApps, which HomeActivity fills before opening this screen.
 */
public class MoreAppActivity extends AppCompatActivity {
    private String logTag = MoreAppActivity.class.getSimpleName();
    ImageView backButton;
    LinearLayout containerLayout;
    ApiHelper prefs;
    /**
     * Parsed from prefs in onCreate. A value above 6 selects the two-grid layout.
     */
    int moreAppCount;
    /**
     * Built once in onCreate and reused as the thumbnail in every cell. It stays null if building
     * it throws.
     */
    private RequestBuilder<Drawable> loaderRequest;

    /**
     * Sets the status bar colour. The toolbar lookup does not change anything.
     */
    private void setupToolbar() {
        RelativeLayout toolbar = findViewById(R.id.layoutToolbar);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.moreapp_toolbar));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Called once from onCreate, unlike HomeActivity, which requests its banner again on every
     * resume.
     */
    private void loadBannerAd() {

        AdManager.getInstance(this).showNativeAd(
                findViewById(R.id.banner_container),
                findViewById(R.id.txtNoSpace));
    }

    /**
     * Uses the application context. Icon loads in the adapter go through that context.
     */
    public void setupGridView() {
        ((GridView) findViewById(R.id.gridview)).setAdapter(new MoreAppAdapter(getApplicationContext(), MyApplication.firstGridApps));
    }

    public void setupSecondGridView() {
        ((GridView) findViewById(R.id.gridview2)).setAdapter(new MoreAppAdapter(getApplicationContext(), MyApplication.secondGridApps));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        getIntent().getBooleanExtra("isExit", false);

        loadBannerAd();

        try {
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the gif loads at its own size,
            // with no disk caching and no crossfade.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Integer.MIN_VALUE)
                    .dontAnimate();
            loaderRequest = Glide.with(this)
                    .load(Uri.parse("file:///android_asset/loader.gif"))
                    .apply(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupToolbar();

        prefs = new ApiHelper(this);
        backButton = findViewById(R.id.image_back);
        containerLayout = findViewById(R.id.layout);

        backButton.setOnClickListener(view -> onBackClicked(view));

        // For example, a saved count of 10 shows containerLayout with both grids, while 6 hides it
        // and fills only the first. A non-numeric saved value makes parseInt throw.
        moreAppCount = Integer.parseInt(prefs.getMoreAppCount());
        if (moreAppCount > 6) {
            containerLayout.setVisibility(View.VISIBLE);
            setupGridView();
            setupSecondGridView();
        } else {
            containerLayout.setVisibility(View.GONE);
            setupGridView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The superclass is built without a list. getCount and getView both read appList directly, so
     * the rows and their number come only from that list.
     */
    class MoreAppAdapter extends ArrayAdapter<MoreAppItem> {
        Context context;
        ArrayList<MoreAppItem> appList;

        /**
         * Holds the three child views of a cell. It is kept as the cell's tag so recycled cells
         * skip findViewById.
         */
        private class ViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView progressView;
        }

        MoreAppAdapter(Context context, ArrayList<MoreAppItem> list) {
            super(context, R.layout.more_app_item);
            this.context = context;
            this.appList = list;
        }

        @Override
        public int getCount() {
            Log.e(logTag, "MoreAppAdapter ==> getCount" + appList.size());
            return appList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            View rowView;

            // A new cell is inflated and tagged only when there is no recycled view. Otherwise its
            // holder is reused and only the contents below are rebound.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                rowView = LayoutInflater.from(getContext()).inflate(R.layout.more_app_item, parent, false);

                viewHolder.titleView = rowView.findViewById(R.id.tv_name);
                viewHolder.iconView = rowView.findViewById(R.id.iv_icon);
                viewHolder.progressView = rowView.findViewById(R.id.progress);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            try {
                viewHolder.titleView.setText(appList.get(position).getAppName());

                // the progress view shows the animated loader
                RequestBuilder<Drawable> loaderBuilder = Glide.with(rowView).load("");
                loaderBuilder.thumbnail(loaderRequest);
                loaderBuilder.into(viewHolder.progressView);

                // The icon loads through the adapter's context. The listener shows or hides the
                // progress view for the cell it was bound to.
                RequestBuilder<Drawable> iconBuilder = Glide.with(context).load(appList.get(position).getIconUrl());
                iconBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The progress view is made visible here and hidden in onResourceReady. Both
                        // methods return false.
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        viewHolder.progressView.setVisibility(View.GONE);
                        return false;
                    }
                });
                iconBuilder.into(viewHolder.iconView);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A new listener is set on every bind and captures this position, so a recycled
                // cell opens the link of the app it now shows.
                rowView.setOnClickListener(view -> openAppLink(position, view));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }

        /**
         * Opens the item's appUrl with ACTION_VIEW through the outer activity. Any exception, such
         * as no app being able to handle the link, is only printed.
         */
        private void openAppLink(int position, View view) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appList.get(position).getAppUrl()));
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
