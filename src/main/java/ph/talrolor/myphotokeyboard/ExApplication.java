/*
 * Initializes the OneSignal push notification library when the app process starts and registers a
 * handler that logs details of notifications the user opens. The builder is configured first, and
 * init applies that configuration.
 */
package ph.talrolor.myphotokeyboard;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class ExApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Sends debug-level library logs to logcat and shows no on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationOpenedHandler(new NotificationListener());
        // Keeps the device subscribed even if the user turns off notifications for the app.
        builder.unsubscribeWhenNotificationsAreDisabled(false);

        builder.init();

    }

    // Logs the custom data and pressed button of an opened notification.
    private class NotificationListener implements OneSignal.NotificationOpenedHandler  {
        @Override
        public void notificationOpened(OSNotificationOpenResult notificationResult) {
            OSNotificationAction.ActionType actionType = notificationResult.action.type;
            JSONObject data = notificationResult.notification.payload.additionalData;

            if (data != null) {
                // The null default means that when the key is missing, nothing is logged.
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("Noti", "customkey set with value: " + customKey);
            }

            // ActionTaken means a button on the notification was tapped, rather than the
            // notification body.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("Noti", "Button pressed with id: " + notificationResult.action.actionID);
        }
    }


}
