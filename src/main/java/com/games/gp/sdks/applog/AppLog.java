/*
 * Queues SDK events as {event, value, time} records in LogCache and records the install event
 * once.
 */
package com.games.gp.sdks.applog;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.account.log.LogCache;

import org.json.JSONObject;

public class AppLog {
    /**
     * Kept in LogCache, unless the server switched SDK events off (sys_events_send 0).
     */
    public static void reportSDKEvents(String event, String value) {
        if (DataCenter.GetIntFromSp("sys_events_send", 1) == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("value", value);
            json.put("time", System.currentTimeMillis());
            LogCache.add(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void installTracking() {
        if (DataCenter.GetIntFromSp("install_tracked", 0) == 1) {
            return;
        }
        // The flag is stored before reporting, so the install event is attempted once per install,
        // even when sys_events_send is 0 and nothing gets queued.
        DataCenter.SetIntToSp("install_tracked", 1);
        reportSDKEvents("_install", "");
    }
}
