package com.games.gp.sdks.applog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Analytics events switched on or off by the server: [{"name": ..., "open": 0|1}]. An event that
 * is not listed is on.
 */
public class GameEventsSwichManager {
    private static final Map<String, Boolean> mSwitchs = new ConcurrentHashMap<>();

    public static void setEventSwitchs(JSONArray events) {
        // Each call replaces the whole set, so an event left out of a later list turns back on.
        mSwitchs.clear();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                // An entry without "open" counts as on; for duplicate names, the last entry wins.
                mSwitchs.put(event.optString("name"), event.optInt("open", 1) == 1);
            }
        }
    }

    public static boolean isOpen(String name) {
        Boolean open = mSwitchs.get(name);
        return open == null || open;
    }
}
