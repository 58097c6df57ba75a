/*
 * The home screen sends taps on its tiles to the category, slideshow, creations, more-apps, rate,
 * share and store-page actions, and the slideshow, creations, more-apps and category launches wait
 * for AdManager to run an interstitial callback. onCreate sets up the layout, may show an update
 * dialog, subscribes to a messaging topic, wires clicks, builds the theme category list and loads
 * the more-apps data. That data comes either from the saved JSON or from fetchMoreApps, and
 * loadMoreAppList turns it into static lists on MyApplication that MoreAppActivity reads. The
 * category screen opens only after fetchBaseUrl reads a base URL and then a key from Firebase
 * Realtime Database, storing both in MyApplication and prefs. Pressing back shows an exit dialog
 * instead of closing the screen.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.ApiHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryActivity;
import com.tordevex.status.videomaker.MVMaster.Service.MoreAppResponse;
import com.tordevex.status.videomaker.MVMaster.Service.RetrofitClient;
import com.tordevex.status.videomaker.MVMaster.Service.VideoApiService;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Activity.OptionActivity;
import com.pesonal.adsdk.ADS_SplashActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppUtils;

import model.CategoryCard;
import model.MoreAppItem;

public class HomeActivity extends ADS_SplashActivity implements View.OnClickListener {

    private String logTag = HomeActivity.class.getSimpleName();
    /**
     * Preference store for the base URL, the hashed key and the more-app count. It is created in
     * onCreate before any method that writes to it, and fetchMoreApps may create it again.
     */
    private ApiHelper prefs;
    /**
     * Assigned in setupViews. onClick animates these same views, so setupViews must run before any
     * click can arrive.
     */
    LinearLayout layoutVideoMaster, layoutSlideshow, layoutRate, layoutShare, layoutCreation, layoutMoreApp;
    RelativeLayout layoutAd;

    /**
     * Must run after setContentView, or findViewById finds nothing. All seven views share this
     * activity as their listener, and onClick tells them apart by view id.
     */
    private void setupViews() {
        layoutMoreApp = findViewById(R.id.imgMoreApp);
        layoutSlideshow = findViewById(R.id.layoutSlideshow);
        layoutVideoMaster = findViewById(R.id.layoutVideoMaster);
        layoutRate = findViewById(R.id.layoutRate);
        layoutShare = findViewById(R.id.layoutShare);
        layoutCreation = findViewById(R.id.layoutCreation);
        layoutAd = findViewById(R.id.layoutAd);

        layoutVideoMaster.setOnClickListener(this);
        layoutSlideshow.setOnClickListener(this);
        layoutRate.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutCreation.setOnClickListener(this);
        layoutMoreApp.setOnClickListener(this);
        layoutAd.setOnClickListener(this);


    }

    /**
     * Runs as the interstitial callback in openSlideshow, so the slideshow options open only when
     * AdManager calls back.
     */
    private void openOptionActivity() {
        startActivity(new Intent(this, OptionActivity.class));
    }

    /**
     * Called from the lambda in startActivityWithAd, so every ad-gated launch funnels through
     * here.
     */
    private void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Called from onResume, so a banner is requested every time the screen comes back to the
     * foreground, not only on first creation.
     */
    private void loadBannerAd() {
        AdManager.getInstance(this).showBanner(
                findViewById(R.id.banner_container),
                findViewById(R.id.txtNoSpace));
    }

    /**
     * When offline this returns without any message, unlike openMoreApps, which shows a toast.
     */
    private void openPlayStore() {

        if (!AppUtils.isNetworkAvailable(this))
            return;
        startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=com.videomakerwithsong.videoeditor.photovideomaker&hl=en")));
    }

    /**
     * Creates the output folder if needed, then opens CreationActivity behind an interstitial only
     * when the folder holds at least one file. An empty folder opens it directly. If listFiles
     * returns null, for example because the path is not a directory, nothing opens.
     */
    private void openCreations() {
        File outputDir = MyApplication.getInstance().videoOutputDir;
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        File[] files = outputDir.listFiles();
        if (files != null) {
            if (files.length > 0) {
                Intent intent = new Intent(getApplicationContext(), CreationActivity.class);
                startActivityWithAd(intent);
            } else {
                startActivity(new Intent(getApplicationContext(), CreationActivity.class));
            }
        }
    }

    /**
     * Without a network, only a toast appears. The in-app list is used only after loadMoreAppList
     * has filled moreApps; otherwise the store's developer page opens instead.
     */
    private void openMoreApps() {

        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Your device is not connected to internet, " + "Please make sure you have internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e(logTag, "openMoreApps ==> size :: " + MyApplication.moreApps.size());

        if (MyApplication.moreApps.size() > 0) {
            Intent intent = new Intent(this, MoreAppActivity.class);
            intent.putExtra("isExit", false);
            startActivityWithAd(intent);
        } else {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));

        }
    }

    /**
     * The store link is built from getPackageName(), so it follows the installed app id. There is
     * no network check here.
     */
    private void openRateApp() {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * The shared text is a fixed recommendation line followed by the store link for this package.
     * Wrapping the intent in a chooser makes the user pick the target app each time.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MV Master");
        String shareText = "\nLet me recommend you this application\n\n";
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent, "choose one"));
    }


    /**
     * Passes AdManager.innerCounter, whereas every launch that goes through startActivityWithAd
     * passes mainCounter.
     */
    private void openSlideshow() {

        AdManager.getInstance(this).showInterstitialAd(() -> {
            openOptionActivity();
        }, AdManager.innerCounter);
    }

    /**
     * When online, the category screen opens only after fetchBaseUrl has read both remote values.
     * When offline, a dialog offers retry and system settings. Retry dismisses the dialog only
     * when AppUtils.isNetworkAvailable returns true; otherwise the dialog stays open.
     */
    private void onVideoMasterClicked() {

        if (AppUtils.isNetworkAvailable(this)) {
            fetchBaseUrl();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_internet);

            //retry button
            TextView txtRetry = dialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.animateClick(txtRetry);
                    if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                        fetchBaseUrl();
                        // fetchBaseUrl is asynchronous, so the dialog closes right away while the
                        // category screen opens later, or a toast appears if the read fails.
                        dialog.dismiss();
                    }
                }
            });

            //settings button
            TextView txtSettings = dialog.findViewById(R.id.txtSettings);
            txtSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.animateClick(txtSettings);
                    // The dialog stays open behind the settings screen, so after turning on a
                    // connection the user can come back and tap Retry.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 100);
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from the success path in fetchBaseUrl, after both apiToken and baseUrl are set.
     */
    private void openCategories() {
        startActivityWithAd(new Intent(this, CategoryActivity.class));
    }

    /**
     * Parses a JSON array of MoreAppItem, saves the count to prefs and rebuilds the three static
     * lists. A null or empty string returns before anything changes, so the lists loaded earlier
     * stay as they were.
     */
    private void loadMoreAppList(String json) {
        if (json == null)
            return;
        if (json.equals(""))
            return;

        Log.e(logTag, "loadMoreAppList ==> " + json);

        ArrayList<MoreAppItem> appArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<MoreAppItem>>() {
        }.getType());

        Log.e(logTag, "loadMoreAppList ==> size :: " + appArrayList.size());

        if (appArrayList == null)
            return;

        if (appArrayList.size() == 0)
            return;

        // Stored as a string. MoreAppActivity parses it back with Integer.parseInt and checks it
        // against 6 to decide whether to show the second grid.
        prefs.setMoreAppCount(appArrayList.size() + "");

        // The grid lists are replaced rather than cleared, so calling this twice, once from the
        // cache and once from a fetch, does not add the apps to the grids twice.
        MyApplication.moreApps = new ArrayList<>();
        MyApplication.firstGridApps = new ArrayList<>();
        MyApplication.secondGridApps = new ArrayList<>();

        // moreApps ends up pointing at the parsed list itself, replacing the empty list made two
        // lines above.
        MyApplication.moreApps = appArrayList;
        Log.e(logTag, "loadMoreAppList ==> appArrayList size :: " + MyApplication.moreApps.size());

        // the first six apps fill the top grid, the rest go to the second grid
        if (appArrayList.size() > 6) {
            for (int i = 0; i < 6; i++) {
                MyApplication.firstGridApps.add(appArrayList.get(i));
            }

            // With 10 apps, indices 6 to 9 land here. With 6 or fewer, secondGridApps stays empty,
            // which matches the > 6 check in MoreAppActivity.
            for (int j = 6; j < appArrayList.size(); j++) {
                MyApplication.secondGridApps.add(appArrayList.get(j));
            }
        } else {
            // For example, with 4 apps all four go into firstGridApps.
            MyApplication.firstGridApps.addAll(appArrayList);
        }

    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it. Yes dismisses it and opens
     * ExitActivity behind an interstitial, and No only dismisses it. A native ad is loaded into
     * the dialog's own banner container.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this);
        // requireNonNull throws right away if the dialog has no window, instead of failing later
        // on setBackgroundDrawable.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(false);
        // Set after setContentView so the dialog spans the full screen width while its height
        // follows its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AdManager.getInstance(this).showNativeAd(
                dialog.findViewById(R.id.banner_container),
                dialog.findViewById(R.id.txtNoSpace));

        dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityWithAd(new Intent(HomeActivity.this, ExitActivity.class));

            }
        });

        dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * super is not called, so back never closes this screen directly. Leaving goes through the
     * exit dialog and ExitActivity.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The intent starts only when AdManager runs the callback. If it never calls back, nothing
     * opens.
     */
    private void startActivityWithAd(Intent intent) {
        AdManager.getInstance(this).showInterstitialAd(() -> {
            startIntent(intent);
        }, AdManager.mainCounter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMoreApp:
                AppUtils.animateClick(layoutMoreApp);
                openMoreApps();
                break;
            case R.id.layoutAd:
                AppUtils.animateClick(layoutAd);
                openPlayStore();
                break;
            case R.id.layoutCreation:
                AppUtils.animateClick(layoutCreation);
                openCreations();
                break;
            case R.id.layoutRate:
                AppUtils.animateClick(layoutRate);
                openRateApp();
                break;
            case R.id.layoutShare:
                AppUtils.animateClick(layoutShare);
                shareApp();
                break;
            case R.id.layoutSlideshow:
                AppUtils.animateClick(layoutSlideshow);
                openSlideshow();
                break;
            case R.id.layoutVideoMaster:
                AppUtils.animateClick(layoutVideoMaster);
                onVideoMasterClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Full-width dialog that hides img1 and shows img with the update picture. Tapping Update Now
     * opens this package's store page and does not dismiss the dialog.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_update);

        ImageView img = dialog.findViewById(R.id.img);
        dialog.findViewById(R.id.img1).setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Update " + getResources().getString(R.string.app_name));

        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        txtMsg.setText("Update our new app now and enjoy");

        img.setImageDrawable(getResources().getDrawable(R.drawable.update_img));
        TextView txtUpdate = dialog.findViewById(R.id.txtUpdate);
        txtUpdate.setText("Update Now");
        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        dialog.show();
    }

    /**
     * Order matters here. The fullscreen flag is set before setContentView, prefs must exist
     * before loadMoreAppData writes the count, and setupViews must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        // Runs before prefs is assigned. showUpdateDialog does not use prefs, so this order does
        // not matter for it.
        loadStartupAd();

        prefs = new ApiHelper(this);
        // Firebase is initialised before the messaging subscription and before any later database
        // read in fetchBaseUrl.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("MusicallyNews");

        setupViews();
        initCategories();
        loadMoreAppData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }

    /**
     * Builds nine fixed theme cards with ids "31" to "39", each with an icon, a colour and a card
     * background. The list is replaced on every onCreate, so recreating the activity does not
     * create duplicates.
     */
    private void initCategories() {
        MyApplication.themeItems = new ArrayList<>();
        MyApplication.themeItems.add(new CategoryCard("31", "Love", R.drawable.cat_love, Color.parseColor("#B253D4"), R.drawable.cat_card_love));
        MyApplication.themeItems.add(new CategoryCard("32", "Magical", R.drawable.cat_magic, Color.parseColor("#AE4639"), R.drawable.cat_card_magic));
        MyApplication.themeItems.add(new CategoryCard("33", "Birthday", R.drawable.cat_birthday, Color.parseColor("#268CE8"), R.drawable.cat_card_birthday));
        MyApplication.themeItems.add(new CategoryCard("34", "Lyrical", R.drawable.cat_lyrical, Color.parseColor("#6F815A"), R.drawable.cat_card_lyrical));
        MyApplication.themeItems.add(new CategoryCard("35", "Funny", R.drawable.cat_funny, Color.parseColor("#28D7E9"), R.drawable.cat_card_funny));
        MyApplication.themeItems.add(new CategoryCard("36", "Dialogue", R.drawable.cat_dialogue, Color.parseColor("#E73479"), R.drawable.cat_card_dialogue));
        MyApplication.themeItems.add(new CategoryCard("37", "Cool", R.drawable.cat_cool, Color.parseColor("#46BE7C"), R.drawable.cat_card_cool));
        MyApplication.themeItems.add(new CategoryCard("38", "Attitude", R.drawable.cat_attitude, Color.parseColor("#623ABA"), R.drawable.cat_card_attitude));
        MyApplication.themeItems.add(new CategoryCard("39", "Greeting", R.drawable.cat_greeting, Color.parseColor("#C714E1"), R.drawable.cat_card_greeting));
    }

    /**
     * Shows the update dialog when both checks in the condition pass, and does nothing else.
     */
    private void loadStartupAd() {
        if (com.pesonal.adsdk.b.Q == 1 && com.pesonal.adsdk.b.F(n0())) {
            showUpdateDialog();
        }
    }

    /**
     * There are three cases. If the saved timestamp is not stale, the cached JSON is used. If it
     * is stale and the device is online, the server is asked. If it is stale and the device is
     * offline, the old cached JSON is still used rather than showing nothing.
     */
    private void loadMoreAppData() {

        if (!AppUtils.isStale(AppUtils.getSavedTimestamp(this))) {
            loadMoreAppList(AppUtils.getSavedMoreAppsJson(this));
        } else if (AppUtils.isNetworkAvailable(this)) {
            // On this path the saved JSON is not read. If the request fails or no base URL is
            // known, the lists stay as MyApplication already holds them.
            fetchMoreApps();
        } else {
            loadMoreAppList(AppUtils.getSavedMoreAppsJson(this));
        }
    }

    /**
     * baseUrl and apiToken are loaded from prefs only when both are null, so values already
     * set by fetchBaseUrl take precedence. A missing or empty base URL stops before any request is
     * made. An unsuccessful response or null data leaves the cache and timestamp untouched, so the
     * next launch tries again.
     */
    private void fetchMoreApps() {

        if (MyApplication.baseUrl == null && MyApplication.apiToken == null) {
            prefs = new ApiHelper(this);
            MyApplication.baseUrl = prefs.getBaseUrl();
            MyApplication.apiToken = prefs.getSecretKey();
        }

        String baseUrl = MyApplication.baseUrl;
        if (baseUrl == null || baseUrl.equalsIgnoreCase("")) {
            return;
        }

        // The package id sent is a fixed string, not getPackageName(). The base URL check above
        // only decides whether a request is made at all.
        RetrofitClient.getRetrofit()
                .create(VideoApiService.class)
                .getMoreApps("com.tordevex.status.videomaker")
                .enqueue(new Callback<MoreAppResponse>() {
                    @Override
                    public void onResponse(Call<MoreAppResponse> call, Response<MoreAppResponse> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }

                        if (response.body().getData() != null) {
                            AppUtils.fetchedFromServer = true;
                            // The response data is cast to a raw ArrayList and kept in
                            // fetchedMoreApps, next to the parsed lists.
                            MyApplication.fetchedMoreApps = (ArrayList) response.body().getData();

                            // The data is turned back into JSON so it goes through the same
                            // loadMoreAppList parsing as cached data, and that exact string is
                            // what gets saved.
                            String json = new Gson().toJson(MyApplication.fetchedMoreApps);
                            loadMoreAppList(json);
                            AppUtils.saveMoreAppsJson(HomeActivity.this, json);
                            // The timestamp is saved after the JSON, so later launches use this
                            // cache until AppUtils.isStale reports it as old.
                            AppUtils.saveFetchTimestamp(HomeActivity.this);
                        }
                    }

                    // A network failure is ignored. No toast appears and the cache stays as it
                    // was.
                    @Override
                    public void onFailure(Call<MoreAppResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Makes two chained single-value reads, "baseurl" and then "secret_key". Each tap starts a
     * fresh pair of reads. Any null value or cancelled read shows the same toast, and only a read
     * that gets both values opens the categories.
     */
    public void fetchBaseUrl() {

        FirebaseDatabase myDatabase = FirebaseDatabase.getInstance();
        myDatabase.getReference("baseurl").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        MyApplication.baseUrl = dataSnapshot.getValue(String.class);
                        // Written to prefs even when null, so a missing remote value also replaces
                        // the saved URL.
                        prefs.setBaseUrl(MyApplication.baseUrl);
                        Log.e(logTag, "onDataChange: " + MyApplication.baseUrl);

                        if (MyApplication.baseUrl != null) {
                            myDatabase.getReference("secret_key").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The value stored is the MD5 hex of the key, not the key
                                    // itself; a missing key stores null and shows an error.
                                    String secretKey = dataSnapshot.getValue(String.class);
                                    MyApplication.apiToken = secretKey == null ? null : md5(secretKey);

                                    prefs.setSecretKey(MyApplication.apiToken);

                                    if (MyApplication.apiToken != null) {
                                        openCategories();
                                    } else {
                                        Toast.makeText(HomeActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(HomeActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(HomeActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(HomeActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Returns the MD5 digest of the string's bytes, encoded with the platform default charset, as
     * 32 lowercase hex characters. If MD5 is unavailable it returns an empty string.
     */
    public final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask stops negative bytes from sign-extending. For example, byte -1 becomes
                // 0xFF and gives "ff", while byte 10 gives "a", which the loop below pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
