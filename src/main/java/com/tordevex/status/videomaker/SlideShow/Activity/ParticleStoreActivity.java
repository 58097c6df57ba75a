/*
 * Lists downloadable themes from a remote POST endpoint and falls back to a cached copy of an
 * earlier response. onCreate builds the views, then fetches if the network checks pass; otherwise
 * it shows the cache, or a toast when there is none. A response whose flag is true is saved
 * through AppUtils and shown. A false flag, unparseable JSON or a network error all show the
 * cached response instead. showThemes parses the data array, skips themes whose folder already
 * exists in storage and shows the rest in a three-column grid, or the no-data layout when none
 * remain.
 */
package com.tordevex.status.videomaker.SlideShow.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ParticleStoreAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import model.ParticleItem;

import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticleStoreActivity extends AppCompatActivity{
    private static final String TAG = ParticleStoreActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private ArrayList<ParticleItem> themeList;
    private ParticleStoreAdapter themeAdapter;
    private ImageView backButton;
    RelativeLayout noDataLayout;
    RecyclerView recyclerView;

    private void fetchThemes() {
        // A new request queue is created on every call.
        RequestQueue volleyQueue = Volley.newRequestQueue(this);
        progressDialog.show();

        // The body carries a single package_name parameter. Success goes to onThemesResponse and
        // failure to onThemesError.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/Get_Theme",
                response -> onThemesResponse(response), this::onThemesError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("package_name", getPackageName());
                return params;
            }
        };

        // 60000 ms timeout, one retry and a backoff multiplier of 1.0. That allows up to two
        // attempts, each with the same 60 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        volleyQueue.add(stringRequest);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        noDataLayout = findViewById(R.id.nodatafound);
        recyclerView = findViewById(R.id.storeRecyclerview);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(view -> onBackClick(view));
    }

    private void onThemesResponse(String response) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        try {

            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-boolean flag throws JSONException, which leads to the
            // cached-response path.
            boolean flag = jsonObject.getBoolean("flag");

            if (flag) {
                Log.e(TAG, "response ==> " + response);
                // Only responses with flag true are saved, so the cache holds the last good
                // response.
                AppUtils.saveThemes(this, response);
                AppUtils.markLoaded(this);
            } else {
                response = AppUtils.getCachedResponse(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getMessage ==> " + e.getMessage());
            response = AppUtils.getCachedResponse(this);
        }
        showThemes(response);
    }

    /**
     * The progress dialog is not dismissed here; showThemes dismisses it.
     */
    private void onThemesError(VolleyError error) {
        Log.e(TAG, "error ==> " + error.getMessage());
        String cachedData = AppUtils.getCachedResponse(this);
        showThemes(cachedData);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showThemes(String response) {
        Log.e(TAG, "effectResponse ==> " + response);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // A null or empty response, such as when no cache exists, shows the no-data layout.
        if (response == null || response.equals("")) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            try {
                themeList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Runs over every index, 0 through length - 1.
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    ParticleItem themeItem = new ParticleItem(
                            item.getString("title"),
                            item.getString("thumbnail"),
                            item.getString("assets"),
                            item.getInt("assets_size")
                    );
                    themeItem.setType("data");

                    // Only themes that are not downloaded yet are listed
                    File themeFolder = new File(StorageUtil.getStorageDir(this) + "/" + item.getString("title").replaceAll(" ",""));
                    // A theme counts as downloaded when its folder exists. For example, the title
                    // "Snow Fall" checks <storage>/SnowFall.
                    if (!themeFolder.isDirectory()) {
                        themeList.add(themeItem);
                    }
                }
                // When every listed theme is already downloaded, the list is empty and the no-data
                // layout shows.
                if (themeList.size() != 0) {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    themeAdapter = new ParticleStoreAdapter(this, themeList);
                    // Three columns: view type 1 takes one cell and view type 0 spans all three,
                    // giving a full-width row.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            switch (themeAdapter.getItemViewType(position)){
                                case 1: return 1;
                                case 0: return 3;
                                default: return -1;
                            }
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(themeAdapter);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_store);
        AppUtils.setStatusBarColor(this,getResources().getColor(R.color.white));
        initViews();
        // Both connectivity checks must pass before a fetch is tried.
        if (AppUtils.isConnected(AppUtils.getActiveNetworkInfo(this)) && AppUtils.isNetworkAvailable(this)) {
            fetchThemes();
        } else {
            String cachedData = AppUtils.getCachedResponse(this);
            // Offline with no cached response, only a toast is shown and nothing is loaded into
            // the list.
            if (cachedData == null || cachedData.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            } else {
                showThemes(AppUtils.getCachedResponse(this));
            }
        }
    }
}
