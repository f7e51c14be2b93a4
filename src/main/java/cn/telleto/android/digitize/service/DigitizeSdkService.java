/*
 * Service that stays alive only while start commands keep arriving. Each start creates a single
 * watchdog thread if none exists, or else just resets the start timestamp. The watchdog checks
 * every 500 ms and calls stopSelf once 300000 ms have passed since the latest start; onDestroy
 * interrupts it so it ends.
 */
package cn.telleto.android.digitize.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import welderex.hub.Logger2;

public class DigitizeSdkService extends Service {

    private static final String TAG = DigitizeSdkService.class.getSimpleName();
    /**
     * Volatile because start commands write it on the main thread while the watchdog reads it.
     */
    private volatile long startTime = 0;
    private Thread watchdogThread = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy()");
        if (null != watchdogThread) {
            // The interrupt lands in the sleep and breaks the loop.
            watchdogThread.interrupt();
        }
        watchdogThread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onStartCommand()");

        startWatchdog();

        // After being killed the service is not recreated until someone starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Stops the service once five minutes pass without a new start command
    private void startWatchdog() {
        if (null == watchdogThread) {
            watchdogThread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        long time = System.currentTimeMillis() - startTime;
                        Logger2.debug(TAG, "内部线程已运行时间：" + time + "ms");
                        if (time >= 300000) {
                            stopSelf();
                            break;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            // Set before the thread starts so its first check measures from this start rather than
            // from zero.
            startTime = System.currentTimeMillis();
            watchdogThread.start();
        } else {
            startTime = System.currentTimeMillis();
        }
    }

}
