/*
 * Flow starts in onCreate, which builds a two-column grid and a text watcher before a single
 * Retrofit request is made. Until that request succeeds, templates stays empty, so any text typed
 * early refilters to nothing and shows "No templates found". On success the list is stored and the
 * box's current text is applied again, so earlier typing is not lost. Errors from the network
 * check, HTTP, status or transport all end in showMessage, which reuses the same TextView as the
 * empty-result message.
 */
package com.tordevex.status.videomaker.MVMaster.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.MVMaster.Service.RetrofitClient;
import com.tordevex.status.videomaker.MVMaster.Service.VideoApiService;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.adapter.HomeVideoAdapter;
import decoration.SpacingDecoration;
import helper.ApiHelper;
import model.CategoryResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppUtils;

/**
 * Template search, opened from CategoryActivity's search bar: fetches the templates of every
 * category once and lists, in the same grid, those whose name contains the typed text. A tap opens
 * the template like the other grids do.
 */
public class SearchActivity extends VideoRouterActivity {

    EditText searchText;
    RecyclerView resultList;
    TextView noResultText;
    HomeVideoAdapter adapter;
    /**
     * Starts empty so showMatches can run before the response; a successful response replaces the
     * whole list.
     */
    List<CategoryResponse.Category> templates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchText = findViewById(R.id.et_search);
        resultList = findViewById(R.id.rv_search_list);
        noResultText = findViewById(R.id.txtNoResult);

        adapter = new HomeVideoAdapter(this);
        // Two results per row; the decoration is given the application context and a spacing value
        // of 8.
        resultList.setLayoutManager(new GridLayoutManager(this, 2));
        resultList.addItemDecoration(new SpacingDecoration(MyApplication.getInstance(), 8));
        resultList.setAdapter(adapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the full templates list locally; no request is made per
                // keystroke.
                showMatches(s.toString());
            }
        });
        // The only fetch of this screen; once it returns, searching is purely local.
        fetchTemplates();
    }

    /**
     * Loads the templates of all categories (category "0"), newest first.
     */
    void fetchTemplates() {
        // Without a connection nothing is requested and nothing in this class retries, so the grid
        // stays empty.
        if (!AppUtils.isNetworkAvailable(this)) {
            showMessage("No internet connection");
            return;
        }
        // Fills the shared MyApplication values from ApiHelper only when both are null; if either
        // is already set, neither is touched.
        if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
            ApiHelper apiHelper = new ApiHelper(this);
            MyApplication.baseUrl = apiHelper.getBaseUrl();
            MyApplication.apiToken = apiHelper.getSecretKey();
        }
        // Asks for the NEWEST sort order, category "0" and the app's package name.
        Call<CategoryResponse> call = RetrofitClient.getRetrofit().create(VideoApiService.class)
                .getVideoTypes(MyApplication.apiToken, String.valueOf(CategoryActivity.SortOrder.NEWEST.getValue()),
                        "0", "com.tordevex.status.videomaker");
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // update the views directly.
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // An HTTP error or an empty body shows the response's status message in place of
                // results.
                if (!response.isSuccessful() || response.body() == null) {
                    showMessage(response.message());
                    return;
                }
                // The status is compared with "Success" ignoring case; any other status text is
                // shown as the message.
                if (!"Success".equalsIgnoreCase(response.body().getStatus())) {
                    showMessage(response.body().getStatus());
                    return;
                }
                templates = response.body().getCategories();
                // Reapplies whatever is already typed, so the grid matches the box instead of
                // showing everything.
                showMatches(searchText.getText().toString());
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                showMessage(t.getMessage());
            }
        });
    }

    /**
     * Shows the templates whose name contains the query, ignoring case; an empty query shows all.
     */
    void showMatches(String query) {
        // Example: the query " Love " becomes "love" and matches a template named "LoveStory". An
        // empty needle is contained in every string, so every named template matches.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<CategoryResponse.Category> matches = new ArrayList<>();
        for (CategoryResponse.Category template : templates) {
            // Templates with a null name never match, not even for an empty query.
            if (template.getName() != null && template.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(template);
            }
        }
        // Clearing then appending replaces the grid's contents instead of adding to them.
        adapter.clearItems();
        adapter.appendItems(matches);
        // An empty result also overwrites any earlier error text.
        if (matches.isEmpty()) {
            showMessage("No templates found");
        } else {
            noResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by error and no-result cases; the text stays until a non-empty result hides it.
     */
    void showMessage(String message) {
        noResultText.setText(message);
        noResultText.setVisibility(View.VISIBLE);
    }
}
