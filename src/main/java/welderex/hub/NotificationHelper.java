/*
 * Posts high-importance Android notifications through a lazily created singleton. Each
 * showNotification call fetches the NotificationManager from the application context. On Android O
 * and later it registers the channel with id "8009" before posting, because notifications there
 * need a channel. A call that reuses a notificationId replaces the notification already shown
 * under that id.
 */
package welderex.hub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class NotificationHelper {
    private static NotificationHelper instance;

    private NotificationManager notificationManager;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 创建并显示一个通知
     * @param notificationId 通知的ID
     */
    public void showNotification(int notificationId, PendingIntent pendingIntent, String context, String context2,String contextSub, int largeId, int smallId) {
        Context mContext = DigitizeApplication.getInstance();
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道（只在Android O及以上版本需要）
            NotificationChannel channel = new NotificationChannel(String.valueOf(8009), "wys_dccd", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The builder uses the same channel id that was just registered. With auto-cancel off, the
        // notification stays after the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, String.valueOf(8009))
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeId))
                .setContentTitle(context)
                .setContentText(context2)
                .setSubText(contextSub)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(smallId);
        }else{
            builder.setSmallIcon(smallId);
        }
        // Sound and vibration come from the device defaults rather than from custom values.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
    }
}
