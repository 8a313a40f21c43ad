/*
 * Sends a purchase's JSON to the configured server's /pay/check and turns the reply into a verdict
 * for the callback. A post that returns nothing is queued in DataCenter under KEY. flushLogs later
 * takes that queue and posts each entry again, putting back any that still get no reply, so an
 * entry keeps being posted until it is answered.
 */
package com.games.gp.sdks.pay;

import android.text.TextUtils;

import com.games.gp.sdks.Action2;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verifies purchases on the server's /pay/check. A check that gets no reply is kept in
 * "pay_checks" until flushLogs gets one.
 */
public class PayChecker {
    private static final String KEY = "pay_checks";

    private static String post(JSONObject ext) {
        return GPHttp.postLog(DataCenter.GetStringFromConfig("serverUrl", "") + "/pay/check", ext);
    }

    public static void doCheck(JSONObject ext, Action2<Boolean, String> callback) {
        String ret = post(ext);
        // An empty reply means unanswered: the check is queued for flushLogs and the caller gets
        // false with an empty message.
        if (TextUtils.isEmpty(ret)) {
            DataCenter.addToList(KEY, ext);
            callback.onResult(false, "");
            return;
        }
        boolean verified = false;
        String msg = "";
        try {
            JSONObject json = new JSONObject(ret);
            // Only a status of exactly 1 verifies; a missing status, any other value or
            // unparseable JSON leaves verified false, and the callback is still called.
            verified = json.optInt("status", 0) == 1;
            msg = json.optString("msg", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(verified, msg);
    }

    public static void flushLogs(boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                JSONArray checks = DataCenter.takeList(KEY);
                for (int i = 0; i < checks.length(); i++) {
                    JSONObject ext = checks.optJSONObject(i);
                    if (TextUtils.isEmpty(post(ext))) {
                        DataCenter.addToList(KEY, ext);
                    }
                }
            }
        };
        if (async) {
            ThreadPool.getThreadPool().execute(task);
        } else {
            task.run();
        }
    }
}
