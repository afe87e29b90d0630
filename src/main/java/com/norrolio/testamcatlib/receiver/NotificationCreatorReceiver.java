package com.norrolio.testamcatlib.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Receives the pause-screen reminder (action ACTION_NOTIFY_TEST_PAUSE, request code
 * PauseAndResumeActivity.ALARM_REQUEST_CODE) and shows notification 1. Tapping it opens the app
 * from the splash screen; its actions open the pause screen with ACTION_SNOOZE or ACTION_RESUME.
 * The splash and pause screens take the notification down again with cancelNotification.
 */
public class NotificationCreatorReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "TEST_REMINDER_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        AMLog.d("test pause reminder received");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later show a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    CommonUtils.findString("notification_channel_test_reminder", R.string.notification_channel_test_reminder),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(CommonUtils.findString("notification_test_paused_title", R.string.notification_test_paused_title))
                .setContentText(CommonUtils.findString("notification_test_paused_text", R.string.notification_test_paused_text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, 0, new Intent(context, SvarSplashActivity.class)))
                .addAction(0, CommonUtils.findString("notification_action_snooze", R.string.notification_action_snooze),
                        activityIntent(context, 1, new Intent(context, PauseAndResumeActivity.class).setAction("ACTION_SNOOZE")))
                .addAction(0, CommonUtils.findString("action_resume", R.string.action_resume),
                        activityIntent(context, 2, new Intent(context, PauseAndResumeActivity.class).setAction("ACTION_RESUME")));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * CLEAR_TOP replaces a pause screen left in the background, so the new one reads the action.
     */
    private static PendingIntent activityIntent(Context context, int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
