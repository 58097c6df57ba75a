/*
 * Shows the sticker packs that can still be downloaded, as a grid built from a sticker-list
 * response saved on the device. On creation, initViews chooses one of three paths. If the saved
 * update time is stale and the network is up, it fetches a fresh list. If no response is saved, it
 * only shows a toast. Otherwise it renders the saved response. After a fetch, the success and
 * error paths both render whatever response is then saved, so the grid is built only from the
 * saved copy. loadStickers leaves out any pack whose folder already exists in the sticker
 * directory.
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

import adapters.StickerStoreAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;

import model.Sticker2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

public class StickerStoreActivity extends AppCompatActivity {
    private String TAG = StickerStoreActivity.class.getSimpleName();

    /**
     * Rebuilt from scratch on each loadStickers call and handed to a new adapter, so an earlier
     * list is never reused.
     */
    private ArrayList<Sticker2> stickerList;

    private RecyclerView stickerRecyclerView;

    private StickerStoreAdapter stickerAdapter;

    private RelativeLayout noDataLayout;


    /**
     * Shown only by fetchStickers. Both onStickersFetched and loadStickers dismiss it, so the
     * success and error paths both end it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        AppUtils.setStatusBarColor(StickerStoreActivity.this, getResources().getColor(R.color.white));
        initViews();
    }




    /**
     * Created only in fetchStickers, so it stays null when the saved response is used; onDestroy
     * checks for that.
     */
    private RequestQueue requestQueue;

    /**
     * Posts the app's package name as the only parameter. Volley hands the response body to
     * onStickersFetched, or the error to onStickerFetchError. Needs progressDialog to exist
     * already, which initViews sees to before calling this.
     */
    private void fetchStickers() {
        requestQueue = Volley.newRequestQueue(this);
        progressDialog.show();
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, "http://stickers.example/Get_Sticker",
                response -> onStickersFetched(response),
                error -> onStickerFetchError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("package_name", getPackageName());
                return param;
            }
        };
        // Each attempt waits up to 60 seconds, and a failed attempt is retried once before the
        // error callback runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void initViews() {
        noDataLayout = findViewById(R.id.nodatafound);
        stickerRecyclerView = findViewById(R.id.storeRecyclerview);
        ImageView backButton = findViewById(R.id.btnBack);

        // Built before the branch below because fetchStickers shows it and loadStickers checks it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        // Being offline never triggers a fetch, even when the saved data is stale. For example,
        // offline with a saved response goes to the last branch and renders it. Offline with an
        // empty saved response shows only the toast, and loadStickers is not called.
        if (AppUtils.isStale(AppUtils.getLastStickerUpdate(this)) && AppUtils.isNetworkAvailable(this)) {
            fetchStickers();
        } else if (AppUtils.getStickerResponse(this).equalsIgnoreCase("")) {
            Toast.makeText(StickerStoreActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        } else {
            loadStickers(AppUtils.getStickerResponse(this));
        }

        backButton.setOnClickListener(this::onBackClicked);
    }

    private void onStickerFetchError(VolleyError error) {
        loadStickers(AppUtils.getStickerResponse(StickerStoreActivity.this));
    }

    /**
     * A response whose "flag" is false still renders, but from the older saved copy, and the
     * timestamp stays stale so the next visit fetches again. A missing "flag" or invalid JSON
     * throws, and the catch renders the saved copy too.
     */
    private void onStickersFetched(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            JSONObject stickerObj = new JSONObject(response);
            Log.e("sdshjdhjdada", " get more stickers --> " + stickerObj);

            if (stickerObj.getBoolean("flag")) {
                AppUtils.saveStickerResponse(StickerStoreActivity.this, response);
                AppUtils.saveLastStickerUpdate(this);
            }

            loadStickers(AppUtils.getStickerResponse(this));
        } catch (JSONException e) {
            e.printStackTrace();
            loadStickers(AppUtils.getStickerResponse(StickerStoreActivity.this));
        }
    }

    /**
     * The request queue's threads end with the screen.
     */
    @Override
    protected void onDestroy() {
        // Null when the screen used saved data and never started a request.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /*Load fetched stickers to show user.*/
    private void loadStickers(String stickerResponse) {
        // Dismisses the dialog here too because the error path reaches only this method.
        Log.e(TAG, "stickerResponse ==> " + stickerResponse);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Null or empty input shows the no-data layout without parsing.
        if (stickerResponse == null || stickerResponse.equals("")) {
            noDataLayout.setVisibility(View.VISIBLE);
            stickerRecyclerView.setVisibility(View.GONE);
        } else {
            JSONObject jsonObj;

            try {
                jsonObj = new JSONObject(stickerResponse);

                stickerList = new ArrayList<>();
                JSONArray stickerArray = jsonObj.getJSONArray("data");
                // The bound is the same as i < length, so an empty "data" array adds nothing and
                // falls to the no-data branch below.
                for (int i = 0; i <= stickerArray.length() - 1; i++) {

                    JSONObject stickerObj = stickerArray.getJSONObject(i);
                    Sticker2 sticker = new Sticker2(stickerObj.getString("title"), stickerObj.getString("thumbnail"),
                            stickerObj.getString("assets"), stickerObj.getInt("assets_size"));
                    // The folder name is the title with its spaces removed, e.g. "Love Pack" is
                    // looked up as "LovePack" under the sticker directory.
                    File stickerFolder = new File(StorageUtil.getStickerDirectory(this) + "/" + stickerObj.getString("title").replaceAll(" ", ""));
                    sticker.setType("data");

                    // Only stickers that are not downloaded yet are offered
                    if (!stickerFolder.isDirectory()) {
                        stickerList.add(sticker);
                    }
                }
                // Also reached when every listed pack is already downloaded, which shows the
                // no-data layout.
                if (stickerList.size() != 0) {
                    noDataLayout.setVisibility(View.GONE);
                    stickerRecyclerView.setVisibility(View.VISIBLE);
                    Log.e(TAG, "setStickerArray ==> listSize :: " + stickerList.size());
                    stickerAdapter = new StickerStoreAdapter(this, stickerList);
                    // Four columns: view type 0 fills a whole row, and view type 1 takes one cell,
                    // so four type-1 items share a row.
                    GridLayoutManager manager = new GridLayoutManager(this, 4);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            switch (stickerAdapter.getItemViewType(position)) {
                                case 0:
                                    return 4;
                                case 1:
                                    return 1;
                                default:
                                    return -1;
                            }
                        }
                    });
                    stickerRecyclerView.setLayoutManager(manager);
                    stickerRecyclerView.setAdapter(stickerAdapter);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    stickerRecyclerView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
