/*
 * Downloads an APK from the url in the start intent, shows progress in an ongoing notification
 * with a cancel button, and opens the package installer at 100%. onStartCommand fixes apkPath and
 * calls startDownload, which starts one thread running the Downloader and another that polls its
 * progress every 200 ms and posts changes to a main-thread handler that redraws notification 17. A
 * cancel broadcast sets the stop flag and stops the service; onDestroy then ends polling, deletes
 * the file if the flag was set, cancels the downloader and removes the notification.
 */
package cn.telleto.android.digitize.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.AppPreferences2;
import welderex.hub.DownloadListener;
import welderex.hub.Downloader;
import welderex.hub.FileUtils;
import welderex.hub.Logger2;
import welderex.hub.StringExtKtKt;
import welderex.hub.StringUtils;


public class DictService extends Service implements DownloadListener {

    /**
     * Used only where notification channels exist, from Android 8 on.
     */
    private static final String CHANNEL_ID = "app_update";

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Downloader downloader = null;
    /**
     * Volatile because onDestroy clears it on the main thread while the polling thread reads it in
     * its loop condition.
     */
    private volatile boolean downloading = false;

    private String apkPath = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void startDownload(final String apkUrl) {
        Logger2.debug("DictService", "downLoad_Dict()");
        downloading = true;
        // Channels are required from Android 8; low importance keeps progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.setting_software_update), NotificationManager.IMPORTANCE_LOW));
        }
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.down)
                .setTicker(getString(R.string.notification_download_start))
                .setWhen(System.currentTimeMillis())
                .build();
        // The layout, icon and flags are set on the built notification directly; FLAG_NO_CLEAR
        // keeps a clear-all action from removing it mid-download.
        notification.icon = R.drawable.down;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        RemoteViews rv = new RemoteViews(getApplication().getPackageName(),R.layout.dict_download_view);
        notification.contentView = rv;
        // Progress bar spans 0 to 100 and starts empty, matching the percentages the poller sends.
        notification.contentView.setProgressBar(R.id.notification_pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.notification_tv1, getString(R.string.app_name));
        notification.contentView.setTextViewText(R.id.notification_tv2, "0%");


        // Both the cancel button and the notification itself send the cancel broadcast
        Intent intent = new Intent(getString(R.string.action_download,getPackageName()));
        intent.setPackage(getPackageName());
        intent.putExtra("wys_dccd_ID", "wys_dccd_service_id");
        // The same request code and intent back both pending intents, so the button and a tap on
        // the notification send the same cancel broadcast.
        final PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentView.setOnClickPendingIntent(R.id.cancel_down, pendingIntent);
        notification.contentIntent =PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE); 
        // Id 17 is shared with the handler updates and with the cancel in onDestroy.
        notificationManager.notify(17, notification);
        downloader =  new Downloader();
        // The threads keep this local reference, so they still hold the downloader after onDestroy
        // clears the field.
        final Downloader activeDownloader = downloader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier file before the download writes wys_dccd.apk to the download
                // directory.
                FileUtils.deleteFile(apkPath);
                activeDownloader.download(DictService.this, apkUrl, FileUtils.getDownloadDir(), "wys_dccd.apk");
            }
        }).start();


        // Polls the download progress and reports it in steps of more than 2%
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with currentProgress 10, a reading of 12 is skipped since 12 is not
                // above 12, while 13 is sent and becomes the new base; 100 is always sent. Polling
                // ends at 100 or once downloading is false.
                int currentProgress = 0;
                int nextProgress = 0;
                do {
                    nextProgress = activeDownloader.getProgress();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Logger2.error("DictService", e);
                    }

                    if (currentProgress + 2 < nextProgress || nextProgress == 100 ) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = nextProgress;
                        progressHandler.sendMessage(msg);
                        currentProgress = nextProgress;
                    }

                } while (nextProgress < 100 && downloading);
            }
        }).start();

    }

    /**
     * Listener callback: deletes the partial file and stops the service, whose onDestroy then
     * cancels the downloader and removes the notification.
     */
    @Override
    public void stopDownload(){
    	FileUtils.deleteFile(apkPath);
    	stopSelf();
    }
    
    /**
     * Created with the thread's own looper while the service is built on the main thread, so
     * notification updates and startActivity run there.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        notification.contentView.setProgressBar(R.id.notification_pb, 100, msg.arg1, false);
                        notification.contentView.setTextViewText(R.id.notification_tv2, msg.arg1 + "%");
                        notificationManager.notify(17, notification);
                        // At 100 the installer opens and the service stops; the stop flag is still
                        // false then, so onDestroy keeps the APK.
                        if (msg.arg1 == 100) {
                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From Android 7 a file:// uri may not leave the app; the installer reads the APK through the app's provider.
                            mIntent.setDataAndType(StringExtKtKt.toContentUri(apkPath, DictService.this), "application/vnd.android.package-archive");
                            // Lets the installer read the content uri it is handed.
                            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(mIntent);
                            stopSelf();
                        }

                    } catch (Exception e) {
                        Logger2.error("DictService", e);
                    }

                }
                break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Logger2.debug("DictService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger2.debug("DictService", "onDestroy()");
        downloading = false;

        AppPreferences2 appPreferences = AppPreferences2.getInstance();
        // Only the cancel receiver sets this flag; clearing it here means the next download starts
        // unflagged.
        if (appPreferences.getDictStopFlag()) {
            appPreferences.setDictStopFlag(false);
            FileUtils.deleteFile(apkPath);
        }

        if (null != downloader) {
            downloader.cancel();
            downloader = null;
        }

        notificationManager.cancel(17);
        notificationManager = null;
        notification = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug("DictService", "onStartCommand()");
        // The intent can be null when the system restarts the service; with no url nothing is
        // downloaded.
        String apkUrl = intent != null ? intent.getStringExtra("extra_apk_url") : null;
        if (!StringUtils.isEmpty(apkUrl)) {
            apkPath = FileUtils.getDownloadDir() + "wys_dccd.apk";
            startDownload(apkUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
