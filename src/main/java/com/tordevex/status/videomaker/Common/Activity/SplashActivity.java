/*
 * Entry screen that asks the base class for the app's status and routes on the answer. A redirect
 * shows a dialog that cannot be cancelled and sends the user to a download URL; continue or
 * success go to proceedAfterChecks, and success also preloads ads. proceedAfterChecks starts two
 * chained Firebase Realtime Database reads that fill MyApplication's base URL and API token and
 * hand them to ApiHelper. Without waiting for those reads, it either requests storage permission
 * or schedules HomeActivity after a delay.
 */
package com.tordevex.status.videomaker.Common.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import helper.ApiHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.pesonal.adsdk.ADS_SplashActivity;
import com.pesonal.adsdk.AdsManager;
import com.pesonal.adsdk.AppStatusListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SplashActivity extends ADS_SplashActivity {


    /**
     * Both permissions are requested together under request code 110, and
     * onRequestPermissionsResult handles that same code.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String tag = SplashActivity.class.getSimpleName();
    /**
     * Milliseconds to wait before opening HomeActivity.
     */
    private int splashDelay = 2000;
    /**
     * Created in proceedAfterChecks before fetchBaseUrl starts, so it exists when the Firebase
     * callbacks use it.
     */
    private ApiHelper firebaseHelper;

    /**
     * Finishes the splash after starting HomeActivity, so back from home does not return here.
     */
    private void openHomeDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        }, splashDelay);
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 110);
    }

    /**
     * Full-width and not cancelable by back or outside touch, so the install button, which opens
     * the URL and finishes the activity, is the only way out.
     */
    private void showUpdateDialog(String downloadUrl) {
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_update);
        ImageView img = dialog.findViewById(R.id.img);
        ImageView img1 = dialog.findViewById(R.id.img1);
        img.setVisibility(View.GONE);
        img1.setVisibility(View.VISIBLE);
        img1.setImageResource(R.drawable.ic_new_app_install);
        TextView txtUpdate = dialog.findViewById(R.id.txtUpdate);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Install our new app now and enjoy");
        txtMsg.setText("We have transferred our server, so install our new app by clicking the button below to enjoy the new features of app.");
        txtUpdate.setText("Install Now");
        txtUpdate.getBackground().setTint(Color.parseColor("#00771D"));
        txtUpdate.setOnClickListener(v -> {
            openStoreUrl(downloadUrl, dialog, v);
        });
        dialog.show();

    }

    /**
     * True only when both read and write storage are granted.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * The key at "secret_key" is read only after "baseurl" returns a non-null value; each failure,
     * or a null value, shows the same toast.
     */
    private void fetchBaseUrl() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseDatabase.getReference("baseurl").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(SplashActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value goes into MyApplication and the helper before the null check, so a
                // missing base URL is stored as null.
                MyApplication.baseUrl = (dataSnapshot.getValue(String.class));
                firebaseHelper.setBaseUrl(MyApplication.baseUrl);
                Log.e(tag, "onDataChange: " + MyApplication.baseUrl);
                if (MyApplication.baseUrl != null) {
                    firebaseDatabase.getReference("secret_key").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(SplashActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String secretKey = dataSnapshot.getValue(String.class);
                            // A null key stays null instead of being hashed, since md5 would throw
                            // on null; the stored token is the hex hash, not the raw value.
                            MyApplication.apiToken = secretKey == null ? null : md5(secretKey);
                            firebaseHelper.setSecretKey(MyApplication.apiToken);
                            if (MyApplication.apiToken == null) {
                                Toast.makeText(SplashActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(SplashActivity.this, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The listener's onExtraData and onFailure do nothing, so only redirect, continue and success
     * move the splash on.
     */
    private void checkAppUpdate() {
        checkAppStatus(this, getAppVersion(), new AppStatusListener() {
            @Override
            public void onRedirect(String downloadUrl) {
                showUpdateDialog(downloadUrl);
            }

            @Override
            public void onContinue(String downloadUrl) {
                proceedAfterChecks();
            }

            @Override
            public void onSuccess() {
                AdsManager.getInstance(SplashActivity.this).preloadAds();
                proceedAfterChecks();
            }

            @Override
            public void onExtraData(JSONObject accountStatusObj) {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Finishes the splash after opening the URL, so the app does not continue past the dialog.
     */
    private void openStoreUrl(String url, Dialog dialog, View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dialog.dismiss();
        finish();
    }


    /**
     * Each digest byte is masked with 0xFF to drop sign extension and padded to two hex digits.
     * For example, byte -1 becomes 255 and "ff", and byte 10 becomes "a", then "0a", giving 32
     * lowercase hex characters. getBytes uses the platform default charset, and the method returns
     * an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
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

    /**
     * LIFECYCLE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before setContentView; checkAppUpdate starts the status,
        // Firebase and permission sequence.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        checkAppUpdate();
    }


    /**
     * Only request 110 is handled, and only the first result, read storage, is checked. A denial
     * shows an indefinite snackbar whose action opens this app's settings page and finishes the
     * splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openHomeDelayed();
            } else {
                try {
                    Snackbar snackbar =
                            Snackbar.make(findViewById(R.id.root), "Please Give Storage Permission.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Open", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package",
                                    getPackageName(), null));
                            startActivity(i);
                            finish();
                        }
                    });
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Can be reached from both onContinue and onSuccess; the permission check runs without waiting
     * for the Firebase reads, so HomeActivity may open before the base URL and token are set.
     */
    public void proceedAfterChecks() {
        firebaseHelper = new ApiHelper(this);
        fetchBaseUrl();
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            openHomeDelayed();
        }
    }
}
