/*
 * Shows the videos of one category in a two-column grid and reloads them from a web service on
 * pull-to-refresh, on a sort choice made in a popup, or when the adapter asks for more while more
 * pages are reported. onCreate reads the category id, binds the views, builds the grid and starts
 * the first fetch, and fetchEffects drives everything after that. The UI handlers and network
 * callbacks share loading, loadingMore, page and sortOrder: loading gates requests, loadingMore
 * picks the small bottom bar over the full-screen loader, and sortOrder lets a late response see
 * that it is stale. With no network it shows an offline layout and a retry dialog instead.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.CategoryResponse;

import app.ui.adapter.CategoryVideoAdapter;

import helper.ApiHelper;
import helper.LoadMoreListener;

import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.MVMaster.Service.RetrofitClient;
import com.tordevex.status.videomaker.MVMaster.Service.VideoApiService;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import decoration.SpacingDecoration;

public class CategoryWiseActivity extends VideoRouterActivity {
    /**
     * Tag used for this class's log lines.
     */
    private String className = CategoryWiseActivity.class.getSimpleName();
    TextView titleView;
    RecyclerView frameList;
    CategoryVideoAdapter adapter;
    LinearLayout progressContainer;
    ProgressBar progressBar;
    private ImageView loadingView;
    RelativeLayout noInternetLayout;
    ImageView navButton;
    ImageView backButton;
    private SwipeRefreshLayout swipeRefresh;
    private ApiHelper apiHelper;

    TextView noDataText;

    /**
     * Categories exactly as the last successful response returned them.
     */
    public List<CategoryResponse.Category> items = new ArrayList<>();
    /**
     * The same categories with null slots inserted between them; this list is what reaches the
     * adapter.
     */
    public List<CategoryResponse.Category> displayItems = new ArrayList<>();
    /**
     * page is reset to 1 by refresh and by every sort change, and the load-more handler raises it
     * only while totalPages is larger.
     */
    public int page = 1;
    public int totalPages = 0;

    /**
     * True from the moment a request is enqueued until its response or failure clears it; while it
     * is true, fetchEffects ignores new calls.
     */
    boolean loading = false;
    /**
     * Taken from the "cat_id" extra, 0 when absent, and sent to the service as a string.
     */
    int categoryId;
    LinearLayout hotLayout, newLayout, randomLayout, oldLayout;
    ImageView hotImage, newImage, randomImage, oldImage;
    TextView hotText, newText, randomText, oldText;
    /**
     * Current sort as its raw code, HOT by default; each callback compares its own request's code
     * against this field.
     */
    int sortOrder = SortOrder.HOT.getValue();
    /**
     * Set only by load-more. It makes fetchEffects show the bottom progressBar and leave the list
     * on screen, and tells the callbacks which indicator to hide.
     */
    boolean loadingMore = false;

    /**
     * Maps each sort option to the number sent to the service; the activity stores and compares
     * only these numbers.
     */
    public enum SortOrder {
        NEWEST(3), HOT(2), RANDOM(1), OLDEST(4);

        int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise);
        findHeaderViews();
        categoryId = getIntent().getIntExtra("cat_id", 0);
        // Ids 31 to 39 get a fixed title; any other id leaves the title as the layout set it.
        if (categoryId == 31) {
            titleView.setText("Love");
        }else if (categoryId == 32){
            titleView.setText("Magical");
        }else if (categoryId == 33){
            titleView.setText("Birthday");
        }else if (categoryId == 34){
            titleView.setText("Lyrical");
        }else if (categoryId == 35){
            titleView.setText("Funny");
        }else if (categoryId == 36){
            titleView.setText("Dialogue");
        }else if (categoryId == 37){
            titleView.setText("Cool");
        }else if (categoryId == 38){
            titleView.setText("Attitude");
        }else if (categoryId == 39){
            titleView.setText("Greeting");
        }
        findListViews();
        // Needs loadingView, so it must come after findListViews.
        Glide.with(this).load(R.raw.loading).into(loadingView);
        // Creates the adapter and fires the first fetch, so it must follow both view lookups,
        // because fetchEffects touches progressBar, frameList and progressContainer, and must come
        // before adapter.setListener below.
        setupRecyclerView();
        swipeRefresh.setColorSchemeResources(R.color.notification_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the adapter and resetting the page before fetching makes the response
                // rebuild the grid from the first page.
                page = 1;
                adapter.clearItems();
                fetchEffects(sortOrder);
                // The spinner stops at once; while the request runs, progress is shown by the
                // activity's own loader (showLoading, since loadingMore is false here).
                swipeRefresh.setRefreshing(false);
            }
        });
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter.setListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                // Asks for the next page only while the reported total is above the current page.
                if (totalPages > page) {
                    page = page + 1;
                    // Set before the fetch so the request shows only the small bottom bar and
                    // keeps the existing rows visible.
                    loadingMore = true;
                    fetchEffects(sortOrder);

                }
            }
        });
    }

    private void findHeaderViews() {
        noDataText = findViewById(R.id.txtNoDataFound);
        progressBar = findViewById(R.id.categoryProgress);
        // Hidden at start; it appears only during load-more requests.
        progressBar.setVisibility(View.GONE);
        titleView = findViewById(R.id.catTxt);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
    }

    /**
     * Returns null for a null view or when the screen lookup throws. Otherwise left is shifted 210
     * px to the left of the view, and right is computed from that shifted left plus the width
     * minus another 210.
     */
    public static Rect getScreenRect(View v) {
        if (v == null) return null;
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (NullPointerException npe) {
            return null;
        }
        //Initialize the Rect with location, width and height of the view
        Rect rect = new Rect();
        rect.left = location[0] - 210;
        rect.top = location[1];
        rect.right = rect.left + v.getWidth() - 210;
        rect.bottom = rect.top + v.getHeight();
        return rect;
    }

    private void showSortPopup(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView =
                inflater.inflate(R.layout.item_allsongs, null);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The third argument makes the popup focusable.
        final PopupWindow popup = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        popup.setElevation(20f);
        // The rectangle is used only in the log line below.
        Rect popupArea = getScreenRect(view);
        Log.e(className, "showSortPopup =====> left :: " + popupArea.left +
                " ==> right :: " + popupArea.right + " ==> top :: " + popupArea.top + " ==> bottom :: " + popupArea.bottom);
        popup.showAtLocation(popupView, Gravity.RIGHT | Gravity.TOP, 0, 140);
        popup.showAsDropDown(view, 0, 5);
        // The option views are looked up again each time the popup opens and overwrite the fields;
        // highlightSortOption reads those fields, so it must run only after these lookups.
        hotLayout = popupView.findViewById(R.id.layoutHot);
        newLayout = popupView.findViewById(R.id.layoutNew);
        randomLayout = popupView.findViewById(R.id.layoutRandom);
        oldLayout = popupView.findViewById(R.id.layoutOld);

        hotImage = popupView.findViewById(R.id.imgHot);
        newImage = popupView.findViewById(R.id.imgNew);
        randomImage = popupView.findViewById(R.id.imgRandom);
        oldImage = popupView.findViewById(R.id.imgOld);

        hotText = popupView.findViewById(R.id.txtHot);
        newText = popupView.findViewById(R.id.txtNew);
        randomText = popupView.findViewById(R.id.txtRandom);
        oldText = popupView.findViewById(R.id.txtOld);

        // Marks the order currently in effect before the user picks.
        if (sortOrder == SortOrder.NEWEST.getValue()) {
            highlightSortOption(newImage, newText);
        } else if (sortOrder == SortOrder.HOT.getValue()) {
            highlightSortOption(hotImage, hotText);
        } else if (sortOrder == SortOrder.RANDOM.getValue()) {
            highlightSortOption(randomImage, randomText);
        } else if (sortOrder == SortOrder.OLDEST.getValue()) {
            highlightSortOption(oldImage, oldText);
        }

        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the order already in effect does nothing, and the popup stays open. The
                // field is updated before the fetch, so a request for the old order that is still
                // in flight will see the mismatch when it returns and fetch the new order, even
                // though the gate drops this fetch.
                if (sortOrder != SortOrder.HOT.getValue()) {
                    sortOrder = SortOrder.HOT.getValue();
                    highlightSortOption(hotImage, hotText);
                    adapter.clearItems();
                    page = 1;
                    fetchEffects(sortOrder);
                    popup.dismiss();
                }
            }
        });

        // Same steps as the Hot option, for NEWEST.
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder != SortOrder.NEWEST.getValue()) {
                    sortOrder = SortOrder.NEWEST.getValue();
                    highlightSortOption(newImage, newText);
                    adapter.clearItems();
                    page = 1;
                    fetchEffects(sortOrder);
                    popup.dismiss();
                }
            }
        });

        // Same steps as the Hot option, for RANDOM.
        randomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder != SortOrder.RANDOM.getValue()) {
                    sortOrder = SortOrder.RANDOM.getValue();
                    highlightSortOption(randomImage, randomText);
                    adapter.clearItems();
                    page = 1;
                    fetchEffects(sortOrder);
                    popup.dismiss();
                }
            }
        });

        // Same steps as the Hot option, for OLDEST.
        oldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder != SortOrder.OLDEST.getValue()) {
                    sortOrder = SortOrder.OLDEST.getValue();
                    highlightSortOption(oldImage, oldText);
                    adapter.clearItems();
                    page = 1;
                    fetchEffects(sortOrder);
                    popup.dismiss();
                }
            }
        });
    }

    private void findListViews() {
        frameList = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingView = findViewById(R.id.loadingImg);

        noInternetLayout = findViewById(R.id.rv_no_internet);

        navButton = findViewById(R.id.iv_nav_button);
        backButton = findViewById(R.id.imgBack);
    }

    void fetchEffects(int sortOrder) {
        Log.e("fetchEffects: ", "" + sortOrder);
        if (AppUtils.isNetworkAvailable(this)) {
            // A call made while another request is in flight is dropped, not queued. The flag is
            // cleared by any response or by a failure. If the sort changed meanwhile, that answer
            // is dropped instead and the chosen order fetched.
            if (!loading) {
                // Load-more keeps the list and shows the bottom bar; every other fetch swaps the
                // list for the full-screen loader.
                if (loadingMore ) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    showLoading();
                }
                loading = true;
                // The shared values are filled from ApiHelper only when both are null; if either
                // is already set, neither changes.
                if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
                    apiHelper = new ApiHelper(this);
                    MyApplication.baseUrl = apiHelper.getBaseUrl();
                    MyApplication.apiToken = apiHelper.getSecretKey();
                }
                // The sort order and category id go to the service as strings, together with
                // apiToken and the package name.
                Call<CategoryResponse> call = RetrofitClient
                        .getRetrofit()
                        .create(VideoApiService.class).getVideoTypes(MyApplication.apiToken, String.valueOf(sortOrder),
                                String.valueOf(categoryId), "com.tordevex.status.videomaker");
                call.enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        // The parameter sortOrder shadows the field. Example: a HOT request (2) is
                        // in flight and the user picks NEWEST (3); that tap's fetch is dropped
                        // because loading is true, and when the HOT answer arrives, 2 != 3, so it
                        // is thrown away and NEWEST is fetched.
                        if (sortOrder != CategoryWiseActivity.this.sortOrder) {
                            loading = false;
                            fetchEffects(CategoryWiseActivity.this.sortOrder);
                            return;
                        }
                        // An HTTP error has no body; its message is shown like a non-Success status.
                        String status = response.isSuccessful() ? response.body().getStatus() : response.message();
                        // The comparison ignores case.
                        if (status.equalsIgnoreCase("Success")) {
                            noDataText.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            try {
                                if (loadingMore) {
                                    progressBar.setVisibility(View.GONE);
                                    loadingMore = false;
                                } else {
                                    showList();
                                }
                                // Cleared before the list work so that an exception below cannot
                                // leave every later fetch blocked.
                                loading = false;
                                if (response.isSuccessful()) {
                                    // Both lists are rebuilt from this response alone; removing
                                    // rows already in the grid is left to the refresh and sort
                                    // handlers, which clear the adapter.
                                    items.clear();
                                    displayItems.clear();
                                    if (noInternetLayout.getVisibility() == View.VISIBLE) {
                                        frameList.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }
                                    items = response.body().getCategories();
                                    Log.e(className, "fetchEffects ==> size :: " + items.size());
                                    // A null entry is inserted every fourth item, or once at the end for short lists
                                    for (int i = 0; i < items.size(); i++) {
                                        // Ten items give 0,1,2,3,null,4,5,6,7,null,8,9 (twelve
                                        // entries); three items give 0,1,2,null; five items count
                                        // as short and give the five plus one trailing null; an
                                        // empty list adds nothing.
                                        if (items.size() > 5) {
                                            if (i != 0 && i % 4 == 0) {
                                                displayItems.add(null);
                                            }
                                            displayItems.add(items.get(i));
                                        } else {
                                            displayItems.add(items.get(i));
                                            if (i == items.size() - 1) {
                                                displayItems.add(null);
                                            }
                                        }
                                    }
                                    // Rows are appended to whatever the adapter already holds,
                                    // which is what lets load-more pages stack up.
                                    adapter.appendItems(displayItems);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The status or HTTP message replaces the list. Both loaders are
                            // hidden and both flags are cleared so a later sort change can fetch
                            // again, although pull-to-refresh is gone while swipeRefresh is
                            // hidden.
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText(status);
                            swipeRefresh.setVisibility(View.GONE);
                            progressContainer.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            loadingMore = false;
                            loading = false;
                        }

                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        // Cleared first so that both the stale-order refetch below and any later
                        // request can go through.
                        loading = false;
                        Log.d("TAG", "ResponseData = " + t.toString());
                        if (sortOrder != CategoryWiseActivity.this.sortOrder) {
                            fetchEffects(CategoryWiseActivity.this.sortOrder);
                            return;
                        }
                        // The loader gives way to the offline view, which the next successful
                        // response hides again.
                        if (loadingMore) {
                            progressBar.setVisibility(View.GONE);
                            loadingMore = false;
                        } else {
                            progressContainer.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // No request is made, so the loading flag is left as it was.
            frameList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            // A new dialog is built on every call made without a network.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // The dialog cannot be closed by touch; it closes only through the retry area or the
            // back key.
            dialog.setCancelable(false);
            LinearLayout dialogLinearLayout = dialog.findViewById(R.id.dialog_ll);
            dialogLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retries with the field, not the parameter, so a sort chosen while offline is
                    // the one fetched.
                    fetchEffects(CategoryWiseActivity.this.sortOrder);
                }
            });
            dialog.show();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the dialog and leaves the screen; returning true consumes the
                    // key so the dialog does no default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The list and the full-screen loader are swapped as a pair; showLoading does the reverse.
     */
    void showList() {
        progressContainer.setVisibility(View.GONE);
        frameList.setVisibility(View.VISIBLE);
    }

    void showLoading() {
        frameList.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    void setupRecyclerView() {
        // Two columns; the span lookup below decides which rows take both.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        adapter = new CategoryVideoAdapter(this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the full row, view type 1 takes one column
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
                // Any view type other than 0 or 1 falls through to -1.
                return -1;
            }
        });
        frameList.addItemDecoration(new SpacingDecoration(MyApplication.getInstance(), 8));
        frameList.setLayoutManager(layoutManager);
        frameList.setAdapter(adapter);
        // With no item animator, rows appended or cleared are not animated.
        frameList.setItemAnimator(null);
        // First load of the screen, using the default HOT order.
        fetchEffects(sortOrder);
    }

    /**
     * All four options are first reset to colorSelected, and then only the given image and text
     * are painted black, so exactly one option looks chosen.
     */
    private void highlightSortOption(ImageView image, TextView text) {
        hotText.setTextColor(getResources().getColor(R.color.colorSelected));
        newText.setTextColor(getResources().getColor(R.color.colorSelected));
        randomText.setTextColor(getResources().getColor(R.color.colorSelected));
        oldText.setTextColor(getResources().getColor(R.color.colorSelected));

        hotImage.setColorFilter(getResources().getColor(R.color.colorSelected));
        newImage.setColorFilter(getResources().getColor(R.color.colorSelected));
        randomImage.setColorFilter(getResources().getColor(R.color.colorSelected));
        oldImage.setColorFilter(getResources().getColor(R.color.colorSelected));

        text.setTextColor(getResources().getColor(R.color.black));
        image.setColorFilter(getResources().getColor(R.color.black));
    }
}
