/*
 * Covers the more-apps screen, the all-templates and single-category lists, and search, with each
 * screen built directly by Robolectric and fed by a local backend on port 18080. Each test asserts
 * on adapter counts and on the names in displayItems, where a null entry is an ad slot. Responses
 * arrive asynchronously, so assertions wait through waitFor. Swipe refresh is fired by reading the
 * layout's private listener. Static state on MyApplication and VideoRouterActivity is reset before
 * every test, and the backend is stopped after it.
 */
package com.tordevex.status.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordevex.status.videomaker.Common.Activity.HomeActivity;
import com.tordevex.status.videomaker.Common.Activity.MoreAppActivity;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryWiseActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.SearchActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoPlayActivity;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import helper.ApiHelper;
import model.CategoryResponse;
import utils.AppUtils;

/**
 * Issue 3: the more-apps screen and the template browsing screens (all templates, one category,
 * search) against the backend stand-in.
 * <p>
 * On a device Retrofit hands its callbacks to the main thread; the config below and
 * {@link TestSupport#retrofitOnMainThread} make it do so here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class CategoriesTest {

    /**
     * Shared by all tests as the context for ApiHelper and for shadow lookups of popups and
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The key the backend accepts, hashed with the splash's md5; the wrong-token test hashes a
     * different string to get a key that is rejected.
     */
    private final String token = SplashActivity.md5("stand-in-secret");
    /**
     * Set only by the ad-slot test, so tearDown deletes it only when it exists.
     */
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        // Must run before any Retrofit call is made, or callbacks would not reach the main looper
        // that the tests idle.
        TestSupport.retrofitOnMainThread();
        backend.BackendServer.start(18080);
        // The remote config as an earlier Video Master tap left it.
        MyApplication.baseUrl = null;
        MyApplication.apiToken = null;
        // Points every request at the server started just above, on the same port.
        new ApiHelper(app).setBaseUrl("http://127.0.0.1:18080/");
        new ApiHelper(app).setSecretKey(token);
        // These static lists can carry over from one test to the next, and a full list left behind
        // would satisfy another test's waits at once.
        MyApplication.moreApps = new ArrayList<>();
        MyApplication.firstGridApps = new ArrayList<>();
        MyApplication.secondGridApps = new ArrayList<>();
        MyApplication.themeItems = new ArrayList<>();
        VideoRouterActivity.launchCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        backend.BackendServer.stop();
        // Cleared so a server started by a later test falls back to its default data rather than a
        // deleted folder.
        System.clearProperty("backend.data");
        if (dataDir != null) {
            // listFiles is flat, which is enough here because the ad-slot test copies only plain
            // files.
            for (File file : dataDir.listFiles()) {
                file.delete();
            }
            dataDir.delete();
        }
    }

    @Test
    public void homeFetchesMoreAppsOrUsesFreshCacheAndBothGridsOpenTheLinks() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The first Home fetches from the server: three apps, with the count and the raw JSON both
        // stored for reuse.
        waitFor(() -> MyApplication.moreApps.size() == 3);
        assertEquals("Photo Collage Maker", MyApplication.moreApps.get(0).getAppName());
        assertEquals("3", new ApiHelper(app).getMoreAppCount());
        assertTrue(AppUtils.getSavedMoreAppsJson(app).contains("Lyrical Status"));

        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            json.append(i > 1 ? "," : "").append("{\"app_name\":\"App ").append(i)
                    .append("\",\"icon_url\":\"http://127.0.0.1:18080/files/icons/music.png\",\"app_url\":\"https://example.com/app")
                    .append(i).append("\"}");
        }
        // An eight-app list saved with a current timestamp makes the cache count as fresh.
        AppUtils.saveMoreAppsJson(app, json.append("]").toString());
        AppUtils.saveFetchTimestamp(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Checked with no wait, because the fresh cache is read while setup runs and the server is
        // not asked.
        assertEquals(8, MyApplication.moreApps.size());

        home.findViewById(R.id.imgMoreApp).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), intent.getComponent().getClassName());
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, intent).setup().get();
        GridView first = more.findViewById(R.id.gridview);
        GridView second = more.findViewById(R.id.gridview2);
        // The eight apps split into six in the first grid and the remaining two in the second.
        assertEquals(6, first.getAdapter().getCount());
        assertEquals(2, second.getAdapter().getCount());
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout).getVisibility());
        // Position 1 of the second grid is the eighth app overall (6 + 2), so the link ends in
        // app8.
        View row = second.getAdapter().getView(1, null, second);
        assertEquals("App 8", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/app8", open.getDataString());
    }

    @Test
    public void videoMasterListsAllTemplatesWithAdSlotsAndSortAndRefreshRefetch() throws Exception {
        CategoryActivity activity = openCategories();
        // Nine category tiles in the strip, apart from the template grid.
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.recyclerCategory)).getAdapter().getItemCount());
        RecyclerView grid = activity.findViewById(R.id.rv_frame_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        // Six templates and one ad slot: the slot (null) follows the fourth template, and view
        // type 0 marks its position.
        assertEquals(Arrays.asList("Party Balloons", "Love Letter", "Birthday Cake", "Love Hearts", null,
                "Funny Faces", "Rose Petals"), names(CategoryActivity.displayItems));
        assertEquals(0, grid.getAdapter().getItemViewType(4));

        activity.findViewById(R.id.iv_nav_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pop_old_menu));
        // Choosing a sort empties the grid at once, before the refetch fills it again.
        assertEquals(0, grid.getAdapter().getItemCount());
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        // Oldest-first reverses the six templates, yet the slot stays at index 4, because slots
        // are placed after sorting.
        List<String> oldest = Arrays.asList("Rose Petals", "Funny Faces", "Love Hearts", "Birthday Cake", null,
                "Love Letter", "Party Balloons");
        assertEquals(oldest, names(CategoryActivity.displayItems));

        refresh(activity);
        // Refresh also clears the list first, and the refetch keeps the sort chosen earlier.
        assertEquals(0, grid.getAdapter().getItemCount());
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertEquals(oldest, names(CategoryActivity.displayItems));
    }

    @Test
    public void categoryTileShowsItsTemplatesTitleSortPopupAndTapOpensPreview() throws Exception {
        CategoryActivity categories = openCategories();
        RecyclerView strip = categories.findViewById(R.id.recyclerCategory);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out its
        // children.
        layout(categories);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        // The first tile carries category 31, which the next screen lists under the title Love.
        assertEquals(31, intent.getIntExtra("cat_id", 0));

        CategoryWiseActivity activity = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        assertEquals("Love", ((TextView) activity.findViewById(R.id.catTxt)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.rv_frame_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // Three templates, with the ad slot appended at the end because the list is shorter than
        // four.
        assertEquals(Arrays.asList("Rose Petals", "Love Hearts", "Love Letter", null), names(activity.displayItems));

        activity.findViewById(R.id.iv_nav_button).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The Hot label is black when the popup opens.
        assertEquals(Color.BLACK, ((TextView) popup.getContentView().findViewById(R.id.txtHot)).getCurrentTextColor());
        popup.getContentView().findViewById(R.id.layoutNew).performClick();
        // Choosing New dismisses the popup before the refetch.
        assertFalse(popup.isShowing());
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Love Letter", "Love Hearts", "Rose Petals", null), names(activity.displayItems));

        layout(activity);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tapped template is handed to the preview through the static item on
        // VideoRouterActivity.
        assertEquals("Love Letter", VideoRouterActivity.item.getName());
    }

    @Test
    public void searchListsMatchingTemplatesAndTapOpensPreview() throws Exception {
        CategoryActivity categories = openCategories();
        categories.findViewById(R.id.rl_search).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_search_list);
        // Search starts with the six templates and no ad slots.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        EditText query = search.findViewById(R.id.et_search);
        query.setText("LOVE");
        // Filtering happens as the text changes, with no refetch; the upper-case query still
        // matches two mixed-case names, so the match ignores case.
        assertEquals(2, list.getAdapter().getItemCount());
        layout(search);
        // Position 1 of the filtered pair is Love Hearts, the template expected in the preview.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_theme_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Love Hearts", VideoRouterActivity.item.getName());

        query.setText("no such template");
        assertEquals(0, list.getAdapter().getItemCount());
        // A query that matches nothing leaves the list empty and shows the no-result text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNoResult).getVisibility());
    }

    @Test
    public void adSlotGoesBeforeEveryFourthOfLongListsAndAfterShortOnes() throws Exception {
        // The server is stopped so it can be restarted over a copy of the stub data that carries a
        // custom template list.
        backend.BackendServer.stop();
        dataDir = Files.createTempDirectory("backend").toFile();
        for (File file : new File("stubs/backend").listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(dataDir, file.getName()).toPath());
        }
        StringBuilder json = new StringBuilder("[");
        // Fifteen templates: t0 to t9 in category 36 and t10 to t14 in category 37, each created
        // later than the one before, so oldest-first keeps their index order.
        for (int i = 0; i < 15; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(200 + i).append(",\"cat_id\":").append(i < 10 ? 36 : 37)
                    .append(",\"name\":\"t").append(i).append("\",\"created\":\"2024-01-").append(10 + i).append("\",\"width\":540}");
        }
        Files.write(new File(dataDir, "templates.json").toPath(), json.append("]").toString().getBytes());
        // Set before the restart so the server started next can find the copied data.
        System.setProperty("backend.data", dataDir.getPath());
        backend.BackendServer.start(18080);

        // Ten templates take a slot after t3 and after t7, but none after t9; five templates take
        // one slot at the end.
        assertEquals(Arrays.asList("t0", "t1", "t2", "t3", null, "t4", "t5", "t6", "t7", null, "t8", "t9"),
                names(oldestOf(36)));
        assertEquals(Arrays.asList("t10", "t11", "t12", "t13", "t14", null), names(oldestOf(37)));
    }

    @Test
    public void wrongTokenShowsTheStatusAndARefreshWithTheRightOneLists() throws Exception {
        new ApiHelper(app).setSecretKey(SplashActivity.md5("wrong"));
        Intent intent = new Intent(app, CategoryWiseActivity.class).putExtra("cat_id", 33);
        CategoryWiseActivity activity = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        TextView noData = activity.findViewById(R.id.txtNoDataFound);
        // The server's status message takes the place of the grid, and the swipe layout is hidden
        // with it.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("Invalid Api-Token", noData.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());

        // Setting the in-memory token is enough for the refresh to succeed, even though the stored
        // key still holds the wrong one.
        MyApplication.apiToken = token;
        refresh(activity);
        RecyclerView grid = activity.findViewById(R.id.rv_frame_list);
        // Category 33 has two templates plus the trailing slot.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    @Test
    public void offlineDialogRetriesAndAFailedRequestDoesNotBlockTheNext() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before it is cleared, so the retry can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Built while online, because it goes through Home first.
        Intent intent = openCategoriesIntent();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        backend.BackendServer.stop();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_frame_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_no_internet).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        // back on the dialog leaves for Home
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // Dismissing the dialog with back sends the user to Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // retry while the server is down: the failure lets the next request through
        activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_frame_list);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry runs with the network restored but the server still down, so this request fails.
        dialog.findViewById(R.id.dialog_ll).performClick();
        assertFalse(dialog.isShowing());
        // Allows time for the failed request to come back from its worker thread; the idle then
        // delivers its callback.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        backend.BackendServer.start(18080);
        // The refresh after the failure must still be sent and fill the list, showing that the
        // failed request left no block in place.
        refresh(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_no_internet).getVisibility());
    }

    @Test
    public void failedRequestEndsTheLoaderWithTheOfflineView() throws Exception {
        Intent intent = openCategoriesIntent();
        backend.BackendServer.stop();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        waitFor(() -> categories.findViewById(R.id.rv_no_internet).getVisibility() == View.VISIBLE);
        // When a request fails, the loader is hidden on both screens and the offline view is
        // shown.
        assertEquals(View.GONE, categories.findViewById(R.id.lv_progress_container).getVisibility());

        intent = new Intent(app, CategoryWiseActivity.class).putExtra("cat_id", 31);
        CategoryWiseActivity activity = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.rv_no_internet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_progress_container).getVisibility());
    }

    @Test
    public void sortChosenWhileTheFirstRequestIsPendingIsTheOneListed() throws Exception {
        Intent intent = openCategoriesIntent();
        backend.BackendServer.stop();
        // the port takes the first requests and answers nothing until the server is back
        ServerSocket silent = new ServerSocket(18080, 50, InetAddress.getLoopbackAddress());
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        intent = new Intent(app, CategoryWiseActivity.class).putExtra("cat_id", 31);
        CategoryWiseActivity activity = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        // Both sorts are chosen while those requests are still pending: oldest on the
        // all-templates screen and New on the category screen.
        categories.findViewById(R.id.iv_nav_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pop_old_menu));
        activity.findViewById(R.id.iv_nav_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutNew).performClick();
        // Closing the socket before the real server starts lets the pending connections end, so
        // later requests reach the server.
        silent.close();
        backend.BackendServer.start(18080);

        RecyclerView grid = categories.findViewById(R.id.rv_frame_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        // Each screen ends in the order picked while its first request was pending, not in its
        // default order.
        assertEquals(Arrays.asList("Rose Petals", "Funny Faces", "Love Hearts", "Birthday Cake", null,
                "Love Letter", "Party Balloons"), names(CategoryActivity.displayItems));
        RecyclerView list = activity.findViewById(R.id.rv_frame_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Love Letter", "Love Hearts", "Rose Petals", null), names(activity.displayItems));
    }

    /**
     * The intent Home's Video Master tile sends, after reading the remote config.
     */
    private Intent openCategoriesIntent() {
        // Home reads the config from the server as it is set up, and the tile tap starts the next
        // screen from it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layoutVideoMaster).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    private CategoryActivity openCategories() {
        return Robolectric.buildActivity(CategoryActivity.class, openCategoriesIntent()).setup().get();
    }

    /**
     * The templates a category screen lists in the oldest-first order.
     */
    private List<CategoryResponse.Category> oldestOf(int categoryId) throws Exception {
        // Every call builds a new screen, waits for its first list, then picks Old and waits for
        // the refetch.
        Intent intent = new Intent(app, CategoryWiseActivity.class).putExtra("cat_id", categoryId);
        CategoryWiseActivity activity = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_frame_list);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.iv_nav_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutOld).performClick();
        // Passes at once if the list is not cleared before the refetch lands; the sort test shows
        // that it is cleared.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return activity.displayItems;
    }

    private static List<String> names(List<CategoryResponse.Category> items) {
        List<String> names = new ArrayList<>();
        for (CategoryResponse.Category item : items) {
            // Ad slots stay null, so expected lists show where each slot sits.
            names.add(item == null ? null : item.getName());
        }
        return names;
    }

    private static void refresh(Activity activity) throws Exception {
        // The listener is private, so reflection lets onRefresh be called as a swipe would,
        // without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The height of 2560 leaves room to lay out the rows the tests tap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Every wait in these tests goes through here, with one label and a limit of 30.
        TestSupport.waitFor("the list", 30, done);
    }
}
