/*
 * Shows a horizontal strip of category cards and, below it, a two-column grid filled from a server
 * call that lists categories in a chosen sort order. Every grid load goes through fetchCategories.
 * Startup, swipe-to-refresh, the sort popup and the adapter's load-more callback each set page,
 * then call it. The fields loading, loadingMore and sortOrder coordinate those calls: loading
 * keeps one request in flight, loadingMore picks the small bar over the full-screen loader, and
 * sortOrder is checked in the callbacks to drop answers for an order no longer chosen. findViews
 * and setupRecyclerView must run before the first fetch, because fetchCategories touches those
 * views and the adapter.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.CategoryResponse;

import app.ui.adapter.HomeVideoAdapter;

import helper.ApiHelper;
import helper.LoadMoreListener;

import com.tordevex.status.videomaker.Common.Activity.HomeActivity;
import com.tordevex.status.videomaker.MVMaster.Service.RetrofitClient;
import com.tordevex.status.videomaker.MVMaster.Service.VideoApiService;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import utils.AppUtils;

import decoration.SpacingDecoration;

import model.CategoryCard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends VideoRouterActivity {

    /**
     * Each constant carries the integer sent, as text, with the category request. The activity
     * keeps only that int in sortOrder, so every comparison goes through getValue().
     */
    public enum SortOrder {
        NEWEST(3),
        HOT(2),
        RANDOM(1),
        OLDEST(4);

        int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // ---------- Category Models ----------
    public static List<CategoryResponse.Category> categories = new ArrayList<>();
    /**
     * Both lists are replaced on each successful response. displayItems is categories with null
     * entries inserted, which the grid adapter receives as extra rows.
     */
    public static List<CategoryResponse.Category> displayItems = new ArrayList<>();

    // ---------- Views ----------
    RecyclerView frameList;
    /**
     * Created in setupRecyclerView, before the span lookup first runs. Every fetched page is
     * appended to it.
     */
    HomeVideoAdapter adapter;
    RelativeLayout noInternetLayout;
    ImageView navButton;
    LinearLayout progressContainer;
    RelativeLayout searchLayout;
    ProgressBar progressBar;
    private ImageView loadingImg;
    private SwipeRefreshLayout swipeRefresh;

    // ---------- Logic / State ----------
    private boolean delayPassed;
    /**
     * Only built when both MyApplication.baseUrl and apiToken are null, and then used to fill
     * them.
     */
    ApiHelper apiHelper;
    RecyclerView categoryList;

    /**
     * Reset to 1 on create, refresh and sort change. onLoadMore raises it only while totalPages is
     * greater than it, so with totalPages at 0 no further page is requested.
     */
    public int page = 1;
    public int totalPages = 0;
    /**
     * True from just before the request is enqueued until either callback runs.
     */
    boolean loading = false;
    /**
     * Holds a SortOrder value, not the enum, starting at NEWEST (3).
     */
    int sortOrder = SortOrder.NEWEST.getValue();

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity.
     */
    Handler handler = new Handler();
    /**
     * Set by load-more so the next fetch uses the small progress bar instead of hiding the grid.
     * Cleared by either callback.
     */
    boolean loadingMore = false;

    // ---------- Runnable for delay ----------
    Runnable delayRunnable = new Runnable() {
        // Runs 15 seconds after startDelay posts it, setting delayPassed.
        @Override
        public void run() {
            delayPassed = true;
        }
    };

    /**
     * Fills the horizontal list from MyApplication.themeItems. Tapping a card opens
     * CategoryWiseActivity through openCategory.
     */
    private void setupCategoryList() {
        categoryList = findViewById(R.id.recyclerCategory);
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        CategoryAdapter adapter = new CategoryAdapter(MyApplication.themeItems);
        categoryList.setAdapter(adapter);
    }

    /**
     * The category id travels to the next screen under the "cat_id" extra.
     */
    private void openCategory(int categoryId) {
        Intent intent = new Intent(CategoryActivity.this, CategoryWiseActivity.class);
        intent.putExtra("cat_id", categoryId);
        startActivity(intent);
    }

    @SuppressLint("Range")
    private void requestPermissions() {
        // The request is made only when neither storage permission is granted. If either one is
        // held, nothing is asked. Results come back under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Must run before setupRecyclerView and before onCreate hides progressBar, since both use
     * these views.
     */
    private void findViews() {
        frameList = findViewById(R.id.rv_frame_list);
        progressContainer = findViewById(R.id.lv_progress_container);
        loadingImg = findViewById(R.id.loadingImg);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        navButton = findViewById(R.id.iv_nav_button);
        progressBar = findViewById(R.id.categoryProgress);
    }

    // ---------- Fetch categories ----------
    void fetchCategories(int sort) {

        // Offline path: the grid is hidden, the no-internet layout is shown, and a blocking dialog
        // offers a retry.
        if (!AppUtils.isNetworkAvailable(this)) {
            /* INTERNET OFF */
            frameList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nointernet);
            // Not cancelable, so only the retry area or the back key handled below closes it.
            dialog.setCancelable(false);
            LinearLayout retryLayout = dialog.findViewById(R.id.dialog_ll);
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retries with the current sortOrder, not the sort argument, so a change made
                    // meanwhile is honoured.
                    fetchCategories(sortOrder);
                }
            });
            dialog.show();

            /* Handle Back Key at Dialog Level */
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        // Back closes the dialog and leaves through onBackPressed, which opens
                        // HomeActivity.
                        onBackPressed();
                        return true;
                    } else return false;
                }
            });
            // Returns before loading is set, so a later call is not blocked.
            return;
        }

        // Only one request runs at a time. The flag is set just below and reset in both callbacks.
        // The network check comes before this guard, so the offline dialog can appear even while a
        // request is pending. A request dropped here for a new sort order is made when the pending
        // one answers, since that answer is for an order no longer chosen.
        if (loading) return;

        // During load-more the grid stays visible with the small bar. Otherwise the grid is
        // swapped for the full loader.
        if (loadingMore) progressBar.setVisibility(View.VISIBLE);
        else showLoading();

        loading = true;
        // Credentials are read from ApiHelper only when both are missing. If just one is null,
        // neither is refilled.
        if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
            apiHelper = new ApiHelper(this);
            MyApplication.baseUrl = apiHelper.getBaseUrl();
            MyApplication.apiToken = apiHelper.getSecretKey();
        }
        // The sort order is sent as a string along with the token, a fixed "0" and the package
        // name. The call runs asynchronously and answers on the callbacks below.
        retrofit2.Call<CategoryResponse> call = RetrofitClient.getRetrofit().create(VideoApiService.class).getVideoTypes(MyApplication.apiToken, String.valueOf(sort), "0", "com.tordevex.status.videomaker");
        call.enqueue(new retrofit2.Callback<CategoryResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CategoryResponse> call, retrofit2.Response<CategoryResponse> response) {
                Log.e("asdsakdsajkdhsajdksa", " ==== response ");
                // A change of sort order while this request was pending makes its answer stale.
                // Loading is cleared and the current order is fetched. This answer touches neither
                // the UI nor the lists.
                if (sort != sortOrder) {
                    loading = false;
                    fetchCategories(sortOrder);
                    return;
                }
                try {
                    // The load-more state is cleared here and in the failure callback.
                    if (loadingMore) {
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    } else showList();
                    // Cleared before the body is read, so an exception below (for example a null
                    // body) is caught and still leaves later fetches free to run.
                    loading = false;
                    if (response.isSuccessful()) {
                        // The new lists are only filled when the response is successful. An error
                        // status leaves the adapter unchanged but the loader already hidden.
                        categories = new ArrayList<>();
                        displayItems = new ArrayList<>();
                        // A successful response restores the list if the offline state had hidden
                        // it (showList above has already made the list visible).
                        if (noInternetLayout.getVisibility() == View.VISIBLE) {
                            frameList.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        categories = response.body().getCategories();
                        // With more than 5 categories, a null goes before every index divisible by
                        // 4 except 0. For 9 categories that gives C0 C1 C2 C3 null C4 C5 C6 C7
                        // null C8, 11 items. With 1 to 5 categories, a single null follows the
                        // last one: 3 gives C0 C1 C2 null. An empty list adds nothing.
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.size() > 5) {
                                if (i != 0 && i % 4 == 0) displayItems.add(null);
                                displayItems.add(categories.get(i));
                            } else {
                                displayItems.add(categories.get(i));
                                if (i == categories.size() - 1) displayItems.add(null);
                            }
                        }
                        // Items are appended, so refresh and sort changes clear the adapter before
                        // fetching.
                        adapter.appendItems(displayItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("onResponse: ", "spider" + e.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CategoryResponse> call, Throwable t) {
                // Cleared before the stale check, so the refetch below is not blocked by its own
                // guard.
                loading = false;
                Log.e("TAG", "ResponseData = " + t.toString());
                if (sort != sortOrder) {
                    fetchCategories(sortOrder);
                    return;
                }
                // The loader gives way to the offline view, which the next successful response
                // hides again.
                if (loadingMore) {
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                } else {
                    // After a full load fails, the grid stays hidden from showLoading, and only
                    // the offline layout is visible.
                    progressContainer.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void startDelay() {
        // Not removed anywhere in this class, so it fires 15 seconds later even if the activity is
        // gone by then.
        handler.postDelayed(delayRunnable, 15000);
    }

    void showList() {
        progressContainer.setVisibility(View.GONE);
        frameList.setVisibility(View.VISIBLE);
    }

    void showLoading() {
        frameList.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    void setupRecyclerView() {
        // The lookup reads the adapter field only at layout time, so assigning adapter a few lines
        // later is enough.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 fills both columns, view type 1 takes one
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
        adapter = new HomeVideoAdapter(this);
        frameList.setLayoutManager(gridLayoutManager);
        frameList.addItemDecoration(new SpacingDecoration(MyApplication.getInstance(), 8));
        frameList.setAdapter(adapter);
        // With no item animator, appended rows appear without change animations.
        frameList.setItemAnimator(null);
        // First load, using the starting sort order.
        fetchCategories(sortOrder);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setupCategoryList();

        MyApplication.resetSelection();
        page = 1;
        findViews();
        startDelay();
        // The small load-more bar starts hidden; only fetchCategories shows it.
        progressBar.setVisibility(View.GONE);
        // Glide loads the animated R.raw.loading resource into the full-screen loader image.
        com.bumptech.glide.Glide.with(this).load(R.raw.loading).into(loadingImg);
        // Runs after findViews because it starts the first fetch, which needs the grid, loader and
        // offline views.
        setupRecyclerView();


        requestPermissions();

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.notification_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the grid, restarts at page 1 and refetches. The swipe spinner stops at
                // once, since fetchCategories shows its own loader.
                adapter.clearItems();
                page = 1;
                fetchCategories(sortOrder);
                swipeRefresh.setRefreshing(false);
            }
        });

        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ContextThemeWrapper ctw = new ContextThemeWrapper(CategoryActivity.this, R.style.MyPopupStyle);
                PopupMenu popup = new PopupMenu(ctw, view);
                try {
                    // Looks up PopupMenu's private field mPopup by name and calls
                    // setForceShowIcon(true) on its value so item icons are drawn. Any reflection
                    // failure is caught, and the menu then shows with its default icon handling.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The "_hover" drawable marks the order in force when the menu opens. Items are
                // addressed by position 0 to 3 in the inflated menu.
                popup.getMenuInflater().inflate(R.menu.pop_up, popup.getMenu());
                if (sortOrder == SortOrder.NEWEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.HOT.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.RANDOM.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                } else if (sortOrder == SortOrder.OLDEST.getValue()) {
                    popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                    popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_new));
                    popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                    popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Choosing the order already in force returns at once with no reload.
                        // Otherwise the new value is stored and icons redrawn, then the shared
                        // tail below clears, resets and refetches. Unknown items return without
                        // fetching.
                        switch (item.getItemId()) {
                            case R.id.pop_hot_menu:
                                if (sortOrder == SortOrder.HOT.getValue()) return true;

                                sortOrder = SortOrder.HOT.getValue();

                                popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot_hover));
                                popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));

                                break;
                            case R.id.pop_new_menu:
                                if (sortOrder == SortOrder.NEWEST.getValue()) return true;

                                sortOrder = SortOrder.NEWEST.getValue();

                                popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new_hover));
                                popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                break;
                            case R.id.pop_random_menu:
                                if (sortOrder == SortOrder.RANDOM.getValue()) return true;

                                sortOrder = SortOrder.RANDOM.getValue();

                                popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random_hover));
                                popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old));
                                break;
                            case R.id.pop_old_menu:
                                if (sortOrder == SortOrder.OLDEST.getValue()) return true;

                                sortOrder = SortOrder.OLDEST.getValue();

                                popup.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.pop_new));
                                popup.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.pop_hot));
                                popup.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.pop_random));
                                popup.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.pop_old_hover));
                                break;
                            default:
                                return true;
                        }

                        // Old rows are cleared because fetchCategories only appends.
                        adapter.clearItems();
                        page = 1;
                        fetchCategories(sortOrder);
                        // The menu is closed only after the new fetch has started.
                        popup.dismiss();
                        return true;
                    }
                });
                popup.show();
            }
        });

        // The adapter calls this when more rows are wanted. A further page is requested only while
        // totalPages exceeds page, with loadingMore chosen so the grid stays on screen.
        adapter.setListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(int last) {
                if (totalPages > page) {
                    page += 1;
                    loadingMore = true;
                    fetchCategories(sortOrder);
                }
            }
        });
    }

    /**
     * Holds the card container, icon and label of one item_category row.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout card;
        ImageView icon;
        TextView name;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardCategory);
            icon = itemView.findViewById(R.id.catIcon);
            name = itemView.findViewById(R.id.txtCategoryName);
        }
    }

    /**
     * Binds MyApplication.themeItems into the horizontal strip. Each card opens its category on
     * tap.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        ArrayList<CategoryCard> items = new ArrayList<>();

        public CategoryAdapter(ArrayList<CategoryCard> items) {
            // Keeps the passed list itself, so the initial empty list above is discarded.
            this.items = items;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            final CategoryCard category = items.get(position);

            // background and icon are used as resource ids, and textColor as a colour value, not a
            // resource id.
            holder.card.setBackgroundResource(category.background);

            // Text & icon
            holder.name.setTextColor(category.textColor);

            holder.name.setText(category.name);
            holder.icon.setImageResource(category.icon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click animation is started on the card before the next screen is opened.
                    AppUtils.animateClick(holder.card);
                    // The card id is held as text and parsed here. A non-numeric id throws
                    // NumberFormatException inside the click handler.
                    openCategory(Integer.parseInt(category.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list, so changes to it show only when the
            // adapter is notified.
            return items.size();
        }
    }
}
