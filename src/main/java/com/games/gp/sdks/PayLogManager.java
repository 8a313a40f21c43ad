/*
 * Builds a JSON record of one purchase in a shared static session. startSession opens it, the
 * error, check and status calls fill in fields, and endSession stamps the end time and appends the
 * record to the stored list. Calls made while no session is open are silently dropped, so
 * startSession must come first.
 */
package com.games.gp.sdks;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records one purchase session at a time. endSession keeps it in the "pay_logs" list, which flush
 * posts to the server's /paylog.
 */
public class PayLogManager {
    public enum PayResultCode {
        SUCCESS, OTHERS
    }

    private static final String KEY = "pay_logs";
    private static JSONObject mSession = null;

    /**
     * Replaces any unfinished session, which is then lost without being stored.
     */
    public static synchronized void startSession(Activity activity, int chargeIndex, String name, String desc, String payType) {
        mSession = new JSONObject();
        put("package", activity.getPackageName());
        put("chargeIndex", chargeIndex);
        put("name", name);
        put("desc", desc);
        put("payType", payType);
        put("start", System.currentTimeMillis());
        put("errors", new JSONArray());
    }

    /**
     * Every field write goes through here, and the null check is what makes calls outside a
     * session do nothing.
     */
    private static synchronized void put(String key, Object value) {
        try {
            if (mSession != null) {
                mSession.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the enum name, e.g. SUCCESS or OTHERS; the two puts take the lock separately.
     */
    public static void addRetStatus(PayResultCode code, String msg) {
        put("retCode", code.name());
        put("retMsg", msg);
    }

    public static synchronized void addError(String error) {
        if (mSession != null) {
            mSession.optJSONArray("errors").put(error);
        }
    }

    public static void startCheck() {
        put("checkStart", System.currentTimeMillis());
    }

    public static void endCheck(boolean result, String msg) {
        put("checkResult", result);
        put("checkMsg", msg);
        put("checkEnd", System.currentTimeMillis());
    }

    public static synchronized void endSession() {
        if (mSession == null) {
            return;
        }
        put("end", System.currentTimeMillis());
        DataCenter.addToList(KEY, mSession);
        mSession = null;
    }

    /**
     * With true, the post is queued on the single-thread pool; with false, it runs on the caller's
     * thread and blocks until the server replies.
     */
    public static void flush(boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DataCenter.postList(KEY, "/paylog");
            }
        };
        if (async) {
            ThreadPool.getThreadPool().execute(task);
        } else {
            task.run();
        }
    }
}
