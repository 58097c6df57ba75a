/*
 * Turns incoming Firebase data messages into custom-layout notifications. onMessageReceived passes
 * each non-empty payload to a dispatcher that picks one of four styles from the "type" key. For
 * the three image styles, the dispatcher first downloads the "icon" URL and tries to save it as a
 * single shared PNG file. The imageCached field carries the result of that save to the show
 * method, which either reads the file back or downloads the icon again. Each show method builds
 * its RemoteViews, sets what a tap opens, vibrates and posts under a random id, and creates a
 * channel only on Android O and later.
 */
package com.tordevex.status.videomaker.MVMaster.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;
import com.tordevex.status.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import utils.AppUtils;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    // True when the notification icon was saved to local storage and can be read back from there
    private boolean imageCached = false;

    /**
     * Opens a connection to the URL and decodes the response body into a bitmap. It returns null
     * when the URL is malformed, the connection fails or returns an error status, or the body is
     * not a decodable image. The show methods use it when the icon could not be read from the
     * saved file.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only messages with a data payload are handled here, and a message whose data map is
        // empty reaches only the superclass and shows nothing.
        if (remoteMessage.getData().size() > 0) {
            showNotificationForType(remoteMessage);
        }
    }

    /**
     * Dispatches on the "type" key, ignoring case, and an unmatched type shows nothing. Image
     * styles download and save the icon first so the show method can read it from the saved file.
     * A failed download is only printed and the notification is still shown; the show method then
     * downloads the icon once more and shows no image if that fails too.
     */
    @SuppressLint("MissingPermission")
    private void showNotificationForType(RemoteMessage remoteMessage) {
        String type = remoteMessage.getData().get("type");
        // A message without a type shows nothing.
        if (type == null) return;
        // Each message starts uncached, so a failed save never shows an earlier message's icon.
        imageCached = false;
        // The three image branches repeat the same download-and-save steps and differ only in
        // which show method they call afterwards.
        if (type.equalsIgnoreCase("Banner App Promotion")) {
            try {
                // This fetch blocks until the icon arrives. A body that does not decode gives a
                // null bitmap; with storage permission granted, saveBitmapToFile then fails inside
                // its write and rethrows an IOException, which is caught here and leaves
                // imageCached false.
                URL url = new URL(remoteMessage.getData().get("icon"));
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                saveBitmapToFile(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            showBannerAppPromotionNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("Banner Notification")) {
            try {
                URL url = new URL(remoteMessage.getData().get("icon"));
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                saveBitmapToFile(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            showBannerNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("App Promotion")) {
            try {
                URL url = new URL(remoteMessage.getData().get("icon"));
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                saveBitmapToFile(bitmap);
            } catch (IOException e) {
                System.out.println(e);
            }
            showAppPromotionNotification(remoteMessage);
        } else if (type.equalsIgnoreCase("Text")) {
            // The text style carries no picture, so it skips the download and the save entirely.
            showTextNotification(remoteMessage);
        }

        // This runs after any branch, including an unmatched type, so every message that has a
        // type is logged; the try keeps a logging failure from escaping the service.
        try {
            Log.d("NotificationType", "  " + remoteMessage.getData().get("type"));
            Log.d("NotificationType", "  " + remoteMessage.getData().get("icon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a title-and-text notification using the small layout with its image view hidden, and a
     * tap opens SplashActivity. Only the Android O and later branch creates the channel and sets a
     * black accent colour, because notification channels exist only from Android O.
     */
    private void showTextNotification(RemoteMessage remoteMessage) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            // With request code 0 and the same flags, every text notification matches the same
            // PendingIntent to SplashActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            // The app name is the channel id here and in every other style, and the builder below
            // is given the same string, so the notification is posted to the channel created
            // further down.
            String channelId = getString(R.string.app_name);
            // This fixed text becomes the channel's user-visible name in the system's notification
            // settings.
            CharSequence name = "Channel human readable title";

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_small);
            remoteView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            remoteView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            // GONE removes the image view from the layout, so the title and text take its space
            // instead of leaving an empty slot.
            remoteView.setViewVisibility(R.id.imageView2, View.GONE);
            // DecoratedCustomViewStyle has the system draw its standard header and small icon
            // around the custom content view.
            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                    .build();
            // Vibrates for 700 milliseconds. Any exception here, such as a missing vibrator
            // service or permission, is only printed, and the notification is still posted.
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The text style creates the channel with low importance, which shows without sound,
            // while the image styles create the same channel id with default importance.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);
            Random random = new Random();
            // A fresh random id for each post lets a new notification sit beside earlier ones
            // instead of replacing them; only two equal ids out of the full int range would
            // replace.
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        } else {
            // Below Android O this branch builds the same content as above, but without creating a
            // channel and without the accent colour.
            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_small);
            remoteView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            remoteView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            remoteView.setViewVisibility(R.id.imageView2, View.GONE);
            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // This has the same 700 millisecond vibration as the branch above, and a failure is
            // likewise only printed.
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Each post uses a random id, as in the branch above.
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        }
    }

    /**
     * Posts an icon-and-text notification, and a tap opens the message's "url" with ACTION_VIEW.
     * The collapsed and expanded views show the same title, text and picture. Below Android O the
     * expanded view uses the notification_logo layout instead of notification_small.
     */
    private void showAppPromotionNotification(RemoteMessage remoteMessage) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap remote_picture;
            // The file saved by the dispatcher is read back only when that save succeeded;
            // otherwise the icon is downloaded once more. Either path can yield null, and that
            // null is passed to setImageViewBitmap as the picture.
            if (imageCached) {
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                // The folder and file name must match the ones in saveBitmapToFile, so changing
                // one without the other would make every read fall back to a null picture.
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            String channelId = getString(R.string.app_name);
            CharSequence name = "Channel human readable title";

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_small);
            remoteView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            remoteView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            remoteView.setImageViewBitmap(R.id.imageView2, remote_picture);

            // A separate RemoteViews is built for the expanded view, with the same layout and
            // content as the collapsed one.
            final RemoteViews notificationLayoutExpanded = new RemoteViews(this.getPackageName(), R.layout.notification_small);
            notificationLayoutExpanded.setImageViewBitmap(R.id.imageView2, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            notificationLayoutExpanded.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            // The tap hands the "url" value as ACTION_VIEW data to whatever app handles it,
            // typically a browser for an http link.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            Random rand = new Random();
            // A random request code gives each notification its own PendingIntent instead of
            // matching one from an earlier message. FLAG_UPDATE_CURRENT refreshes a match if one
            // occurs, and FLAG_IMMUTABLE, which Android 12 and later require either it or
            // FLAG_MUTABLE, keeps the sender from altering the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    rand.nextInt(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Both a collapsed and an expanded custom view are set, so pulling the notification
            // open switches to the expanded layout.
            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteView)
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                    .build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This uses default importance on the same channel id the text style creates with low
            // importance.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        } else {
            Bitmap remote_picture;
            if (imageCached) {
                // Below Android O the picture comes from the same file-or-download choice as
                // above.
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_small);
            remoteView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            remoteView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
            remoteView.setImageViewBitmap(R.id.imageView2, remote_picture);

            // In this branch the expanded view uses notification_logo, and the setters below
            // target the views with ids imageView2, tv_title2 and tv_sub2 in that layout.
            final RemoteViews notificationLayoutExpanded =
                    new RemoteViews(this.getPackageName(),
                            R.layout.notification_logo);
            notificationLayoutExpanded.setImageViewBitmap(R.id.imageView2, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
            notificationLayoutExpanded.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            Random rand = new Random();
            // A random request code is used here for the same reason as in the O branch.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), rand.nextInt(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteView)
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // The vibration and the random-id post match the O branch, but no channel is created.
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        }
    }

    /**
     * Posts a banner. The collapsed view shows only the picture, the expanded view adds the
     * "title" text, and a tap opens "url" through ACTION_VIEW. Unlike app promotion, it never
     * reads the "text" value.
     */
    private void showBannerAppPromotionNotification(RemoteMessage remoteMessage) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap remote_picture;
            // The picture comes from the saved file when imageCached is set, and otherwise from a
            // second download.
            if (imageCached) {
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            String channelId = getString(R.string.app_name);
            CharSequence name = "Channel human readable title";

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_large);
            // Hiding the title leaves only the picture in the collapsed view, and the title
            // appears once the notification is expanded.
            remoteView.setViewVisibility(R.id.tv_title, View.GONE);
            remoteView.setImageViewBitmap(R.id.iv_image, remote_picture);

            // The expanded view reuses the notification_large layout, but with the title shown and
            // filled in.
            final RemoteViews notificationLayoutExpanded = new RemoteViews(this.getPackageName(), R.layout.notification_large);
            notificationLayoutExpanded.setImageViewBitmap(R.id.iv_image, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            Random rand = new Random();
            // A random request code keeps each banner's link in its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), rand.nextInt(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                    .build();

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The same channel id is created with default importance, as in the other image
            // styles.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        } else {
            Bitmap remote_picture;
            // Below Android O the picture choice, views and link are the same, and only the
            // channel creation and accent colour are left out.
            if (imageCached) {
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_large);
            // As in the O branch, the collapsed view keeps only the picture.
            remoteView.setViewVisibility(R.id.tv_title, View.GONE);
            remoteView.setImageViewBitmap(R.id.iv_image, remote_picture);

            final RemoteViews notificationLayoutExpanded = new RemoteViews(this.getPackageName(), R.layout.notification_large);
            notificationLayoutExpanded.setImageViewBitmap(R.id.iv_image, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
            Random rand = new Random();
            // A random request code is used here for the same reason as above.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), rand.nextInt(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // The vibration failure is only printed, and the post below still happens.
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        }
    }

    /**
     * Builds the same two banner views as the app-promotion banner, but a tap opens SplashActivity
     * instead of a URL, so "url" is never read here.
     */
    private void showBannerNotification(RemoteMessage remoteMessage) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap remote_picture;
            // Reads the saved icon when the dispatcher's save succeeded, and otherwise downloads
            // it again.
            if (imageCached) {
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            String channelId = getString(R.string.app_name);
            CharSequence name = "Channel human readable title";

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_large);
            // Only the picture shows while the banner is collapsed.
            remoteView.setViewVisibility(R.id.tv_title, View.GONE);
            remoteView.setImageViewBitmap(R.id.iv_image, remote_picture);
            final RemoteViews notificationLayoutExpanded = new RemoteViews(this.getPackageName(),
                    R.layout.notification_large);
            notificationLayoutExpanded.setImageViewBitmap(R.id.iv_image, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


            // Request code 0 and the same flags as in the text style, so these taps share one
            // PendingIntent.
            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(getApplicationContext(),
                    getString(R.string.app_name))
                    .setSmallIcon(
                            R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                    .build();
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Default importance on the shared app-name channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        } else {
            // Below Android O the picture choice is the same, and there is no channel or accent
            // colour.
            Bitmap remote_picture;
            if (imageCached) {
                File imagePath = null;
                String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
                imagePath = new File(outputPath);
                File file = new File(imagePath, "notification.png");
                String selectImagePath = file.getAbsolutePath();
                remote_picture = loadBitmapFromFile(selectImagePath);
            } else {
                remote_picture = downloadBitmap(remoteMessage.getData().get("icon"));
            }

            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.notification_large);
            remoteView.setViewVisibility(R.id.tv_title, View.GONE);
            remoteView.setImageViewBitmap(R.id.iv_image, remote_picture);

            final RemoteViews notificationLayoutExpanded = new RemoteViews(this.getPackageName(), R.layout.notification_large);
            notificationLayoutExpanded.setImageViewBitmap(R.id.iv_image, remote_picture);
            notificationLayoutExpanded.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));
            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            // Request code 0 and FLAG_IMMUTABLE match the O branch and the text style, so these
            // taps resolve to one shared PendingIntent for SplashActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(notificationLayoutExpanded)
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // The vibration and the random id below work as in every other style.
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Random random = new Random();
            int n = random.nextInt();
            mNotificationManager.notify(n, notification);
        }
    }

    /**
     * Checked against the app's own context, this reports whether the app holds
     * WRITE_EXTERNAL_STORAGE, which is the only gate on saving the icon.
     */
    private boolean hasStoragePermission() {
        return this.getApplicationContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Decodes the file while preferring ARGB_8888, four bytes per pixel. Any exception, such as a
     * missing or unreadable file, is printed and null is returned.
     */
    public Bitmap loadBitmapFromFile(String selectImagePath) {
        try {
            File f = new File(selectImagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as notification.png under AppUtils.getNotificationFolder, the same path the
     * show methods read from. The flag is set only once the file is written.
     */
    public void saveBitmapToFile(Bitmap bitmap) throws IOException {
        File imagePath = null;
        // Without the storage permission nothing is written and the flag is cleared, so the show
        // methods download the icon instead.
        if (hasStoragePermission()) {
            String outputPath = AppUtils.getNotificationFolder(getApplicationContext());
            imagePath = new File(outputPath);
            // mkdirs creates any missing parent folders, and its result is ignored, so a folder
            // that cannot be made shows up as a failure to open the output stream.
            imagePath.mkdirs();
            File file = new File(imagePath, "notification.png");
            // Opening the stream truncates any earlier notification.png. This happens outside the
            // try, so a failure here leaves the method as the stream's own IOException; every
            // image message writes this same name, so only the latest icon is kept.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                imageCached = true;
                // Asks the media scanner to index the new file, and the callback only logs the
                // scanned path and the content URI it was given.
                MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }

                });

            } catch (Exception e) {
                // Any failure during the write, including a null bitmap, becomes a new IOException
                // with no message or cause, which the dispatcher catches.
                throw new IOException();
            }
        } else {
            imageCached = false;
        }

    }
}
