/*
 * Prepares each test's environment before the activity launches, then reads back its effects.
 * start makes GameServer listen on the port named in the cha.chg asset and registers BillingStore
 * as the service that answers the billing bind intent. settle drains pending work, and the query
 * helpers filter ShadowLog entries by tag and GameServer.requests by path.
 */
package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.BillingStore;
import standin.GameServer;

/**
 * What the Android host does around SDKMainActivity here: the stand-in game server on the port of
 * cha.chg's serverUrl, and the stand-in store bound for Google Play's billing intent.
 */
public class Host {
    public static BillingStore start() throws Exception {
        // Copies all shadow log output to stdout for reading failed runs; assertions still read
        // logs through getLogsForTag.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject(FileUtil.read(app.getAssets().open("cha.chg")));
        GameServer.start(new URL(config.getString("serverUrl")).getPort());
        GameServer.reset();
        BillingStore store = new BillingStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric then answers any bindService call whose intent matches this action and
        // package with store, which is how the billing code reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** Runs the main looper's work, delayed work due within a second among it, and the ThreadPool's work. */
    public static void settle() throws Exception {
        // Three passes cover chains that hop between the pool and the main looper, such as a
        // background post whose answer is handled on the main thread; get() on the empty task
        // blocks until the pool has run it.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ThreadPool.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
    }

    /** What Unity received, as "object.method message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    public static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    public static List<String> requests(String path) {
        List<String> bodies = new ArrayList<>();
        for (String request : GameServer.requests) {
            // Requests are kept as "path body". The added space stops requests("/log") from also
            // matching "/login ..." entries, and the substring drops the path and the space.
            if (request.startsWith(path + " ")) {
                bodies.add(request.substring(path.length() + 1));
            }
        }
        return bodies;
    }
}
