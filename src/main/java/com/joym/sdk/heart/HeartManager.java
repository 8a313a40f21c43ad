package com.joym.sdk.heart;

import android.app.Application;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Posts a heartbeat to the server's /heart every few seconds; a new call replaces the schedule.
 */
public class HeartManager {
    private static Timer mTimer = null;

    public static synchronized void startHeart(final Application application, int seconds) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (seconds <= 0) {
            return;
        }
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("package", application.getPackageName());
                    params.put("channel", GlobalHelper.getChannelName());
                    GPHttp.postLog(DataCenter.GetStringFromConfig("serverUrl", "") + "/heart", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, seconds * 1000L);
    }
}
