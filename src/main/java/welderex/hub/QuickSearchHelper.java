package welderex.hub;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.telleto.android.digitize.wys_modern_german.R;

/**
 * The ongoing status-bar entry that opens the quick-search screen.
 */
public final class QuickSearchHelper {
    private static final int NOTIFICATION_ID = 18;
    private static final String CHANNEL_ID = "quick_search";

    private QuickSearchHelper() {
    }

    /** Posts the entry when enabled, removes it otherwise. */
    public static void setEnabled(Context context, boolean enabled) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!enabled) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.quick_search), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent().setComponent(new ComponentName(context,
                "cn.telleto.android.digitize.activity.QuickSearchActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_search)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.quick_search))
                .setContentIntent(pending)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
