package com.joym.sdk.heart;

import android.app.Application;

import com.games.gp.sdks.DataCenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Posts a heartbeat to the server's /heart every few seconds; a new call replaces the schedule.
 */
public class HeartManager {
    private static Timer mTimer = null;

    public static synchronized void startHeart(final Application application, int seconds) {
        // Any earlier timer is cancelled first, so zero or negative seconds just stops the
        // heartbeat.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (seconds <= 0) {
            return;
        }
        // Daemon timer, so it never keeps the process alive; the first post is immediate, then
        // every period, e.g. 5 gives 5000 ms.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DataCenter.postInstallInfo(application, "/heart");
            }
        }, 0, seconds * 1000L);
    }
}
