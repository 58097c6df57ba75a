package notification;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.tordevex.status.videomaker.Common.Activity.SplashActivity;

/**
 * OneSignal's handler for a tapped push notification: it opens the app at SplashActivity, in a new
 * task since it is started from the application context.
 */
public class OneSignalConfig implements OneSignal.OSNotificationOpenedHandler {

    private final Context context;

    public OneSignalConfig(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
