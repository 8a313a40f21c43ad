package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.ThreadPool;

import org.json.JSONObject;

/**
 * SDK events kept in the "log_cache" list until flush posts them to the server's /log.
 */
public class LogCache {
    private static final String KEY = "log_cache";

    public static void add(JSONObject log) {
        // Stored even while isSendLog is false; only flush checks that switch.
        DataCenter.addToList(KEY, log);
    }

    public static void flush() {
        if (!Constants.isSendLog) {
            return;
        }
        // Runs on the shared single thread, after any pay-log flush already queued.
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataCenter.postList(KEY, "/log");
            }
        });
    }
}
